/*
 * Shows another user's profile. The user id comes from the USER_ID_EXT intent extra and the access
 * token from default shared preferences, and both are read before the layout is bound.
 * fetchUserInfo asks the user service for that user. On a successful response, showUserInfo fills
 * the title, avatar and name and only then attaches a one-page adapter whose page receives the
 * user. A network failure shows its message in a snackbar.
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
import findu.mk.findu.models.User;
import findu.mk.findu.profile.FeedUserProfileFragment;
import findu.mk.findu.services.UserAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;
import findu.mk.findu.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileActivity extends AppCompatActivity {

    /**
     * Intent extra key for the id of the user to show. It is read once in onCreate.
     */
    public static final String USER_ID_EXT = "USER_ID_EXT";

    @BindView(R.id.fragment_actionBar_tvTitle)
    TextView mTvTitle;
    @BindView(R.id.fragment_userProfileV2_imgAvatar)
    SimpleDraweeView mImgUserAvatar;
    @BindView(R.id.fragment_userProfileV2_tvUserName)
    TextView mTvShopName;
    @BindView(R.id.fragment_userProfileV2_tvFollowers)
    TextView mTvFollowers;
    @BindView(R.id.fragment_userProfileV2_tvFollowing)
    TextView mTvFollowing;
    @BindView(R.id.activity_userProfile_viewPager)
    ViewPager mViewPager;

    private String mUserId;
    private String mAccessToken;
    /**
     * Set by showUserInfo and read by the pager adapter when it builds its page, so the adapter is
     * attached only after this is assigned.
     */
    private User mUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mUserId = getIntent().getStringExtra(USER_ID_EXT);
            // The token must be loaded before fetchUserInfo, which sends it along with the id.
            getInfoInPrefs();

            setContentView(R.layout.activity_user_profile);
            // Binding has to follow setContentView because the views are looked up in the inflated
            // layout. The fields used just below are filled only by this call.
            ButterKnife.bind(this);

            // Shown until showUserInfo replaces it with the user's full name.
            mTvTitle.setText("User");

            fetchUserInfo();
        }

    private void getInfoInPrefs(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mAccessToken = prefs.getString(Static.ACCESS_TOKEN, "");
    }

    private void fetchUserInfo() {
        UserAPI service = ApiClient.getClient().create(UserAPI.class);
        service.get(mAccessToken, mUserId).enqueue(new Callback<FdResponse<User>>() {
            @Override
            public void onResponse(Call<FdResponse<User>> call, Response<FdResponse<User>> response) {
                // Only 2xx responses are shown. Other codes leave the screen with the "User" title
                // and no pager.
                if (response.isSuccessful()) {
                    User partnerFullInfo = response.body().getContent();
                    showUserInfo(partnerFullInfo);
                }
            }

            @Override
            public void onFailure(Call<FdResponse<User>> call, Throwable t) {
                Snackbar.make(mImgUserAvatar,t.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void showUserInfo(User user) {
        mUser = user;
        mTvTitle.setText(user.getFullname());
        String userAvatar = null;

        // The avatar link goes through Utils.fixImageLink only when it is non-empty. An empty
        // result leaves the image view unchanged.
        if(StringUtils.isNotEmpty(user.getAvatar())) userAvatar = Utils.fixImageLink(user.getAvatar());
        if(StringUtils.isNotEmpty(userAvatar)) mImgUserAvatar.setImageURI(userAvatar);
        mTvShopName.setText(user.getFullname());

        // Followers always shows 0, and the following count is not set here.
        mTvFollowers.setText(Integer.toString(0));

        // setOffscreenPageLimit(1) keeps one page on each side of the current one alive.
        mViewPager.setAdapter(new UserPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOffscreenPageLimit(1);
    }

    @OnClick(R.id.fragment_actionBar_btnBack)
    public void onBack() {
        super.onBackPressed();
    }

    public class UserPagerAdapter extends FragmentPagerAdapter {

        public UserPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on each call, and FragmentPagerAdapter calls this only when
            // it holds no fragment for the position yet.
            FeedUserProfileFragment fragment = new FeedUserProfileFragment();
            Bundle bundle = new Bundle();
            // The page receives the user as JSON.
            bundle.putString(FeedUserProfileFragment.USER_ARGS, new Gson().toJson(mUser));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // getCount allows only position 0, which gets the fixed title. Any other position gets
            // an empty one.
            if (position == 0) {
                return "Bài Đăng";
            }
            else {
                return "";
            }
        }
    }
}
