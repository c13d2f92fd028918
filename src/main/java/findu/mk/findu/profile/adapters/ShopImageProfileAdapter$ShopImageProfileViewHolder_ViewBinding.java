/*
 * Connects a ShopImageProfileViewHolder to its row view. The constructor finds the image view by
 * ID and stores it in the holder's imageView field. unbind drops its own reference to the holder,
 * then clears that field, so neither keeps the view alive.
 */
package findu.mk.findu.profile.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import findu.mk.findu.R;

public class ShopImageProfileAdapter$ShopImageProfileViewHolder_ViewBinding implements Unbinder {
  private ShopImageProfileAdapter.ShopImageProfileViewHolder target;

  @UiThread
  public ShopImageProfileAdapter$ShopImageProfileViewHolder_ViewBinding(
      ShopImageProfileAdapter.ShopImageProfileViewHolder target, View source) {
    this.target = target;

    // Throws if the row has no view with this ID, or if that view is not an ImageView. The quoted
    // field name goes into the error message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.fragment_itemShopImageProfile_img, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopImageProfileAdapter.ShopImageProfileViewHolder target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
