/*
 * Connects the fragment's rcv field to the fragment_shopImageProfile_rcv view on construction and
 * clears it on unbind. findRequiredViewAsType fails if that view is missing or of another type,
 * and a second unbind throws because the target has already been cleared.
 */
package findu.mk.findu.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import findu.mk.findu.R;

public class ShopImageProfileFragment_ViewBinding implements Unbinder {
  private ShopImageProfileFragment target;

  @UiThread
  public ShopImageProfileFragment_ViewBinding(ShopImageProfileFragment target, View source) {
    this.target = target;

    target.rcv = Utils.findRequiredViewAsType(source, R.id.fragment_shopImageProfile_rcv, "field 'rcv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopImageProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
  }
}
