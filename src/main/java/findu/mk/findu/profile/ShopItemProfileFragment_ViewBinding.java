/*
 * Binds ShopItemProfileFragment's RecyclerView field from the inflated layout and clears it on
 * unbind. A missing or wrongly typed view makes the constructor throw, and a second unbind throws
 * IllegalStateException because target is already null.
 */
package findu.mk.findu.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import findu.mk.findu.R;

public class ShopItemProfileFragment_ViewBinding implements Unbinder {
    private ShopItemProfileFragment target;

    @UiThread
    public ShopItemProfileFragment_ViewBinding(ShopItemProfileFragment target, View source) {
        this.target = target;

        target.mShopItemsRcv = Utils.findRequiredViewAsType(source, R.id.fragment_shopItemsProfile_rcv, "field 'mShopItemsRcv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShopItemProfileFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mShopItemsRcv = null;
    }
}
