/*
 * Shows a map centred on the device's position and searches for shops near it. Fused location
 * updates land in a callback that stores the newest fix in _foundLocation, moves the own-position
 * marker and centres the camera once. searchShop sends that fix, the typed key and the chosen
 * radius to the shop API, and a successful reply replaces the map's markers with one per located
 * shop. The map and the first fix arrive independently, so both drawing paths check for both and
 * are called from each side. Tapping a shop's info window opens its profile by the id kept as the
 * marker tag.
 */
package findu.mk.findu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Shop;
import findu.mk.findu.services.ShopItemAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;
import findu.mk.findu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapsFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    MapView mMapView;
    /**
     * Null until onMapReady hands over the map; drawMyLocOnMaps and showMapCenter do nothing while
     * it is null.
     */
    GoogleMap mGoogleMap;

    View mProgressView;
    EditText mEditTextSearch;
    ImageButton mBtnSearch;

    LinearLayout mLinearOption;
    TextView mTextStatus;
    /**
     * Each button sets findRadius to one fixed value (1, 5, 20 or 100), which is sent as is with
     * the search request.
     */
    RadioButton mRadBtnDistance1, mRadBtnDistance2, mRadBtnDistance3, mRadBtnDistance4;

    // Request Permission Code
    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 1;
    private OnFragmentInteractionListener mListener;
    private LocationCallback mLocationCallback;
    FusedLocationProviderClient mFusedLocationClient;

    View mView;
    private GoogleApiClient googleApiClient;

    /**
     * Own-position marker: created on the first fix once the map exists, then only moved;
     * markResultOnMap replaces it with a new marker at the same spot after clearing the map.
     */
    Marker myMarker;

    /**
     * Results of the latest search; emptied on every HTTP 200 reply before refilling, so the
     * markers only ever show the newest search.
     */
    private List<Shop> _shops;
    private boolean hasLocation = false;
    /**
     * Starts at 5, the same value the second radio button sets, and keeps it until a button is
     * checked.
     */
    double findRadius = 5;
    /**
     * Newest fix from the location callback; while it is null, searchShop refuses to search and
     * shows a status message instead.
     */
    Location _foundLocation = null;
    /**
     * One-way latch: after the first centring, later fixes move only the marker, so the camera
     * does not jump back while the user pans.
     */
    boolean panToCenter = false;

    /**
     * Read once from the default shared preferences when the view is built; the token goes with
     * every search call.
     */
    String sAccessToken,sUserId;

    public MapsFragment() {
        // Required empty public constructor
    }

    public static MapsFragment newInstance() {
        MapsFragment fragment = new MapsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is also kept in mView so onViewCreated can look up the MapView.
        View view = inflater.inflate(R.layout.fragment_maps, container, false);

        mEditTextSearch = (EditText) view.findViewById(R.id.map_edittext_search);
        mEditTextSearch
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // IME_NULL covers the Enter key as well as the Done action. A hardware
                        // Enter reports its key down and its key up: only the down searches.
                        if (actionId == EditorInfo.IME_ACTION_DONE
                                || (actionId == EditorInfo.IME_NULL
                                && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))) {
                            searchShop(mEditTextSearch.getText().toString());
                        }
                        // Returning false leaves the action unconsumed, so the field's default
                        // handling of it still runs.
                        return false;
                    }
                });
        mEditTextSearch
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Open options
                            mLinearOption.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // The focus listener fires only when focus is gained, so a tap on a field that already has
        // focus would not reopen the options; this click listener covers that case.
        mEditTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearOption.setVisibility(View.VISIBLE);
            }
        });

        mBtnSearch = (ImageButton) view.findViewById(R.id.map_button_search_go);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchShop(mEditTextSearch.getText().toString());
            }
        });

        mLinearOption = (LinearLayout) view.findViewById(R.id.map_linear_search_option);
        // Hidden until the field is focused or tapped; searchShop hides it again.
        mLinearOption.setVisibility(View.GONE);

        _shops = new ArrayList<>();

        mRadBtnDistance1 = (RadioButton) view.findViewById(R.id.map_linear_search_option1);
        mRadBtnDistance2 = (RadioButton) view.findViewById(R.id.map_linear_search_option2);
        mRadBtnDistance3 = (RadioButton) view.findViewById(R.id.map_linear_search_option3);
        mRadBtnDistance4 = (RadioButton) view.findViewById(R.id.map_linear_search_option4);

        // Each listener writes findRadius only when its button becomes checked and ignores the
        // unchecked event, so the last checked button wins; checking the third one, for example,
        // leaves findRadius at 20.
        mRadBtnDistance1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findRadius = 1;
                }
            }
        });

        mRadBtnDistance2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findRadius = 5;
                }
            }
        });

        mRadBtnDistance3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findRadius = 20;
                }
            }
        });

        mRadBtnDistance4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findRadius = 100;
                }
            }
        });

        mTextStatus = (TextView) view.findViewById(R.id.map_text_status);
        mProgressView = view.findViewById(R.id.map_progress);


        // Read before any search can start, since searches use the stored token.
        getInfoInPrefs();

        // Client and callback are created here; updates start in onResume, which runs after
        // onCreateView, so the callback exists by the time it is registered.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                if (locationResult == null) {
                    return;
                }

                // getLastLocation is the most recent fix in the delivered batch.
                _foundLocation = locationResult.getLastLocation();
                // Both calls do nothing until the map is ready; onMapReady calls showMapCenter for
                // the opposite order.
                drawMyLocOnMaps();
                showMapCenter();

                // Only the message that searchShop sets when there is no fix is cleared; any other
                // status text stays.
                if (mTextStatus.getVisibility() == View.VISIBLE &&  mTextStatus.getText().toString().startsWith("Location not found")) {
                    mTextStatus.setVisibility(View.GONE);
                }
            }
        };
        mView = view;
        return view;
    }

    /**
     * Adds the marker on the first call and then reuses the same Marker object, so repeated fixes
     * never stack markers.
     */
    private void drawMyLocOnMaps(){

        if (mGoogleMap != null && _foundLocation != null) {
            if(myMarker == null){
                myMarker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(_foundLocation.getLatitude(), _foundLocation.getLongitude()))
                        .title("")
                        .snippet(""));

            }else{
                myMarker.setPosition(new LatLng(_foundLocation.getLatitude(), _foundLocation.getLongitude()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates run only between resume and pause; stopLocationUpdates removes the same callback
        // instance that was registered here.
        startLocationUpdates();
        // The map view follows the fragment's life cycle, as MapView requires.
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
        if (mMapView != null) mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mView is the view onCreateView returned. onCreate(null) restores no saved map state, and
        // getMapAsync calls onMapReady later with the map.
        mMapView = (MapView) mView.findViewById(R.id.mapView);
        if (mMapView != null) {
            mMapView.onCreate(null);
            mMapView.onResume();
            mMapView.getMapAsync(this);
        }
    }

    private void getInfoInPrefs() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        sUserId = settings.getString(Static.MY_USERID, "");
        sAccessToken = settings.getString(Static.ACCESS_TOKEN, "");
    }

    private void startLocationUpdates() {

        // requestLocationUpdates throws SecurityException when location permission has not been
        // granted; then no updates start, _foundLocation stays null and searchShop reports that no
        // location was found.
        try {
            // Default request settings; with a null Looper the callback runs on the calling
            // thread's looper, here the main thread, where it updates views.
            LocationRequest mLocationRequest = new LocationRequest();

            if (mFusedLocationClient != null) {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                        mLocationCallback,
                        null /* Looper */);
            }
        } catch (SecurityException e) {

        }
    }

    private void stopLocationUpdates() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    /**
     * Hides the options and the keyboard first, so they close even when the search is refused for
     * lack of a fix.
     */
    private void searchShop(String searchKey) {

        mLinearOption.setVisibility(View.GONE);

        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        // This exact message is the one the location callback removes once a fix arrives.
        if (_foundLocation == null) {
            mTextStatus.setText("Location not found, please turn on GPS");
            mTextStatus.setVisibility(View.VISIBLE);
            return;
        }



        // Progress is shown before the call is queued; onResponse and onFailure both hide it
        // again.
        showProgress(true);

        // enqueue runs the request in the background, and Retrofit on Android delivers the
        // callbacks on the main thread, where they touch views.
        Call<FdResponse<List<Shop>>> call = ApiClient.getClient().create(ShopItemAPI.class)
                .searchByKey(sAccessToken, searchKey, _foundLocation.getLatitude(), _foundLocation.getLongitude(), findRadius);

        call.enqueue(new Callback<FdResponse<List<Shop>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<Shop>>> call, Response<FdResponse<List<Shop>>> response) {
                // The user may have left the screen while the request was under way.
                if (!isAdded()) return;
                showProgress(false);
                // Only HTTP 200 is read; any other code just shows a toast, e.g. "Error code:
                // 500", and leaves the markers as they were.
                if (response.code() == 200) {

                    // Cleared before the status check, so a non-OK reply also empties the previous
                    // results.
                    _shops.clear();
                    FdResponse<List<Shop>> body = response.body();
                    if (body.getStatus().equals("OK")) {

                        for (Shop shop : body.getContent()) {
                            _shops.add(shop);
                        }

                    } else {

                        Snackbar.make(mMapView, body.getStatus() + " - " + body.getMessage(), Snackbar.LENGTH_LONG).show();
                    }

                    // Runs for OK and non-OK replies alike; after a non-OK reply the list is
                    // empty, so only the own-position marker is left on the map.
                    markResultOnMap();

                    // Shown only for an OK status, so a non-OK status keeps its own message.
                    if (_shops.size() <= 0 && body.getStatus().equals("OK")) {
                        Snackbar.make(mMapView, "Tìm thấy 0 shop", Snackbar.LENGTH_LONG).show();
                    }

                } else {

                    Toast.makeText(getContext(), "Error code: " + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<List<Shop>>> call, Throwable t) {
                if (!isAdded()) return;
                showProgress(false);
                Toast.makeText(getContext(), getString(R.string.error_connect_server), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Rebuilds every marker from _shops. A shop is skipped when its location or either coordinate
     * is null; for example, three shops where one lacks a longitude give two shop markers.
     */
    private void markResultOnMap() {
        mGoogleMap.clear();
        // clear() also removed the own-position marker: it is drawn again where it was.
        if (myMarker != null) {
            myMarker = mGoogleMap.addMarker(new MarkerOptions().position(myMarker.getPosition()).title("").snippet(""));
        }
        for (Shop shop : _shops) {
            if (shop.getLocation() != null && shop.getLocation().getGpsLat() != null && shop.getLocation().getGpsLong() != null) {
                Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(shop.getLocation().getGpsLat(), shop.getLocation().getGpsLong()))
                        .title(shop.getName())
                        .snippet(shop.getAddress().getFull()));
                // The shop id kept as the tag is read back in the info-window click handler to
                // open that shop's profile.
                marker.setTag(shop.get_id());

                // The icon is picked from the shop's tags by Utils and turned into a bitmap marker
                // icon.
                marker.setIcon(getMarkerIconFromDrawable(Utils.getMapsIconByTags(getActivity(), shop.getTags())));
            }
        }
    }

    /**
     * The bitmap is half the drawable's intrinsic size, e.g. 64×76 gives 32×38, while the drawable
     * is drawn with bounds from Utils.getSizeInDp for 32 and 38; whatever falls outside the bitmap
     * is clipped.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {

        // Render the drawable at half its intrinsic size into a bitmap for the marker
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, Utils.getSizeInDp(getActivity(),32), Utils.getSizeInDp(getActivity(),38));
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Forwards the uri only while a listener is set; onDetach clears it.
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

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initializes the Maps API so BitmapDescriptorFactory can build the marker icons used in
        // markResultOnMap.
        MapsInitializer.initialize(getContext());
        mGoogleMap = googleMap;

        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // The tag is the shop id set in markResultOnMap.
                String shopId = (String)marker.getTag();
                Intent intent = new Intent(getContext(), ShopProfileActivity.class);
                intent.putExtra(ShopProfileActivity.SHOP_ID_EXT, shopId);
                startActivity(intent);
            }
        });

        // Centres right away if a fix arrived before the map did.
        showMapCenter();
    }

    private void showMapCenter() {

        // Zoom 13, north-up and flat; moveCamera jumps without animating, and the latch below
        // stops any later re-centring.
        if (mGoogleMap != null && _foundLocation != null && !panToCenter) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(_foundLocation.getLatitude(), _foundLocation.getLongitude()))
                    .zoom(13)
                    .bearing(0)
                    .tilt(0)
                    .build();

            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            panToCenter = true;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Logged at error level although it reports a successful connection.
        Log.e(Static.APP_TAG, "Google Api connected");
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Swaps the map and the progress indicator. From API 13 on, both fade over the platform's
     * short animation time and their visibility is set again when the fade ends, so the final
     * state holds; older versions only switch visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mMapView.setVisibility(show ? View.GONE : View.VISIBLE);
            mMapView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mMapView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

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
            mMapView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

}
