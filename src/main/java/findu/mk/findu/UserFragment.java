/*
 * Shows the signed-in user's account screen: name and avatar, plus entries for logging off,
 * opening the user's own shop, favourites, editing the profile, viewing the avatar full size and
 * sharing the app. onCreateView wires all of these clicks. onResume reads id, token and name from
 * default shared preferences and fetches the user from the server when no id of at least ten
 * characters is held or an edit was started. Logging off clears those preferences, signs out of
 * AccountKit and re-registers the device token with no user, after which LoginActivity opens. The
 * fetched User is kept for the avatar viewer.
 */
package findu.mk.findu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.accountkit.AccountKit;
import com.github.zawadz88.activitychooser.MaterialActivityChooserBuilder;
import com.squareup.picasso.Picasso;

import findu.mk.findu.models.DevToken;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.User;
import findu.mk.findu.services.DevTokenAPI;
import findu.mk.findu.services.UserAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    /**
     * Starts empty. The length test in onResume treats any id shorter than ten characters as not
     * yet loaded.
     */
    private String sUserId = "";
    private String sAccessToken = "";

    private CardView mCardLogOff;
    private CardView mCardMyShop;
    private CardView mCardFav;
    private ImageButton mButtonEditUser;
    private TextView mTextFulname;
    private ImageView mImageAvatar;
    /**
     * Last user fetched with status OK. While it is null the avatar click does nothing.
     */
    private User _curUser;
    private TextView mTvInviteFriend;
    /**
     * Forces the next onResume to fetch again even though an id is held. It is reset only after a
     * successful fetch with status OK.
     */
    private Boolean shouldReloadInfo = false;

    public UserFragment() {
        // Required empty public constructor
    }

    public static UserFragment newInstance() {
        return new UserFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View currentView = inflater.inflate(R.layout.fragment_user, container, false);

        mCardLogOff = (CardView) currentView.findViewById(R.id.card_logoff);
        mCardLogOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored id, name and token are wiped first, then the AccountKit session ends.
                // saveDevToken runs last, and it opens LoginActivity only when the server answers
                // or the call fails, so the screen change waits for that.
                DeletePrefsUserData();
                AccountKit.logOut();
                saveDevToken();
            }
        });

        mCardMyShop = currentView.findViewById(R.id.card_myshop);
        mCardMyShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopActivity.class);
                intent.putExtra(Static.IS_MY_SHOP,true);
                startActivity(intent);
            }
        });

        mCardFav = (CardView) currentView.findViewById(R.id.card_myfavotite);
        mCardFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent( getActivity(), FavouriteActivity.class));
            }
        });

        mButtonEditUser = (ImageButton) currentView.findViewById(R.id.button_edit_user);
        mButtonEditUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before leaving so that returning from EditUserActivity makes
                // onResume fetch the edited data.
                shouldReloadInfo = true;
                startActivity(new Intent( getActivity(), EditUserActivity.class));
            }
        });

        mTextFulname = (TextView) currentView.findViewById(R.id.text_fullname);
        mImageAvatar = currentView.findViewById(R.id.image_avatar);
        mImageAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens before a fetch has filled _curUser or when it has no avatar. The
                // viewer gets a one-element path array and the full name.
                if (_curUser != null) {
                    if (_curUser.getAvatar() != null) {
                        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                        intent.putExtra(Static.IMAGEVIEWER_PATHS, new String[]{_curUser.getAvatar()});
                        intent.putExtra(Static.IMAGEVIEWER_NAME, _curUser.getFullname());
                        startActivity(intent);
                    }
                }
            }
        });

        mTvInviteFriend = currentView.findViewById(R.id.fragment_user_tvInviteFriend);
        mTvInviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.share_app_title);
                String message = getString(R.string.share_app_message);

                // The chooser lists apps that accept a plain-text ACTION_SEND built from the app's
                // share title and message, and shows them through ActivityChooserActivity.
                final Intent defaultIntent = getDefaultShareIntent(title, message);
                final MaterialActivityChooserBuilder builder = new MaterialActivityChooserBuilder(getActivity())
                        .withIntent(defaultIntent)
                        .withTitle(getString(R.string.choose_app_to_share))
                        .withActivity(ActivityChooserActivity.class);

                builder.show();
            }
        });

        return currentView;
    }

    private Intent getDefaultShareIntent(String subject, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // FLAG_ACTIVITY_NEW_DOCUMENT lets the chosen app open as its own entry in recent tasks
        // instead of inside this task.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Re-registers this device's push token with an empty user id, then opens LoginActivity on
     * both success and failure, if the fragment is still added. The token is sent as "" if none
     * was stored.
     */
    public void saveDevToken(){
        DevTokenAPI mDevTokenAPI = ApiClient.getClient().create(DevTokenAPI.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        DevToken devTokenRequest = new DevToken();
        devTokenRequest.setDevType("android");
        // DEV_TOKEN survives logoff, since DeletePrefsUserData clears only id, name and access
        // token.
        devTokenRequest.setToken(prefs.getString(Static.DEV_TOKEN,""));
        // An empty user id is sent in place of the account that was just signed out.
        devTokenRequest.setUserId("");

        mDevTokenAPI.create(devTokenRequest).enqueue(new Callback<FdResponse<DevToken>>() {
            @Override
            public void onResponse(@NonNull Call<FdResponse<DevToken>> call, @NonNull retrofit2.Response<FdResponse<DevToken>> response) {
                // Any code other than 200 is only logged, and the screen still moves on to
                // LoginActivity below.
                if(response.code() != 200){
                    Log.e(Static.APP_TAG, "Save dev token error:" + response.code());
                }
                else
                    Log.i(Static.APP_TAG,"Save dev token successful");
                // A fragment left meanwhile starts nothing; a recreated launcher opens
                // LoginActivity itself, as no token is stored.
                if (isAdded())
                    startActivity(new Intent( getActivity(), LoginActivity.class));
            }

            @Override
            public void onFailure(@NonNull Call<FdResponse<DevToken>> call, @NonNull Throwable t) {
                // A failed call leads to the same LoginActivity step as a response, so log off
                // always moves on to LoginActivity while the fragment is added.
                if (isAdded())
                    startActivity(new Intent( getActivity(), LoginActivity.class));
                Log.e(Static.APP_TAG, "Save dev token failure: " + t.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches when the held id is null or shorter than ten characters (for example "" in a new
        // fragment or after logoff), or after the edit screen was opened. Otherwise the screen
        // keeps the data it already shows.
        if( sUserId == null || sUserId.length() < 10 || shouldReloadInfo ){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Id and token are re-read from preferences on each fetch, so a user who signed in
            // since is picked up. The stored name shows at once, before the server answers.
            sUserId = sharedPref.getString(Static.MY_USERID, "");
            sAccessToken = sharedPref.getString(Static.ACCESS_TOKEN, "");
            String sMyFullName = sharedPref.getString(Static.MY_FULLNAME, "");

            mTextFulname.setText(sMyFullName);

            UserAPI service = ApiClient.getClient().create(UserAPI.class);
            service.get(sAccessToken, sUserId).enqueue(new Callback<FdResponse<User>>() {
                @Override
                public void onResponse(@NonNull Call<FdResponse<User>> call, @NonNull retrofit2.Response<FdResponse<User>> response) {
                    // Only HTTP 200 with status OK updates the screen. NOT_FOUND stays silent,
                    // other statuses show status and message, and other HTTP codes show the code.
                    if(response.code() == 200){
                        FdResponse<User> fdResponse = response.body();
                        if(fdResponse.getStatus().equals("OK")) {
                            User partnerFullInfo = fdResponse.getContent();
                            _curUser = partnerFullInfo;
                            // The avatar path is joined after SERVER_PATH. With no avatar, the
                            // image view keeps what it had.
                            if(partnerFullInfo.getAvatar() != null)
                                Picasso.get().load(Static.SERVER_PATH + partnerFullInfo.getAvatar()).into(mImageAvatar);
                            // Because the flag is cleared only here, a fetch that fails after
                            // editing is tried again on the next onResume.
                            shouldReloadInfo = false;
                            mTextFulname.setText(partnerFullInfo.getFullname());
                        } else {
                            if(!fdResponse.getStatus().equals("NOT_FOUND")) {
                                Snackbar.make(mTextFulname, fdResponse.getStatus() + " - " + fdResponse.getMessage(), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Snackbar.make(mTextFulname, "HttpCode:" + response.code(), Snackbar.LENGTH_LONG).show();
                        Log.e(Static.APP_TAG, "HttpCode:" + response.code());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<FdResponse<User>> call, @NonNull Throwable t) {
                    Snackbar.make(mTextFulname,t.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Forwards the uri only while a listener is set, and onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void DeletePrefsUserData(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Static.MY_USERID, "");              //User ID
        editor.putString(Static.MY_FULLNAME, "");       //User Full Name
        editor.putString(Static.ACCESS_TOKEN, "");  //Access Token
        // commit writes synchronously, so the empty values are stored before the AccountKit logout
        // and the token call that follow.
        editor.commit();
        // The held id goes too, so the next onResume loads whoever is signed in then.
        sUserId = "";
    }

}
