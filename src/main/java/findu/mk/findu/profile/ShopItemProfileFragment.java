/*
 * Shows a shop's items in a two-column grid as the view side of ShopItemProfileContract. onCreate
 * decodes the shop from the JSON argument, reads the access token from default shared preferences,
 * builds ShopItemProfilePresenter with both and starts it. onCreateView then binds the
 * RecyclerView and asks the presenter to load, and the presenter answers through showShopItems or
 * showErrorConnection. The presenter's start must run before populateShopItems, which the
 * onCreate-then-onCreateView lifecycle order provides.
 */
package findu.mk.findu.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import findu.mk.findu.R;
import findu.mk.findu.models.Shop;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.profile.adapters.ShopItemProfileAdapter;
import findu.mk.findu.utils.Static;

import java.util.List;

public class ShopItemProfileFragment extends Fragment implements ShopItemProfileContract.View{
    public static final String SHOP_ARGS = "SHOP_ARG";
    @BindView(R.id.fragment_shopItemsProfile_rcv)
    RecyclerView mShopItemsRcv;
    private Shop mShop;
    private ShopItemProfileContract.Presenter mPresenter;

    private String mAccessToken;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the presenter is built, since the token goes into its constructor.
        getInfoInPrefs();

        Bundle args = getArguments();
        // Same "{}" default as ShopInfoProfileFragment, so mShop is not null when the key is
        // missing.
        String data = args.getString(SHOP_ARGS, "{}");
        mShop = new Gson().fromJson(data, Shop.class);

        ShopItemProfileContract.Presenter presenter = new ShopItemProfilePresenter(
                mAccessToken, mShop, this);
        this.setPresenter(presenter);
        // start creates the API service that populateShopItems in onCreateView relies on.
        presenter.start();
    }

    private void getInfoInPrefs() {
        Context context = getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mAccessToken = prefs.getString(Static.ACCESS_TOKEN, "");
    }

    @Override
    public void setPresenter(ShopItemProfileContract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_items_profile, container, false);
        ButterKnife.bind(this, view);

        // Two items per row.
        mShopItemsRcv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Runs on every view creation, so coming back from the back stack fetches the list again.
        mPresenter.populateShopItems();

        return view;
    }

    @Override
    public void showShopItems(List<ShopItem> mItems) {
        // Each reply installs a new adapter, replacing any earlier one.
        ShopItemProfileAdapter adapter = new ShopItemProfileAdapter(mItems);
        mShopItemsRcv.setAdapter(adapter);
    }

    @Override
    public void showErrorConnection(String message) {
        // Snackbar needs a view to attach to: a reply that comes after the view is gone shows
        // nothing.
        if (getView() == null) return;
        Snackbar.make(getView(), message,Snackbar.LENGTH_SHORT).show();
    }
}
