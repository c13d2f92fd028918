/*
 * Shows a Google map centred on the device's location and searches a server for shops by keyword
 * within a chosen radius of the map centre, drawing each result as a marker. onCreate binds the
 * views, reads the user id and access token from the default shared preferences, builds the
 * fused-location callback and starts the MapView, which calls onMapReady later. Location updates
 * run only between onResume and onPause; each fix is stored in _foundLocation, moves the device
 * marker and, the first time, centres the camera and runs the start search passed in the intent.
 * searchShop sends the keyword, centre and findRadius through Retrofit, fills _shops from the
 * reply and calls markResultOnMap to redraw. After the camera comes to rest from any move except
 * one caused by a marker click, the search runs again at the new map centre.
 */
package findu.mk.findu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 1;

    /**
     * Passed unchanged to searchShop as the search distance; the default 5 matches the second
     * radio option, and the options set 1, 5, 20 or 100.
     */
    double findRadius = 5d; //find shop in distance from current location

    GoogleMap mGoogleMap;
    Marker myMarker;
    private List<Shop> _shops;
    /**
     * Reason code from the last camera-move start; onCameraIdle searches only when it is 0 or
     * more, so -1 means the last move was a marker click.
     */
    int mCameraMoveSource = -1;
    /**
     * Set by a marker click and consumed by the next camera-move start, so that the camera move
     * centring on a clicked marker does not start a new search.
     */
    Boolean mJustClickMarker = false;

    // The entry point to Google Play services,
    private GoogleApiClient googleApiClient;
    private boolean hasLocation = false;

    /**
     * Latest fix from the location callback, but searchShop and onCameraIdle overwrite its
     * coordinates with the camera target, so it also holds the search centre. It is null until the
     * first fix, and searchShop refuses to search while it is null.
     */
    Location _foundLocation = null;
    /**
     * Becomes true after the first centring, so later fixes move the device marker but leave the
     * camera where the user put it.
     */
    boolean panToCenter = false;

    MapView mMapView;
    View mView;
    LinearLayout mLinearOption;
    RadioButton mRadBtnDistance1, mRadBtnDistance2, mRadBtnDistance3, mRadBtnDistance4;
    EditText mEditTextSearch;
    ImageButton mBtnSearch;
    ImageButton mButtonBack;
    TextView mTextStatus;
    View mProgressView;
    FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    String sUserId;
    String sAccessToken;
    /**
     * Keyword for the search run on the first fix: null when the intent has no such extra, which
     * skips that search, and empty for the default keyword. It is then set to the "@@##done"
     * sentinel so that search runs only once.
     */
    String mTextSearchOnStart = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        mTextSearchOnStart = getIntent().getStringExtra(Static.CURRENT_SEARCH_KEY);

        // Must run before the location callback can fire, since that callback uses mTextStatus and
        // mEditTextSearch.
        viewBind();
        getInfoInPrefs();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Each fix updates the stored location and the device marker; the camera is centred only
        // on the first fix that arrives after the map is ready.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;
                _foundLocation = locationResult.getLastLocation();
                // Both calls do nothing until onMapReady has set mGoogleMap; onMapReady repeats
                // the centring for a fix that came earlier.
                drawMyLocOnMaps();
                showMapCenter();
                // Hides the message searchShop shows when it has no fix, matched by its leading
                // text, now that a fix exists.
                if (mTextStatus.getVisibility() == View.VISIBLE
                        && mTextStatus.getText().toString().startsWith("Location not found")) {
                    mTextStatus.setVisibility(View.GONE);
                }

                // Runs once: an empty keyword searches with the default keyword, and any other
                // keyword is also shown in the search box so that later camera-idle searches reuse
                // it.
                if (mTextSearchOnStart != null && !mTextSearchOnStart.equals("@@##done")) {
                    if (mTextSearchOnStart.length() == 0) {
                        searchShop ("xung quanh");
                    }
                    else {
                        mEditTextSearch.setText(mTextSearchOnStart);
                        searchShop (mTextSearchOnStart);
                    }
                    mTextSearchOnStart= "@@##done";
                }
            }
        };

        mMapView = (MapView) findViewById(R.id.mapView);
        if (mMapView != null) {
            // Initialise the MapView
            mMapView.onCreate(null);
            mMapView.onResume();
            // Set the map ready callback to receive the GoogleMap object
            mMapView.getMapAsync(this);
        }

    }

    /**
     * Looks up the views and wires their listeners; the search box, its Done key and the search
     * button all lead to searchShop, and the radio buttons only set findRadius for the next
     * search.
     */
    private void viewBind() {
        //back button
        mButtonBack = (ImageButton) findViewById(R.id.map_button_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //search edit text
        mEditTextSearch = (EditText) findViewById(R.id.map_edittext_search);
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key on a hardware keyboard, which reports its key down
                // and its key up: only the down searches. Returning false lets the editor's
                // default action handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE || (actionId == EditorInfo.IME_NULL
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))) {
                    searchShop (mEditTextSearch.getText().toString());
                    return false;
                }
                return false;
            }
        });
        // The radius panel opens on focus or on click, because a click on a box that already has
        // focus does not fire a focus change; searchShop hides it again.
        mEditTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mLinearOption.setVisibility(View.VISIBLE);
                }
            }
        });

        mEditTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearOption.setVisibility(View.VISIBLE);
            }
        });
        //search button
        mBtnSearch = (ImageButton) findViewById(R.id.map_button_search_go);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchShop (mEditTextSearch.getText().toString());
            }
        });

        //radio button distance option
        mLinearOption = (LinearLayout) findViewById(R.id.map_linear_search_option);
        // The panel starts hidden until the user touches the search box.
        mLinearOption.setVisibility(View.GONE);

        // The result list is created once and cleared on each successful reply, so markResultOnMap
        // always draws the latest results.
        _shops = new ArrayList<>();
        mRadBtnDistance1 = (RadioButton) findViewById(R.id.map_linear_search_option1);
        mRadBtnDistance2 = (RadioButton) findViewById(R.id.map_linear_search_option2);
        mRadBtnDistance3 = (RadioButton) findViewById(R.id.map_linear_search_option3);
        mRadBtnDistance4 = (RadioButton) findViewById(R.id.map_linear_search_option4);
        // Each listener acts only on becoming checked, so the button that is unchecked at the same
        // time cannot overwrite the new radius. Choosing the third option sets findRadius to 20
        // for the next search without running one.
        mRadBtnDistance1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) findRadius = 1d;
            }
        });
        mRadBtnDistance2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) findRadius = 5d;
            }
        });
        mRadBtnDistance3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) findRadius = 20d;
            }
        });
        mRadBtnDistance4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) findRadius = 100d;
            }
        });

        mTextStatus = (TextView) findViewById(R.id.map_text_status);
        mProgressView = findViewById(R.id.map_progress);
    }

    /**
     * Adds the device marker on the first call and then moves it; nothing happens until both the
     * map and a fix exist.
     */
    private void drawMyLocOnMaps() {
        if (mGoogleMap != null & _foundLocation != null) {
            if (myMarker == null) {
                myMarker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(_foundLocation.getLatitude(), _foundLocation.getLongitude()))
                        .title("")
                        .snippet(""));
            } else {
                myMarker.setPosition(new LatLng(_foundLocation.getLatitude(), _foundLocation.getLongitude()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates run only while the activity is in the foreground; onPause removes the
        // same callback.
        startLocationUpdates();
        // The map view follows the activity's life cycle, as MapView requires.
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
        if (mMapView != null) mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    /**
     * A missing user id or token reads as an empty string, and that token is still sent with each
     * search.
     */
    private void getInfoInPrefs(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sUserId = sharedPref.getString(Static.MY_USERID, "");
        sAccessToken = sharedPref.getString(Static.ACCESS_TOKEN, "");
    }

    /**
     * Uses a LocationRequest with default settings. When location permission is missing, the
     * SecurityException is dropped, no fix ever arrives, and searches keep showing the GPS
     * message.
     */
    private void startLocationUpdates() {
        try {
            LocationRequest locationRequest = new LocationRequest();
            if (mFusedLocationClient != null)
                mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
        } catch (SecurityException le) {

        }
    }

    private void stopLocationUpdates() {
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Hides the keyboard and radius panel, then sends the search request; the reply replaces
     * _shops and redraws the markers, while a failure leaves the old markers in place.
     */
    private void searchShop (String keySearch) {
        // An empty box searches with the same default keyword used by the start search.
        if (keySearch.length() <= 0) keySearch = "xung quanh";
        //close keyboard and search option panel
        mLinearOption.setVisibility(View.GONE);
        // The keyboard is closed through the focused view's window token; with no focused view it
        // is left as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Stops before any request when there is no fix yet; the next location update clears this
        // message.
        if (_foundLocation == null) {
            mTextStatus.setText("Location not found, please turn on GPS");
            mTextStatus.setVisibility(View.VISIBLE);
            return;
        }
        // The search is centred on the visible map target, not the device position. This
        // overwrites the stored fix until the next location update replaces it. Before the map is
        // ready, e.g. for the start search on a first fix, the fix itself is the centre.
        if (mGoogleMap != null) {
            _foundLocation.setLatitude(mGoogleMap.getCameraPosition().target.latitude);
            _foundLocation.setLongitude(mGoogleMap.getCameraPosition().target.longitude);
        }

        // The progress state is reset in both onResponse and onFailure, so each request that is
        // sent ends it.
        showProgress(true);
        ShopItemAPI shopItemAPI = ApiClient.getClient().create(ShopItemAPI.class);
        // Sends the access token, keyword, centre latitude and longitude, and findRadius, in that
        // order.
        Call<FdResponse<List<Shop>>> call = shopItemAPI.searchByKey(sAccessToken, keySearch,
                _foundLocation.getLatitude(), _foundLocation.getLongitude(), findRadius);
        call.enqueue(new Callback<FdResponse<List<Shop>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<Shop>>> call, Response<FdResponse<List<Shop>>> response) {
                showProgress(false);
                // Only HTTP 200 is parsed; any other code shows a toast and leaves the current
                // markers on the map.
                if (response.code() == 200) {
                    // The list is cleared before the status check, so a non-OK status also removes
                    // the old shop markers when the map is redrawn.
                    _shops.clear();
                    FdResponse<List<Shop>> fdResponse = response.body();
                    if (fdResponse.getStatus().equals("OK")) {
                        for (Shop shop: fdResponse.getContent()) {
                            _shops.add(shop);
                        }
                    } else {
                        Snackbar.make(mMapView, fdResponse.getStatus() + " - " + fdResponse.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                    //show on maps
                    markResultOnMap();

                    // Shown only for an OK status, so a non-OK status keeps its own message.
                    if (_shops.size() <= 0 && fdResponse.getStatus().equals("OK")) Snackbar.make(mMapView, "Tìm thấy 0 shop", Snackbar.LENGTH_LONG).show() ;
                } else {
                    Toast.makeText(MapsActivity.this, "Error code: " + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<List<Shop>>> call, Throwable t) {
                // A network failure keeps the previous results on the map and shows the connection
                // error string.
                showProgress(false);
                Toast.makeText(MapsActivity.this, getString(R.string.error_connect_server), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Redraws the map from _shops: the old markers are cleared, the device marker is added again,
     * and a marker is added for each shop with coordinates.
     */
    private void markResultOnMap () {
        // A reply that comes before the map is ready is not drawn; the search that onMapReady's
        // camera move starts draws it.
        if (mGoogleMap == null) return;
        // Removes every marker, including the device-location marker, before drawing the new
        // results; the device-location marker is then drawn again where it was.
        mGoogleMap.clear();
        if (myMarker != null) {
            myMarker = mGoogleMap.addMarker(new MarkerOptions().position(myMarker.getPosition()).title("").snippet(""));
        }
        // The flag is cleared so that a marker click from before the redraw does not stop the next
        // camera move from searching.
        mJustClickMarker = false;
        for (Shop shopItem : _shops) {
            // Shops without a location, or with either coordinate missing, are left off the map
            // and stay in _shops.
            if ((shopItem.getLocation() != null) && (shopItem.getLocation().getGpsLat() != null && shopItem.getLocation().getGpsLong() != null)) {
                Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(shopItem.getLocation().getGpsLat(),
                                shopItem.getLocation().getGpsLong()))
                        .title(shopItem.getName())
                        .snippet(shopItem.getAddress().getFull())
                );
                // The shop id is stored in the tag because the info-window click listener reads it
                // back to open that shop's profile.
                marker.setTag(shopItem.get_id());
                marker.setIcon(getMarkerIconFromDrawable(Utils.getMapsIconByTags(this, shopItem.getTags())));
            }
        }
    }

    /**
     * Draws the drawable into a bitmap half its intrinsic size, while its bounds are set to 32 by
     * 38 dp, so anything beyond the bitmap edge is cut off. For example, a 128 by 152 pixel
     * drawable gives a 64 by 76 bitmap. A drawable with no intrinsic size reports -1, which
     * divides to 0, and createBitmap throws for a zero width.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth()/2,
                drawable.getIntrinsicHeight()/2,
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, Utils.getSizeInDp(this, 32), Utils.getSizeInDp(this, 38));
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(MapsActivity.this);
        mGoogleMap = googleMap;
        // Opening a marker's info window starts the shop profile with that marker's tag as the
        // shop id.
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                String shopId = (String) marker.getTag();
                Intent intent = new Intent (MapsActivity.this, ShopProfileActivity.class);
                intent.putExtra(ShopProfileActivity.SHOP_ID_EXT, shopId);
                MapsActivity.this.startActivity(intent);
            }
        });
        // Centres the camera here when a fix arrived before the map was ready; otherwise the
        // location callback does it.
        showMapCenter();

        try {
            // Turns on the map's own location layer; without permission the SecurityException is
            // dropped and the layer stays off.
            mGoogleMap.setMyLocationEnabled(true);
        } catch (SecurityException se) {

        }

        //Start listening Maps event
        mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Every camera-move reason code is 1 or greater, so any move started here marks a
                // search unless a marker click flagged it.
                mCameraMoveSource = reason;

                //ignore the camera move caused by a marker click
                if (mJustClickMarker) {
                    mCameraMoveSource = -1;
                    mJustClickMarker = false;
                }

            }
        });

        mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                Log.d(Static.APP_TAG, "######## Move reason:" + mCameraMoveSource);
                // A camera move caused by a marker click was set to -1 at its start, so it does
                // not search.
                if (mCameraMoveSource >= 0) {
                    if (_foundLocation != null) {
                        _foundLocation.setLatitude(mGoogleMap.getCameraPosition().target.latitude);
                        _foundLocation.setLongitude(mGoogleMap.getCameraPosition().target.longitude);
                    }
                    Log.d(Static.APP_TAG, "##########  On Map Idle");
                    // Searches again at the new centre with the box's current text, which is the
                    // default keyword when the box is empty.
                    searchShop(mEditTextSearch.getText().toString());
                }
            }
        });

        mGoogleMap.setOnMarkerClickListener(
                new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        mJustClickMarker = true;
                        // Returning false keeps the map's default click behaviour, which centres
                        // the camera on the marker and opens its info window; that camera move is
                        // the one mJustClickMarker suppresses.
                        return false;
                    }
                }
        );
    }

    /**
     * Centres the camera once, at zoom 13 with no bearing or tilt, when both the map and a fix are
     * present; panToCenter blocks every later call.
     */
    private void showMapCenter() {
        if (mGoogleMap != null & _foundLocation != null) {
            if (!panToCenter) {
                //map type = normal
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                CameraPosition cameraPosition = CameraPosition.builder()
                        .target(new LatLng(_foundLocation.getLatitude(), _foundLocation.getLongitude()))
                        .zoom(13)
                        .bearing(0)
                        .tilt(0)
                        .build();
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                panToCenter = true;
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only logs; none of the shown code connects googleApiClient.
        Log.e(Static.APP_TAG, "Google Api connected");
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            getResources().getInteger(android.R.integer.config_shortAnimTime);
        } else {
            // Simply show and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Below HONEYCOMB_MR2 the map and the progress view take turns being visible, so only
            // one of them shows at a time.
            mMapView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

}
