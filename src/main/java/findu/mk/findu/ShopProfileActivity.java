/*
 * Loads one shop by the id passed under SHOP_ID_EXT and shows its avatar, name, item count and
 * follower count above a pager of four tabs. onCreate reads the id and the stored access token,
 * binds the views with ButterKnife, then requests the shop. Only a successful response reaches
 * showShopInfo, which stores the shop and only then attaches the pager adapter. Each tab fragment
 * receives the shop serialized to JSON with Gson in its arguments, so every tab is built from
 * mShop as it stood when the adapter created it.
 */
package findu.mk.findu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Shop;
import findu.mk.findu.profile.FeedShopProfileFragment;
import findu.mk.findu.profile.ShopImageProfileFragment;
import findu.mk.findu.profile.ShopInfoProfileFragment;
import findu.mk.findu.profile.ShopItemProfileFragment;
import findu.mk.findu.services.ShopAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;
import findu.mk.findu.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ShopProfileActivity extends AppCompatActivity {
    @BindView(R.id.activity_shopProfile_viewPager)
    ViewPager mViewPager;

    @BindView(R.id.fragment_shopProfileV2_imgAvatar)
    SimpleDraweeView mImgShopAvatar;

    @BindView(R.id.fragment_shopProfileV2_tvShopName)
    TextView mTvShopName;

    @BindView(R.id.fragment_shopProfileV2_tvFollowing)
    TextView mTvFollowing;
    @BindView(R.id.fragment_shopProfileV2_tvFollowers)
    TextView mTvFollowers;
    @BindView(R.id.fragment_shopProfileV2_tvShopItemCount)
    TextView mShopItemCount;
    @BindView(R.id.fragment_actionBar_tvTitle)
    TextView mTvTitle;
    /**
     * Set in showShopInfo before the pager adapter is created, so getItem reads a loaded shop.
     */
    private Shop mShop;

    /**
     * Intent extra key for the shop id; ShopItemActivity uses it when opening a shop.
     */
    public static final String SHOP_ID_EXT = "SHOP_ID_EXT";

    private String mShopId;

    private String mAccessToken;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShopId = getIntent().getStringExtra(SHOP_ID_EXT);

        getInfoInPrefs();
        setContentView(R.layout.activity_shop_profile);
        // Binding must follow setContentView so the annotated ids resolve against the inflated
        // layout.
        ButterKnife.bind(this);

        mTvTitle.setText("Shop");

        fetchShopInfo();
    }

    @OnClick(R.id.fragment_actionBar_imgBack)
    public void onBack() {
        super.onBackPressed();
    }


    private void getInfoInPrefs() {
        SharedPreferences _pref = PreferenceManager.getDefaultSharedPreferences(this);
        mAccessToken = _pref.getString(Static.ACCESS_TOKEN, "");
    }

    private void fetchShopInfo() {
        Retrofit retrofit = ApiClient.getClient();
        ShopAPI _api = retrofit.create(ShopAPI.class);
        Call<FdResponse<Shop>> _call = _api.getById(mAccessToken, mShopId);
        _call.enqueue(new Callback<FdResponse<Shop>>() {
            @Override
            public void onResponse(Call<FdResponse<Shop>> call, Response<FdResponse<Shop>> response) {
                // isSuccessful means a 2xx code. Any other code shows nothing, and the pager is
                // never attached.
                if (response.isSuccessful()) {
                    showShopInfo(response.body().getContent());
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Shop>> call, Throwable t) {
                // A connection failure shows the throwable's message briefly.
                Snackbar.make(mImgShopAvatar, t.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void showShopInfo(Shop shop) {
        mShop = shop;
        // The first image path, passed through Utils.fixImageLink, becomes the avatar. An empty
        // image array gives null, and then the placeholder drawable is used.
        String path = shop.getImages().length > 0 ? Utils.fixImageLink(shop.getImages()[0]) : null;
        if (StringUtils.isNotEmpty(path)) {
            mImgShopAvatar.setImageURI(path);
        } else {
            mImgShopAvatar.setActualImageResource(R.drawable.ic_pets_32dp);
        }

        mTvShopName.setText(shop.getName());
        // Shows the length of the items array; twelve items give "12".
        mShopItemCount.setText(Integer.toString(mShop.getItems().length));
        mTvFollowers.setText(Integer.toString(shop.getNumOfLike()));

        // The adapter is created only here, after the shop is stored, so no tab is built before
        // the data exists.
        mViewPager.setAdapter(new ShopPagerAdapter(getSupportFragmentManager()));
        // Keeps one page on each side of the visible tab alive.
        mViewPager.setOffscreenPageLimit(1);
    }


    public class ShopPagerAdapter extends FragmentPagerAdapter {

        public ShopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    ShopInfoProfileFragment fragment = new ShopInfoProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(ShopInfoProfileFragment.SHOP_ARGS, new Gson().toJson(mShop));
                    fragment.setArguments(bundle);
                    return fragment;
                }
                case 1: {
                    ShopImageProfileFragment fragment = new ShopImageProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(ShopImageProfileFragment.SHOP_ARGS, new Gson().toJson(mShop));
                    fragment.setArguments(bundle);
                    return fragment;
                }
                case 2: {
                    FeedShopProfileFragment fragment = new FeedShopProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(FeedShopProfileFragment.SHOP_ARGS, new Gson().toJson(mShop));
                    fragment.setArguments(bundle);
                    return fragment;
                }
                case 3: {
                    ShopItemProfileFragment fragment = new ShopItemProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(ShopItemProfileFragment.SHOP_ARGS, new Gson().toJson(mShop));
                    fragment.setArguments(bundle);
                    return fragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getItem and getPageTitle.
            return 4;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles line up by position with the fragments from getItem; any other position gets
            // an empty title.
            switch (position) {
                case 0:
                    return "Thông tin";
                case 1:
                    return "Hình ảnh";
                case 2:
                    return "Bài Đăng";
                case 3:
                    return "Sản phẩm";
            }
            return "";
        }
    }

}
