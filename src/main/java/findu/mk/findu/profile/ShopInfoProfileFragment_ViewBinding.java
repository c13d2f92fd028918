/*
 * Connects ShopInfoProfileFragment's ButterKnife fields and click methods to the views of its
 * inflated layout, and disconnects them again. The constructor finds each view by id in source,
 * casting to TextView or CircleButton, and keeps the three button views in its own fields so that
 * unbind can remove their listeners. Clicks go through DebouncingOnClickListener to onCall,
 * onMessage and onFindAddress. unbind clears the fragment's view fields and these references, and
 * may be called only once.
 */
package findu.mk.findu.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import findu.mk.findu.R;

public class ShopInfoProfileFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private ShopInfoProfileFragment target;

    /**
     * Button views kept apart from the fragment's fields, because unbind nulls those fields first
     * and still needs the views to detach their listeners.
     */
    private View view2131296533;
    private View view2131296535;
    private View view2131296534;

    @UiThread
    public ShopInfoProfileFragment_ViewBinding(final ShopInfoProfileFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws with the quoted field name when the id is missing from the
        // layout or the view has another type.
        target.tvShopLocation = Utils.findRequiredViewAsType(source, R.id.fragment_shopInfoProfile_tvShopLocation, "field 'tvShopLocation'", TextView.class);
        target.tvShopTime = Utils.findRequiredViewAsType(source, R.id.fragment_shopInfoProfile_tvShopTime, "field 'tvShopTime'", TextView.class);
        target.tvShopNumber = Utils.findRequiredViewAsType(source, R.id.fragment_shopInfoProfile_tvShopNumber, "field 'tvShopNumber'", TextView.class);
        target.tvShopTimeState = Utils.findRequiredViewAsType(source, R.id.fragment_shopInfoProfile_tvShopTimeState, "field 'tvShopTimeState'", TextView.class);
        // The description names both the field and the method, so a failure message points at
        // either binding.
        view = Utils.findRequiredView(source, R.id.fragment_shopInfoProfile_btnCall, "field 'btnCall' and method 'onCall'");
        target.btnCall = Utils.castView(view, R.id.fragment_shopInfoProfile_btnCall, "field 'btnCall'", CircleButton.class);
        view2131296533 = view;
        // DebouncingOnClickListener ignores further clicks until it resets on the main thread, so
        // a rapid double tap reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCall();
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_shopInfoProfile_btnMessage, "field 'btnMessage' and method 'onMessage'");
        target.btnMessage = Utils.castView(view, R.id.fragment_shopInfoProfile_btnMessage, "field 'btnMessage'", CircleButton.class);
        view2131296535 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMessage();
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_shopInfoProfile_btnFindAddress, "field 'btnFindAddress' and method 'onFindAddress'");
        target.btnFindAddress = Utils.castView(view, R.id.fragment_shopInfoProfile_btnFindAddress, "field 'btnFindAddress'", CircleButton.class);
        view2131296534 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFindAddress();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ShopInfoProfileFragment target = this.target;
        // A second unbind throws IllegalStateException instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the fragment's references to views of the old layout so they are not held after
        // the view is destroyed.
        target.tvShopLocation = null;
        target.tvShopTime = null;
        target.tvShopNumber = null;
        target.tvShopTimeState = null;
        target.btnCall = null;
        target.btnMessage = null;
        target.btnFindAddress = null;

        // Removing the listeners ends the views' reference back to the fragment through the
        // anonymous listener objects.
        view2131296533.setOnClickListener(null);
        view2131296533 = null;
        view2131296535.setOnClickListener(null);
        view2131296535 = null;
        view2131296534.setOnClickListener(null);
        view2131296534 = null;
    }
}
