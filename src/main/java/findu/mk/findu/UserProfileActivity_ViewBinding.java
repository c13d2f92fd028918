/*
 * Binds a UserProfileActivity to its views. The constructor looks up six required views by id
 * under a root view, assigns each, cast to its type, to a field of the activity, and makes the
 * back button call onBack. unbind undoes this once by clearing those fields and the click
 * listener, and a second call throws IllegalStateException.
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

public class UserProfileActivity_ViewBinding implements Unbinder {
  private UserProfileActivity target;

  /**
   * Kept so that unbind can remove the listener from the same back button.
   */
  private View view2131296497;

  @UiThread
  public UserProfileActivity_ViewBinding(UserProfileActivity target) {
    // With only the activity given, the window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserProfileActivity_ViewBinding(final UserProfileActivity target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.fragment_actionBar_tvTitle, "field 'mTvTitle'", TextView.class);
    target.mImgUserAvatar = Utils.findRequiredViewAsType(source, R.id.fragment_userProfileV2_imgAvatar, "field 'mImgUserAvatar'", SimpleDraweeView.class);
    target.mTvShopName = Utils.findRequiredViewAsType(source, R.id.fragment_userProfileV2_tvUserName, "field 'mTvShopName'", TextView.class);
    target.mTvFollowers = Utils.findRequiredViewAsType(source, R.id.fragment_userProfileV2_tvFollowers, "field 'mTvFollowers'", TextView.class);
    target.mTvFollowing = Utils.findRequiredViewAsType(source, R.id.fragment_userProfileV2_tvFollowing, "field 'mTvFollowing'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.activity_userProfile_viewPager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.fragment_actionBar_btnBack, "method 'onBack'");
    view2131296497 = view;
    // The debouncing listener filters repeated clicks that come close together before calling
    // onBack.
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
    UserProfileActivity target = this.target;
    // A null target means unbind has already run, so each instance unbinds only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mImgUserAvatar = null;
    target.mTvShopName = null;
    target.mTvFollowers = null;
    target.mTvFollowing = null;
    target.mViewPager = null;

    // Removing the listener drops the button's reference to the activity, which the anonymous
    // listener holds through target.
    view2131296497.setOnClickListener(null);
    view2131296497 = null;
  }
}
