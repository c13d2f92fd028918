/*
 * Binds a ShopProfileActivity to its views. The constructor looks up seven required views by id
 * under a root view and assigns each, cast to its type, to a field of the activity. It also hooks
 * the back button so that a click calls onBack. unbind undoes this once by clearing those fields
 * and the click listener, and a second call throws IllegalStateException.
 */
package findu.mk.findu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class ShopProfileActivity_ViewBinding implements Unbinder {
  private ShopProfileActivity target;

  /**
   * Kept so that unbind can remove the listener from the same back button it was set on.
   */
  private View view2131296497;

  @UiThread
  public ShopProfileActivity_ViewBinding(ShopProfileActivity target) {
    // Given only the activity, the window's decor view becomes the root under which every id is
    // searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShopProfileActivity_ViewBinding(final ShopProfileActivity target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.fragment_actionBar_tvTitle, "field 'mTvTitle'", TextView.class);
    target.mImgShopAvatar = Utils.findRequiredViewAsType(source, R.id.fragment_shopProfileV2_imgAvatar, "field 'mImgShopAvatar'", SimpleDraweeView.class);
    target.mTvShopName = Utils.findRequiredViewAsType(source, R.id.fragment_shopProfileV2_tvShopName, "field 'mTvShopName'", TextView.class);
    target.mShopItemCount = Utils.findRequiredViewAsType(source, R.id.fragment_shopProfileV2_tvShopItemCount, "field 'mShopItemCount'", TextView.class);
    target.mTvFollowers = Utils.findRequiredViewAsType(source, R.id.fragment_shopProfileV2_tvFollowers, "field 'mTvFollowers'", TextView.class);
    target.mTvFollowing = Utils.findRequiredViewAsType(source, R.id.fragment_shopProfileV2_tvFollowing, "field 'mTvFollowing'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.activity_shopProfile_viewPager, "field 'mViewPager'", ViewPager.class);
    // Looked up as a plain View because only its click is used and no field of the activity
    // receives it.
    view = Utils.findRequiredView(source, R.id.fragment_actionBar_btnBack, "method 'onBack'");
    view2131296497 = view;
    // The debouncing listener filters repeated clicks that come close together before passing one
    // on to onBack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopProfileActivity target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mImgShopAvatar = null;
    target.mTvShopName = null;
    target.mShopItemCount = null;
    target.mTvFollowers = null;
    target.mTvFollowing = null;
    target.mViewPager = null;

    // Removing the listener drops the button's reference to the activity, which the anonymous
    // listener holds through target.
    view2131296497.setOnClickListener(null);
    view2131296497 = null;
  }
}
