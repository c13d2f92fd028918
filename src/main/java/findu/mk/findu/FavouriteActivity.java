/*
 * Shows the signed-in user's favourite shops in a list. onCreate reads the user id and token from
 * shared preferences, looks up the views and sets up the list before getMyFavorites starts the
 * request. That order matters because the request uses those values, and its callback refills
 * _lstShop and rebuilds the adapter. While the request runs, showProgress swaps the list for a
 * progress bar, and it swaps back on either a reply or a failure.
 */
package findu.mk.findu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import findu.mk.findu.adapters.FavShopAdapter;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Shop;
import findu.mk.findu.services.FavAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteActivity extends AppCompatActivity {
    ImageButton mButtonBack;
    TextView mTextTitle;
    RecyclerView mRecyclerFav;
    ProgressBar mProgressView;
    String sUserId;
    String sAccessToken;
    /**
     * Shared with the adapter; the response handler clears it and refills it in place.
     */
    List<Shop> _lstShop;
    FavShopAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        // Must run before getMyFavorites, which sends sUserId and sAccessToken; preferences that
        // are missing give empty strings.
        getSavePrefs();
        getViewComponents();
        setViewHandlers();
        _lstShop = new ArrayList<>();
        // Initialize recycler view
        mRecyclerFav.setHasFixedSize(true);
        mRecyclerFav.setLayoutManager(new LinearLayoutManager(this));
        _adapter = new FavShopAdapter(this, _lstShop);
        mRecyclerFav.setAdapter(_adapter);
        _adapter.notifyDataSetChanged();
        getMyFavorites();
    }

    private void getViewComponents() {
        mButtonBack = (ImageButton)findViewById(R.id.favorite_button_back);
        mTextTitle = (TextView)findViewById(R.id.favorite_text_name);
        mRecyclerFav = (RecyclerView)findViewById(R.id.favorite_recycler_view);
        mProgressView = (ProgressBar) findViewById(R.id.favorite_progress);
    }
    private void setViewHandlers() {
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void getSavePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sUserId = prefs.getString(Static.MY_USERID, "");
        sAccessToken = prefs.getString(Static.ACCESS_TOKEN, "");
    }
    private void getMyFavorites() {
        FavAPI rc = ApiClient.getClient().create(FavAPI.class);
        Call<FdResponse<List<Shop>>> call = rc.listShop(sAccessToken, sUserId);
        showProgress(true);
        call.enqueue(new Callback<FdResponse<List<Shop>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<Shop>>> call, Response<FdResponse<List<Shop>>> response) {
                showProgress(false);
                // Only the HTTP code is checked here; the body's status field is not read, and the
                // content list is copied as returned.
                if (response.code() == 200) {
                    //Clear the list
                    _lstShop.clear();
                    //Get the list of shops and add to the list
                    List<Shop> lst = response.body().getContent();
                    for (Shop s : lst) {
                        _lstShop.add(s);
                    }
                    // displayFavList replaces the adapter with a new one over the refilled list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayFavList();
                        }
                    });
                }
                else {
                    // some error occurred
                    Toast.makeText(FavouriteActivity.this, "Error code: " + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<List<Shop>>> call, Throwable t) {
                // The progress bar is hidden in both callbacks, so the list comes back even when
                // the request fails.
                showProgress(false);
                Toast.makeText(FavouriteActivity.this, getString(R.string.error_connect_server), Toast.LENGTH_LONG).show();
            }
        });
    }
    private void displayFavList() {
        if (_lstShop != null) {
            _adapter = new FavShopAdapter(this, _lstShop);
            mRecyclerFav.setAdapter(_adapter);
            _adapter.notifyDataSetChanged();
        }
    }
    /*
    * Uses animation to show which is the most important UI component
    * at the present moment
    * */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // animate() needs API 12 or later and this branch starts at 13; older versions only toggle
        // visibility without fading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The target visibility is applied before the fade and again in onAnimationEnd, while
            // alpha animates toward 0 or 1.
            mRecyclerFav.setVisibility(show ? View.GONE : View.VISIBLE);
            mRecyclerFav.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRecyclerFav.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // The progress bar gets the opposite state to the list, so exactly one of the two is
            // visible when the fades end.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mRecyclerFav.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

}
