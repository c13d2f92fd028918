/*
 * Shows a shop's feed posts in a vertical list. onCreate reads the access token from default
 * shared preferences, rebuilds the Shop from the JSON string in its arguments, and creates and
 * starts a FeedShopProfilePresenter. onCreateView binds the RecyclerView and asks that presenter
 * for page 1. The presenter answers asynchronously through showFeeds or showErrorConnection.
 */
package findu.mk.findu.profile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import findu.mk.findu.R;
import findu.mk.findu.adapters.FeedAdapter;
import findu.mk.findu.models.Feed;
import findu.mk.findu.models.Shop;
import findu.mk.findu.utils.Static;

import java.util.List;

public class FeedShopProfileFragment extends Fragment implements FeedProfileContract.View {
    private FeedProfileContract.Presenter mPresenter;
    /**
     * Empty string when no token has been saved; it is passed to the presenter as is.
     */
    private String mAccessToken;
    private Shop mShop;

    /**
     * Argument key under which the caller puts the Shop as JSON.
     */
    public static final String SHOP_ARGS = "SHOP_ARGS";

    @BindView(R.id.fragment_profileFeed_rcv)
    RecyclerView mRecyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getInfoInPrefs();

        // A missing key parses as an empty object, giving a Shop with default field values.
        String shopJson = getArguments().getString(SHOP_ARGS, "{}");
        mShop = new Gson().fromJson(shopJson, Shop.class);

        FeedProfileContract.Presenter presenter = new FeedShopProfilePresenter(mAccessToken, mShop, this);
        setPresenter(presenter);
        // start must run before populateFeeds because it creates the API client the request uses;
        // calling it here, before onCreateView, keeps that order.
        presenter.start();
    }

    private void getInfoInPrefs() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        mAccessToken = sp.getString(Static.ACCESS_TOKEN, "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_feed, container, false);
        ButterKnife.bind(this, view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each new view asks again for the first page only.
        mPresenter.populateFeeds(1);

        return view;
    }

    @Override
    public void showFeeds(List<Feed> feeds) {
        // Each result replaces the adapter, so the list shows only the latest page received.
        FeedAdapter feedAdapter = new FeedAdapter(feeds);
        mRecyclerView.setAdapter(feedAdapter);
    }

    @Override
    public void showErrorConnection(String message) {
        // The message comes from the server response or from the request failure. A reply that
        // comes after the view is gone shows nothing.
        if (getView() == null) return;
        Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void setPresenter(FeedProfileContract.Presenter presenter) {
        this.mPresenter = presenter;
    }
}
