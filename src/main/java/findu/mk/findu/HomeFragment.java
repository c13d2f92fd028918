/*
 * Lists shops around the device that match a typed keyword. onCreateView wires the two buttons and
 * builds the location callback. onResume and onPause start and stop location updates, and those
 * updates keep _foundLocation current while the tab is visible. searchShop sends the access token,
 * keyword, coordinates and findRadius to ShopItemAPI.searchByKey and replaces the list adapter
 * with one built from the reply.
 */
package findu.mk.findu;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import findu.mk.findu.adapters.ItemInHomeAdapter;
import findu.mk.findu.adapters.ShopAdapter;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Shop;
import findu.mk.findu.services.ShopItemAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home tab: searches shops around the device location by keyword and lists them; the map button
 * opens MapsActivity with the typed keyword. An empty box lists every shop around with ShopAdapter,
 * whose cards open ShopActivity.
 */
public class HomeFragment extends Fragment {

    /**
     * Same default radius as MapsActivity.
     */
    double findRadius = 5d;

    EditText mEditTextSearch;
    RecyclerView mRecyclerView;
    /**
     * Read once in onCreateView from the default preferences; empty when no token is stored.
     */
    String sAccessToken;
    /**
     * Latest fix from mLocationCallback. It is null until the first result arrives, and searchShop
     * refuses to search while it is null.
     */
    Location _foundLocation = null;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * The same callback object must reach removeLocationUpdates in onPause, or the updates
     * requested in onResume keep running.
     */
    private LocationCallback mLocationCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Read on each view creation, so a token stored later is only seen once the view is
        // rebuilt.
        sAccessToken = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(Static.ACCESS_TOKEN, "");

        mEditTextSearch = view.findViewById(R.id.home_edittext_search);
        mRecyclerView = view.findViewById(R.id.home_rcv_shops);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        view.findViewById(R.id.home_button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text goes in untrimmed, so a box holding only spaces counts as a typed
                // keyword (length greater than 0).
                searchShop(mEditTextSearch.getText().toString());
            }
        });
        view.findViewById(R.id.home_button_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapsActivity.class);
                // The raw text is passed even when empty; MapsActivity receives it under
                // CURRENT_SEARCH_KEY.
                intent.putExtra(Static.CURRENT_SEARCH_KEY, mEditTextSearch.getText().toString());
                startActivity(intent);
            }
        });

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;
                // getLastLocation is the newest location in the delivered batch.
                _foundLocation = locationResult.getLastLocation();
            }
        };
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A plain LocationRequest uses the library's default interval and priority, and a null
            // looper makes callbacks run on the calling thread, here the main thread. Without
            // location permission the call throws SecurityException, which is ignored;
            // _foundLocation then stays null and searches only show home_location_not_found.
            mFusedLocationClient.requestLocationUpdates(new LocationRequest(), mLocationCallback, null);
        } catch (SecurityException e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // _foundLocation keeps its last value while paused, so a search right after resuming uses
        // the previous fix until a new result arrives.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    private void searchShop(final String keyword) {
        if (_foundLocation == null) {
            Snackbar.make(mRecyclerView, getString(R.string.home_location_not_found), Snackbar.LENGTH_LONG).show();
            return;
        }
        // An empty box searches with the default keyword, as MapsActivity does.
        String keySearch = keyword.length() > 0 ? keyword : "xung quanh";
        // A snapshot of the fix at call time, handed to whichever adapter is built from the reply.
        final findu.mk.findu.models.Location curLocation = new findu.mk.findu.models.Location();
        curLocation.setGpsLat(_foundLocation.getLatitude());
        curLocation.setGpsLong(_foundLocation.getLongitude());

        // findRadius is 5 unless changed; the same coordinates as curLocation are sent.
        ApiClient.getClient().create(ShopItemAPI.class)
                .searchByKey(sAccessToken, keySearch, _foundLocation.getLatitude(), _foundLocation.getLongitude(), findRadius)
                .enqueue(new Callback<FdResponse<List<Shop>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<Shop>>> call, Response<FdResponse<List<Shop>>> response) {
                // Only HTTP 200 is parsed; any other code shows just the number and leaves the
                // current list.
                if (response.code() == 200) {
                    List<Shop> shops = new ArrayList<>();
                    FdResponse<List<Shop>> body = response.body();
                    // A non-OK status still sets an adapter with an empty list, so old results are
                    // cleared. The home_no_shop snackbar below then replaces the status snackbar.
                    if (body.getStatus().equals("OK")) {
                        shops.addAll(body.getContent());
                    } else {
                        Snackbar.make(mRecyclerView, body.getStatus() + " - " + body.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                    // A typed keyword lists the shops with their matching items; the default search, the plain shops.
                    mRecyclerView.setAdapter(keyword.length() > 0
                            ? new ItemInHomeAdapter(getContext(), shops, curLocation, keyword, mRecyclerView)
                            : new ShopAdapter(getContext(), shops, curLocation));
                    if (shops.isEmpty()) {
                        Snackbar.make(mRecyclerView, getString(R.string.home_no_shop), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(mRecyclerView, "Error code: " + response.code(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<List<Shop>>> call, Throwable t) {
                // A network failure leaves the current list as it was.
                Snackbar.make(mRecyclerView, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
