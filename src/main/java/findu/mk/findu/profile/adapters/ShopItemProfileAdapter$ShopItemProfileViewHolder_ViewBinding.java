/*
 * Connects a ShopItemProfileViewHolder to its row view. The constructor looks up the avatar, name
 * and price views by ID and stores them in the holder. unbind first drops its own reference to the
 * holder, then clears those three fields.
 */
package findu.mk.findu.profile.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import findu.mk.findu.R;

public class ShopItemProfileAdapter$ShopItemProfileViewHolder_ViewBinding implements Unbinder {
  private ShopItemProfileAdapter.ShopItemProfileViewHolder target;

  @UiThread
  public ShopItemProfileAdapter$ShopItemProfileViewHolder_ViewBinding(
      ShopItemProfileAdapter.ShopItemProfileViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing or the view has another type, and names the field in
    // the message.
    target.imgItemAvatar = Utils.findRequiredViewAsType(source, R.id.fragment_shopItemsProfile_imgItemAvatar, "field 'imgItemAvatar'", SimpleDraweeView.class);
    target.tvItemName = Utils.findRequiredViewAsType(source, R.id.fragment_shopItemsProfile_tvItemName, "field 'tvItemName'", TextView.class);
    target.tvItemPrice = Utils.findRequiredViewAsType(source, R.id.fragment_shopItemsProfile_tvItemPrice, "field 'tvItemPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopItemProfileAdapter.ShopItemProfileViewHolder target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgItemAvatar = null;
    target.tvItemName = null;
    target.tvItemPrice = null;
  }
}
