/*
 * Lets a user, or an admin, create a shop or edit a fetched one, covering name, mobile, address,
 * open and close times, tags, photos and GPS position. onCreate reads the intent extras and the
 * stored login, then either starts with an empty Shop or fetches one by id. Any answer that brings
 * no shop switches to create mode. Edits collect in the shared _shop and _addressSelected fields,
 * and the save card sends _shop through create or update according to isCreateNew. displayShopInfo
 * starts the province, district and ward chain. Each picked photo is scaled, rewritten, uploaded
 * at once, and its returned link is appended to the shop's images.
 */
package findu.mk.findu;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import findu.mk.findu.adapters.ImageItemWithDeleteAdapter;
import findu.mk.findu.models.Address;
import findu.mk.findu.models.District;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Province;
import findu.mk.findu.models.Shop;
import findu.mk.findu.models.Street;
import findu.mk.findu.models.Ward;
import findu.mk.findu.services.ImageHub;
import findu.mk.findu.services.MetaAPI;
import findu.mk.findu.services.ShopAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.CaptureUtils;
import findu.mk.findu.utils.Static;
import findu.mk.findu.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Deprecation warnings are silenced for the whole class, because managedQuery,
 * FusedLocationApi.getLastLocation and BitmapFactory.Options.inPurgeable, all used below, are
 * deprecated APIs. The class is also its own GoogleApiClient connection and failure listener,
 * which is why the builder in onCreate passes this three times.
 */
@SuppressWarnings("deprecation")
public class EditShopActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the camera launch, checked in onActivityResult. Activity request codes and
     * permission request codes come back through separate callbacks, so sharing the value 1 with
     * PERMISSION_ACCESS_COARSE_LOCATION causes no clash.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for the gallery picker. Only for this code does onActivityResult read an image
     * URI from the returned Intent.
     */
    private static final int PICK_IMAGE_GALLERY = 2;
    /**
     * Permission request codes are matched in onRequestPermissionsResult. The two storage codes
     * share one branch that retries the gallery picker.
     */
    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 1;
    private static final int PERMISSIONS_WRITE_EXTERNAL_RESULT = 2;
    private static final int PERMISSIONS_READ_EXTERNAL_RESULT = 3;
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Bundle key under which onSaveInstanceState keeps mCurrentPhotoPath, so that the camera
     * result can still find its file after the activity is recreated.
     */
    private static final String STATE_PHOTO_PATH = "photo_path";
    ImageButton mBtnBack;
    CardView mCardSave;
    AutoCompleteTextView mEditShopName;
    AutoCompleteTextView mEditShopMobile;
    AutoCompleteTextView mEditAddress;
    TextView mTextOpenTime;
    TextView mTextCloseTime;
    TextView mTextShopLocation;
    ImageButton mBtnSetOpenTime;
    ImageButton mBtnSetCloseTime;
    ImageButton mBtnCapture;
    ImageButton mBtnGallery;
    ImageButton mBtnGetLocation;
    Button mButtonAddTag;
    FlexboxLayout mLinearTag;
    ImageView mImageShop;
    HorizontalScrollView mScrollImages;
    LinearLayout mLinearImages;
    RecyclerView mRecyclerImage;

    //------------Address variables---------------
    Spinner mSpinnerProvince, mSpinnerDistrict, mSpinnerWard;
    /**
     * Each address level keeps two parallel structures that are rebuilt together: a name array
     * backing the spinner adapter, and a SparseArray from the same position to the server code. A
     * spinner position therefore yields both the display name stored in the address and the code
     * used to request the next level.
     */
    ArrayAdapter<String> provinceAdapter, districtAdapter, wardAdapter;
    /**
     * These hold the latest lists returned by the meta API. Each successful fetch replaces a list
     * wholesale, and the list is then copied into the arrays below.
     */
    List<Province> provinces = new ArrayList<>();
    List<District> districts = new ArrayList<>();
    List<Ward> wards = new ArrayList<>();
    List<Street> streets = new ArrayList<>();
    String[] provinceArray = new String[]{};
    SparseArray<String> provinceHashMap = new SparseArray<>();
    String[] districtArray;
    SparseArray<String> districtHashMap = new SparseArray<>();
    String[] wardArray = new String[]{};
    SparseArray<String> wardHashMap = new SparseArray<>();


    /**
     * The shop being edited or created. The time pickers, tag actions, image actions and location
     * button write into it directly. Name, mobile and address are copied in only when save is
     * pressed, after validation.
     */
    Shop _shop = new Shop();
    /**
     * Address built from the spinner selections and the detail field. On save it replaces the
     * shop's address, so the address sent is always this object and never the one that arrived
     * with the fetched shop.
     */
    Address _addressSelected = new Address();
    /**
     * Chooses between createShop and saveShopInfo when the save card is clicked. It is set true
     * for admin create and for any fetch that yields no shop, and false when a shop was fetched.
     */
    Boolean isCreateNew = false;
    Boolean isAdminCreate = false;
    Boolean isAdminEdit = false;
    /**
     * Absolute path of the working image file. It is set before the camera starts or after a
     * gallery copy, then read by getBitmapWithScaled and uploadAvatar. The upload callbacks delete
     * the file afterward.
     */
    private String mCurrentPhotoPath;
    ImageItemWithDeleteAdapter imageAdapter;
    /**
     * Id of the shop to load. A null or empty id means nothing is fetched and the screen starts in
     * create mode.
     */
    String sInputShopId = "";

    private GoogleApiClient googleApiClient;
    // location callback
    private LocationCallback mLocationCallback;
    /**
     * Newest position, coming either from the location callback or from the last known location
     * when the button is pressed. It stays null until one of them provides a fix.
     */
    Location _foundLocation = null;
    FusedLocationProviderClient mFusedLocationClient;

    /**
     * Both values are read from default SharedPreferences in getInfoInPrefs. The token is passed
     * with every API call made here, and the user id identifies the editor on create and update.
     */
    private String sUserId, sAccessToken;//login user's

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shop);
        // A screen recreated (e.g. on rotation) while the camera is open gets that camera's result.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString( STATE_PHOTO_PATH );
        }

        //------------Read input argument data from Intent-------
        isAdminCreate = getIntent().getBooleanExtra(Static.ADMIN_CREATE_SHOP, false);
        isAdminEdit = getIntent().getBooleanExtra(Static.ADMIN_EDIT_SHOP, false);
        // Null when the extra is absent. fetchShopInfo treats null and empty alike through
        // StringUtils.isNotEmpty.
        sInputShopId = getIntent().getStringExtra(Static.SHOP_ID);

        // Views and their listeners must exist before any fetch callback or displayShopInfo writes
        // into them.
        prepareViews();
        // The access token has to be loaded before fetchShopInfo, which sends it with the request.
        getInfoInPrefs();

        _addressSelected = new Address();

        // Admin create skips the fetch entirely and shows an empty form in create mode.
        if (isAdminCreate) {//------create shop by admin--------
            _shop = new Shop();
            isCreateNew = true;
            displayShopInfo();
        } else {//-----Fetch shop information------
            // This call is asynchronous. The form and the address spinners are filled only when
            // the response arrives.
            fetchShopInfo();
        }
        //-----------Ask Permission-------------
        if (ContextCompat.checkSelfPermission( this,
                Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
            // Permission is only requested here, and the answer arrives in
            // onRequestPermissionsResult. Until it is granted, startLocationUpdates swallows the
            // SecurityException and no updates arrive.
            ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_ACCESS_COARSE_LOCATION );
        }

        //------------- for location service-----------------------
        googleApiClient = new GoogleApiClient.Builder( this, this, this )
                .addApi( LocationServices.API ).build();

        // The fused client drives continuous updates from onResume to onPause. googleApiClient,
        // connected in onStart, serves the one-shot last-location lookup behind the location
        // button.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient( this );
        // The callback keeps only the most recent fix. A null result leaves the previous value of
        // _foundLocation in place.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                _foundLocation = locationResult.getLastLocation();
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
        // Keeps the camera target path across recreation. onCreate reads it back under
        // STATE_PHOTO_PATH, so a capture result that lands in a new instance still finds its file.
        outState.putString( STATE_PHOTO_PATH, mCurrentPhotoPath );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates run only while the screen is in the foreground, and onPause removes them using
        // the same callback object.
        startLocationUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            // Connects the legacy client used by the location button. onStop disconnects it, so
            // the lookup works only between these two callbacks.
            googleApiClient.connect();
        }
    }

    private void startLocationUpdates() {
        try {
            // This is a default LocationRequest with no interval or priority set. Without location
            // permission, requestLocationUpdates throws SecurityException, which is ignored here.
            // _foundLocation then depends on the button's fallback lookup. The null looper makes
            // callbacks arrive on the calling thread, which is the main thread here.
            LocationRequest mLocationRequest = new LocationRequest();
            if (mFusedLocationClient != null) {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
            }
        } catch (SecurityException ex) {
        }
    }

    private void stopLocationUpdates() {
        if (mFusedLocationClient != null) {
            // Removal must use the same callback instance that was registered in
            // startLocationUpdates.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    private void prepareViews() {
        mBtnBack = findViewById( R.id.editshop_button_back );
        mBtnBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        } );
        mCardSave = findViewById( R.id.editshop_card_save );
        mCardSave.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail is copied and createFullText is run on every click, before
                // verifyFieldInfo runs inside createShop or saveShopInfo. Even a save that is then
                // rejected leaves these changes in _addressSelected.
                _addressSelected.setDetail( mEditAddress.getText().toString() );
                _addressSelected.createFullText();
                // isCreateNew is decided by onCreate or by the fetch callback. A click before the
                // fetch answers uses the field's initial false and goes to update.
                if (!isCreateNew)
                    saveShopInfo();
                else {
                    createShop();
                }
            }
        } );

        mEditShopName = findViewById( R.id.editshop_name );
        mEditShopMobile = findViewById( R.id.editshop_mobile );
        mEditAddress = findViewById( R.id.editshop_address );

        mTextOpenTime = findViewById( R.id.editshop_text_open_time );
        mTextCloseTime = findViewById( R.id.editshop_text_close_time );
        mTextShopLocation = findViewById( R.id.editshop_text_location );

        mBtnSetOpenTime = findViewById( R.id.editshop_button_open_time );
        mBtnSetCloseTime = findViewById( R.id.editshop_button_close_time );
        mBtnCapture = findViewById( R.id.editshop_button_capture );
        mBtnGallery = findViewById( R.id.editshop_button_gallery );
        mBtnGetLocation = findViewById( R.id.editshop_button_get_location );

        mLinearTag = findViewById( R.id.shopedit_linear_tags );
        mButtonAddTag = findViewById( R.id.shopedit_button_add_tags );

        mImageShop = findViewById( R.id.editshop_image );
        // The single preview view is hidden. Uploaded images are shown through mRecyclerImage
        // instead.
        mImageShop.setVisibility( View.GONE );

        mScrollImages = findViewById( R.id.editshop_scroll_images );
        mLinearImages = findViewById( R.id.editshop_linear_images );

        mRecyclerImage = findViewById( R.id.editshop_recycleImage );

        mBtnSetOpenTime.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at 8:00 in 24-hour mode, whatever open time the shop already
                // has.
                TimePickerDialog timePickerDialog = new TimePickerDialog( EditShopActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                // Times are stored as minutes since midnight, so 8:30 gives
                                // 8*60+30 = 510. Utils.Int2StringHour turns the number back into
                                // text for the label.
                                _shop.setOpenTime( hourOfDay * 60 + minute );
                                if (_shop.getOpenTime() != null)
                                    mTextOpenTime.setText( getString( R.string.open_time ) + ":  " + Utils.Int2StringHour( _shop.getOpenTime() ) );
                            }
                        }, 8, 0, true );
                timePickerDialog.show();
            }
        } );

        mBtnSetCloseTime.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog timePickerDialog = new TimePickerDialog( EditShopActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                // Same encoding as the open time. The picker's initial 18:00 would
                                // store 18*60 = 1080.
                                _shop.setCloseTime( hourOfDay * 60 + minute );
                                if (_shop.getCloseTime() != null) {
                                    mTextCloseTime.setText( getString( R.string.close_time ) + ":  " + Utils.Int2StringHour( _shop.getCloseTime() ) );
                                }
                            }
                        }, 18, 0, true );
                timePickerDialog.show();
            }
        } );

        mBtnCapture.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity( getPackageManager() ) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // The file is created first so its path is known before the camera writes
                        // into it. An IOException leaves photoFile null, and then the camera is
                        // not launched.
                        photoFile = CaptureUtils.createImageFileName( getApplicationContext() );
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The camera app receives a content URI from FileProvider instead of a raw
                        // file path. getUriForFile throws IllegalArgumentException if no provider
                        // with this authority is configured for the app.
                        Uri photoURI = FileProvider.getUriForFile( getApplicationContext(),
                                "findu.mk.findu",
                                photoFile );
                        takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, photoURI );
                        // The full-size photo goes to EXTRA_OUTPUT. onActivityResult therefore
                        // reads the file at mCurrentPhotoPath rather than any data in the returned
                        // Intent.
                        startActivityForResult( takePictureIntent, REQUEST_IMAGE_CAPTURE );
                    }
                }
            }
        } );

        mBtnGallery.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPickImageIntent();
            }
        } );

        mBtnGetLocation.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position from the running updates is preferred. Only when none has arrived
                // does the button ask googleApiClient for the last known location, and that lookup
                // can also return null.
                if (_foundLocation == null) {
                    if (ContextCompat.checkSelfPermission( EditShopActivity.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
                        if (googleApiClient != null) {
                            _foundLocation = LocationServices.FusedLocationApi.getLastLocation( googleApiClient );
                        }
                    } else {
                        Toast.makeText( EditShopActivity.this, "You don't have Location permission", Toast.LENGTH_LONG ).show();
                    }
                }

                if (_foundLocation != null) {
                    mTextShopLocation.setText( _foundLocation.getLatitude() + " - " + _foundLocation.getLongitude() );
                    // The platform Location is converted to the app's own Location model, which
                    // holds only latitude and longitude, and stored in _shop. It reaches the
                    // server on the next save.
                    findu.mk.findu.models.Location location1 = new findu.mk.findu.models.Location();
                    location1.setGpsLat( _foundLocation.getLatitude() );
                    location1.setGpsLong( _foundLocation.getLongitude() );
                    _shop.setLocation( location1 );
                    // The label is rewritten from the stored model values, replacing the text set
                    // a few lines above.
                    mTextShopLocation.setText( _shop.getLocation().getGpsLat() + " - " + _shop.getLocation().getGpsLong() );
                } else {
                    Toast.makeText( EditShopActivity.this, "GPS location not found!", Toast.LENGTH_LONG ).show();
                }
            }
        } );

        mButtonAddTag.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddTag();
            }
        } );

        //------------Province, District, Ward----------------
        prepareSpinners();
    }

    private void prepareSpinners() {
        mSpinnerProvince = findViewById( R.id.editshop_spinner_province );
        // All three spinners start empty. putProvincesData and its sibling methods later replace
        // both the arrays and the adapters.
        provinceArray = new String[]{};
        provinceHashMap = new SparseArray<>();

        provinceAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, provinceArray );
        provinceAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        mSpinnerProvince.setAdapter( provinceAdapter );
        mSpinnerProvince.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position refers to the same province in provinceArray and provinceHashMap,
                // because putProvincesData rebuilds both in one loop. Choosing a province loads
                // its districts, and choosing a district loads its wards. The three spinners
                // therefore always fill in the order province, district, ward.
                _addressSelected.setProvince( provinceArray[position] );
                _addressSelected.setProvinceCode( provinceHashMap.get( position ) );
                // SparseArray.get returns null for a position with no entry. getDistricts then
                // returns without sending a request.
                getDistricts( provinceHashMap.get( position ) );
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        } );

        mSpinnerDistrict = findViewById( R.id.editshop_spinner_district );
        districtArray = new String[]{};
        districtHashMap = new SparseArray<>();

        districtAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, provinceArray );
        districtAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        mSpinnerDistrict.setAdapter( districtAdapter );
        mSpinnerDistrict.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Uses the same position mapping as the provinces. The district code requests this
                // district's wards.
                _addressSelected.setDistrict( districtArray[position] );
                _addressSelected.setDistrictCode( districtHashMap.get( position ) );
                getWards( districtHashMap.get( position ) );
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        } );

        mSpinnerWard = findViewById( R.id.editshop_spinner_ward );
        wardArray = new String[]{};
        wardHashMap = new SparseArray<>();

        wardAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, wardArray );
        wardAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        mSpinnerWard.setAdapter( wardAdapter );
        mSpinnerWard.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Ward is the last level, so a selection only records the name and code and
                // fetches nothing further.
                _addressSelected.setWard( wardArray[position] );
                _addressSelected.setWardCode( wardHashMap.get( position ) );
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        } );
    }

    private void putProvincesData() {
        // A null or empty list changes nothing, and the spinner keeps whatever it showed before.
        if (provinces != null && provinces.size() > 0) {
            provinceArray = new String[provinces.size()];
            provinceHashMap = new SparseArray<>();
            // Index i becomes the shared position key. For provinces A with code 01 and B with
            // code 02, provinceArray becomes [A, B] and provinceHashMap maps 0 to 01 and 1 to 02.
            for (int i = 0; i < provinces.size(); i++) {
                provinceHashMap.put( i, provinces.get( i ).getCode() );
                provinceArray[i] = provinces.get( i ).getName();
            }

            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // A new adapter is built on the new array. setAdapter moves the spinner's
                    // selection back to the first entry.
                    provinceAdapter = new ArrayAdapter<String>( EditShopActivity.this, android.R.layout.simple_spinner_item, provinceArray );
                    provinceAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
                    provinceAdapter.notifyDataSetChanged();
                    mSpinnerProvince.setAdapter( provinceAdapter );

                    // Restoring a selection needs the shop's saved address. A new shop, or one
                    // without an address, stays on the first entry.
                    if (_shop == null || _shop.getAddress() == null) return;
                    Address address = _shop.getAddress();//get address info from shop
                    if (address.getProvince() == null) return;

                    // The shop's saved province is matched by display name, not by code, and the
                    // first equal name wins. Changing the selection fires onItemSelected, which
                    // records the province and fetches its districts. This one step therefore
                    // drives the cascade toward the saved district and ward.
                    for (int j = 0; j < mSpinnerProvince.getCount(); j++) {
                        if (mSpinnerProvince.getItemAtPosition( j ).equals( address.getProvince() )) {
                            // A position that is already selected is not set again, which avoids a
                            // redundant selection call.
                            if (j != mSpinnerProvince.getSelectedItemPosition())
                                mSpinnerProvince.setSelection( j );
                            break;
                        }
                    }
                }
            } );
        }
    }

    private void putDistrictsData() {
        if (districts != null && districts.size() > 0) {
            // Same rebuild as putProvincesData, applied to the districts of the chosen province.
            // Districts of a previously chosen province are dropped entirely.
            districtArray = new String[districts.size()];
            districtHashMap = new SparseArray<>();
            for (int i = 0; i < districts.size(); i++) {
                districtHashMap.put( i, districts.get( i ).getCode() );
                districtArray[i] = districts.get( i ).getName();
            }

            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    districtAdapter = new ArrayAdapter<String>( EditShopActivity.this, android.R.layout.simple_spinner_item, districtArray );
                    districtAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
                    districtAdapter.notifyDataSetChanged();
                    mSpinnerDistrict.setAdapter( districtAdapter );

                    if (_shop == null || _shop.getAddress() == null) return;
                    Address address = _shop.getAddress();//get address info from shop
                    if (address.getDistrict() == null) return;

                    // Restores the shop's saved district by name. The resulting selection fetches
                    // that district's wards.
                    for (int j = 0; j < mSpinnerDistrict.getCount(); j++) {
                        if (mSpinnerDistrict.getItemAtPosition( j ).equals( address.getDistrict() )) {
                            if (j != mSpinnerDistrict.getSelectedItemPosition())
                                mSpinnerDistrict.setSelection( j );
                            break;
                        }
                    }
                }
            } );
        }
    }

    private void putWardsData() {
        if (wards != null && wards.size() > 0) {
            // Same rebuild for wards. This is the end of the chain, so a restored selection only
            // fills in _addressSelected.
            wardArray = new String[wards.size()];
            wardHashMap = new SparseArray<>();
            for (int i = 0; i < wards.size(); i++) {
                wardHashMap.put( i, wards.get( i ).getCode() );
                wardArray[i] = wards.get( i ).getName();
            }

            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    wardAdapter = new ArrayAdapter<String>( EditShopActivity.this, android.R.layout.simple_spinner_item, wardArray );
                    wardAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
                    wardAdapter.notifyDataSetChanged();
                    mSpinnerWard.setAdapter( wardAdapter );

                    if (_shop == null || _shop.getAddress() == null) return;
                    Address address = _shop.getAddress();//get address info from shop
                    if (address.getWard() == null) return;

                    // The saved ward is matched by name against the freshly loaded list. If no
                    // name matches, the first ward stays selected.
                    for (int j = 0; j < mSpinnerWard.getCount(); j++) {
                        if (mSpinnerWard.getItemAtPosition( j ).equals( address.getWard() )) {
                            if (j != mSpinnerWard.getSelectedItemPosition())
                                mSpinnerWard.setSelection( j );
                            break;
                        }
                    }
                }
            } );
        }
    }

    private void getInfoInPrefs() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
        // Missing entries become empty strings rather than null, so every API call below receives
        // a string.
        sUserId = pref.getString( Static.MY_USERID, "" );
        sAccessToken = pref.getString( Static.ACCESS_TOKEN, "" );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // granted: nothing else to do here
                } else {
                    // A denial only shows a message. Location updates stay off, and the button
                    // then reports the missing permission.
                    Toast.makeText( this, "Need your location!", Toast.LENGTH_SHORT ).show();
                }
                break;
            }
            // Both storage answers call startPickImageIntent again. It rechecks both permissions
            // and opens the picker only when both are held.
            case PERMISSIONS_READ_EXTERNAL_RESULT:
            case PERMISSIONS_WRITE_EXTERNAL_RESULT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPickImageIntent();
                } else {
                    Toast.makeText( this, "Need your external storage access!", Toast.LENGTH_SHORT ).show();
                }
                break;
            }
        }
    }

    private void startPickImageIntent() {
        // Each missing permission is requested separately with its own code. The results come back
        // through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission( this,
                Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_READ_EXTERNAL_RESULT );
        }
        if (ContextCompat.checkSelfPermission( this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_RESULT );
        }
        // The picker opens right away only when both permissions are already granted. Otherwise
        // the permission result path calls this method again.
        if (ContextCompat.checkSelfPermission( this,
                Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission( this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED) {
            // ACTION_PICK on the external images collection returns a content URI, which
            // getRealPathFromURI later turns into a file path.
            Intent intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
            startActivityForResult( intent, PICK_IMAGE_GALLERY );
        }
    }

    private void fetchShopInfo() {
        // With no shop id there is nothing to fetch, so the else branch enters create mode
        // directly.
        if (StringUtils.isNotEmpty( sInputShopId )) {
            ApiClient.getClient().create( ShopAPI.class ).getById( sAccessToken, sInputShopId ).enqueue( new Callback<FdResponse<Shop>>() {
                @Override
                public void onResponse(Call<FdResponse<Shop>> call, Response<FdResponse<Shop>> response) {
                    // _shop is cleared first so that every path below decides from this response
                    // alone. A non-200 code shows its number and also ends in create mode.
                    _shop = null;
                    if (response.code() != 200) {
                        Snackbar.make( mEditAddress, "Error code: " + response.code(), Snackbar.LENGTH_SHORT ).show();
                    } else {
                        // Only an "OK" status gives _shop a shop. "NOT_FOUND" shows no message and,
                        // like any other answer, leaves _shop null.
                        if (response.body().getStatus().equals( "OK" )) {
                            _shop = response.body().getContent();
                        } else if (!response.body().getStatus().equals( "NOT_FOUND" )) {
                            Snackbar.make( mEditAddress, response.body().getStatus() + " " + response.body().getMessage(), Snackbar.LENGTH_SHORT ).show();
                        }
                    }
                    // Any answer without a shop, including an "OK" one with null content, falls
                    // into create mode with an empty shop. A fetched shop is edited and later sent
                    // through update.
                    if (_shop != null) {
                        isCreateNew = false;
                    } else {
                        isCreateNew = true;
                        _shop = new Shop();
                    }
                    displayShopInfo();
                }

                @Override
                public void onFailure(Call<FdResponse<Shop>> call, Throwable t) {
                    // A network failure only shows a message. displayShopInfo is not called, so
                    // the form and the address spinners stay unfilled, and isCreateNew keeps its
                    // current value.
                    Snackbar.make( mEditAddress, getString( R.string.error_connect_server ), Snackbar.LENGTH_SHORT ).show();
                }
            } );
        } else {
            isCreateNew = true;
            _shop = new Shop();
            displayShopInfo();
        }
    }

    private void displayShopInfo() {
        // Fields are cleared first so that no earlier value remains when the shop lacks one. The
        // mobile field is reset inside the null check below instead.
        mEditShopName.setText( "" );
        mEditAddress.setText( "" );
        mTextOpenTime.setText( getString( R.string.open_time ) );
        mTextCloseTime.setText( getString( R.string.close_time ) );

        if (_shop != null) {
            if (_shop.getName() != null && _shop.getName().length() > 0)
                mEditShopName.setText( _shop.getName() );
            if (_shop.getMobile() != null) mEditShopMobile.setText( _shop.getMobile() );
            else mEditShopMobile.setText( "" );
            // The full address text is shown only when the shop also has a name. A non-null detail
            // then replaces it a few lines down, so the detail wins whenever it is present.
            if (_shop.getName() != null && _shop.getAddress() != null)
                mEditAddress.setText( _shop.getAddress().getFull() );
            if (_shop.getOpenTime() != null)
                mTextOpenTime.setText( getString( R.string.open_time ) + ":  " + Utils.Int2StringHour( _shop.getOpenTime() ) );
            if (_shop.getCloseTime() != null) {
                mTextCloseTime.setText( getString( R.string.close_time ) + ":  " + Utils.Int2StringHour( _shop.getCloseTime() ) );
            }
            if (_shop.getAddress() != null) {
                Address address = _shop.getAddress();
                if (address.getDetail() != null) mEditAddress.setText( address.getDetail() );
            }
            //display tags
            displayTags();
            //display images
            displayImagesList();
            //display location
            if (_shop.getLocation() != null)
                mTextShopLocation.setText( _shop.getLocation().getGpsLat() + " - " + _shop.getLocation().getGpsLong() );
            else
                mTextShopLocation.setText( getString( R.string.not_set_yet ) );
        }

        // Fill address after fetch done shop info
        getProvinces();
    }

    private void displayImagesList() {
        if (_shop.getImages() != null && _shop.getImages().length > 0) {
            mRecyclerImage.setVisibility( View.VISIBLE );
            // A new adapter over a mutable copy of the links is built on every call, so the list
            // matches _shop.getImages() after each add or delete.
            imageAdapter = new ImageItemWithDeleteAdapter( this, new ArrayList<String>( Arrays.asList( _shop.getImages() ) ), true );
            mRecyclerImage.setAdapter( imageAdapter );
        } else {
            // A null or empty image array hides the list entirely.
            mRecyclerImage.setVisibility( View.GONE );
        }
    }

    private void displayTags() {
        // The whole tag row is rebuilt from _shop.getTags() each time. Adds and deletes only need
        // to change the array and then call this method.
        mLinearTag.removeAllViews();
        // Converts 28dp to pixels for the current screen. At a density of 2.0 this gives 56 px,
        // and the 4dp margin below becomes 8 px.
        int tagHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics() );

        // One LayoutParams instance is shared by every tag view. Each tag has a fixed height,
        // margins on the left, top and bottom, and none on the right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight );
        int margin4dp = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics() );
        layoutParams.setMargins( margin4dp, margin4dp, 0, margin4dp );

        if (_shop.getTags() != null) {
            for (String tag : _shop.getTags()) {
                TextView textView = new TextView( this );
                textView.setText( tag );
                textView.setTextColor( ContextCompat.getColor( this, R.color.colorPrimaryDark ) );
                textView.setLayoutParams( layoutParams );
                textView.setPadding( margin4dp, margin4dp, margin4dp, margin4dp );
                textView.setBackground( ContextCompat.getDrawable( this, R.drawable.tag_inshop ) );
                textView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag to delete is read back from the view's own text, so deletion
                        // works by value rather than by position.
                        String deleteTag = ((TextView) view).getText().toString();
                        askDeleteTag( deleteTag );
                    }
                } );
                mLinearTag.addView( textView );
            }
        }
    }

    private void showAddTag() {
        final EditText tagEditText = new EditText( this );
        AlertDialog dialog = new AlertDialog.Builder( this )
                .setTitle( "Thêm tag" )
                .setMessage( "" )
                .setView( tagEditText )
                .setPositiveButton( "Thêm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry closes the dialog without any change.
                        if (tagEditText.getText().toString().length() > 0) {
                            Utils.dismissKeyoboard( EditShopActivity.this, tagEditText );
                            // The text may hold several tags separated by commas. callApiAddTag
                            // splits it.
                            callApiAddTag( tagEditText.getText().toString() );
                        }
                    }
                } )
                .setNegativeButton( "Hủy", null )
                .create();
        dialog.show();
    }

    private void askDeleteTag(final String deleteTag) {
        AlertDialog dialog = new AlertDialog.Builder( this )
                .setTitle( "Xoá thẻ" )
                .setMessage( "Bạn muốn xoá thẻ:" + deleteTag + "?" )
                .setPositiveButton( "Xoá", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callApiDeleteTag( deleteTag );
                    }
                } )
                .setNegativeButton( "Trở lại", null )
                .create();
        dialog.show();
    }

    /**
     * Works only on the local _shop. Splitting "a, b" on commas gives "a" and " b", with no
     * trimming. Utils.mergeTwoTagArray combines these with the existing tags, or with an empty
     * array when there are none, and the row is redrawn. The tags reach the server only on save.
     */
    private void callApiAddTag(String inputTags) {
        String[] tagArray = _shop.getTags() != null ? _shop.getTags() : new String[]{};
        String[] tagAdd = inputTags.split( "," );
        _shop.setTags( Utils.mergeTwoTagArray( tagArray, tagAdd ) );
        displayTags();
    }

    /**
     * Removes the tag by value from the local array only. No request is sent until the shop is
     * saved.
     */
    private void callApiDeleteTag(String deleteTag) {
        _shop.setTags( Utils.removeElementFromStringArray( _shop.getTags(), deleteTag ) );
        displayTags();
    }

    /**
     * Confirmation dialog whose positive button removes the link through sendDeleteImageItem and
     * whose negative button does nothing.
     */
    private void askDeleteImageItem(final String imageLink) {
        // Add action buttons
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        sendDeleteImageItem( imageLink );
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( getString( R.string.ask_delete ) ).setPositiveButton( getString( R.string.delete ), dialogClickListener )
                .setNegativeButton( getString( R.string.cancel ), dialogClickListener ).show();
    }

    /**
     * Drops the link from the shop's image array and redraws the list. Only the local shop changes
     * until the next save sends the shortened array.
     */
    public void sendDeleteImageItem(String link) {
        _shop.setImages( Utils.removeElementFromStringArray( _shop.getImages(), link ) );
        displayImagesList();
    }

    /**
     * Checks run in the order name, mobile, address and stop at the first failure. The failing
     * field gets an error marker and the focus.
     */
    private boolean verifyFieldInfo() {
        if (mEditShopName.length() <= 0) {
            mEditShopName.setError( getString( R.string.error_field_required ) );
            mEditShopName.requestFocus();
            return false;
        }
        // The mobile needs at least 8 characters. A 7-character entry fails because 7 <= 7, while
        // 8 passes. Every character counts, not only digits.
        if (mEditShopMobile.length() <= 7) {
            mEditShopMobile.setError( getString( R.string.error_field_required ) );
            mEditShopMobile.requestFocus();
            return false;
        }
        // Only the typed detail field is checked. The spinner selections are not validated.
        if (mEditAddress.length() <= 0) {
            mEditAddress.setError( getString( R.string.error_field_required ) );
            mEditAddress.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // A cancelled capture or pick returns a code other than RESULT_OK, and this method ignores
        // it.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // The scaled bitmap overwrites the working file before uploadAvatar reads that file,
            // so the order of these two calls matters.
            Bitmap bitmap = getBitmapWithScaled();
            mImageShop.setImageBitmap( bitmap );

            uploadAvatar();//Upload file
        }
        if (requestCode == PICK_IMAGE_GALLERY && resultCode == Activity.RESULT_OK) {
            // The returned Intent is read only on RESULT_OK, when the picker has supplied the
            // chosen image's URI.
            Uri selectedImage = data.getData();
            try {
                //Want to get real path from uri, because needs to rotate image by ratio; the
                //scaling, upload and clean-up below work on a copy, so the user's own file stays
                mCurrentPhotoPath = CaptureUtils.copyToImageFile( getApplicationContext(), getRealPathFromURI( selectedImage ) );

                Bitmap bitmap = getBitmapWithScaled();
                mImageShop.setImageBitmap( bitmap );

                uploadAvatar();//Upload file

            } catch (Exception e) {
                // Any failure during path lookup, copying, decoding or upload setup is shown as a
                // Snackbar carrying the exception message.
                e.printStackTrace();
                Snackbar.make( mEditAddress, "Error: " + e.getMessage(), Snackbar.LENGTH_SHORT ).show();
            }
        }
    }

    /**
     * Queries the DATA column for the content URI and returns the value in the first row.
     * managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
     * getColumnIndexOrThrow throws when the column is absent, and the caller's catch reports that.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery( contentUri, proj, null, null, null );
        int columnIndex = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
        cursor.moveToFirst();
        return cursor.getString( columnIndex );
    }

    private Bitmap getBitmapWithScaled() {
        // Target dimensions of the shop image
        int targetW = Static.SHOP_IMAGE_SIZE();
        int targetH = Static.SHOP_IMAGE_SIZE();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile( mCurrentPhotoPath, bmOptions );
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min( photoW / targetW, photoH / targetH );

        // Decode the image file into a scaled Bitmap
        bmOptions.inJustDecodeBounds = false;
        // scaleFactor is the smaller integer ratio of the photo's sides to the target. A 4000x3000
        // photo with a target of 800 gives min(5, 3) = 3. The decoder rounds a non-power-of-two
        // sample size down, so 2 is used and the result is 2000x1500. A photo smaller than the
        // target gives 0, which the decoder treats as 1.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile( mCurrentPhotoPath, bmOptions );
        try {
            // CaptureUtils corrects the orientation using a file URI for the same path. If that
            // fails, the failure is logged to Crashlytics and the unrotated bitmap is kept.
            bitmap = CaptureUtils.rotateImageIfRequired( getApplicationContext(), bitmap, Uri.fromFile( new File( mCurrentPhotoPath ) ) );
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.log( e.getMessage() );
        } catch (Exception e) {
            Crashlytics.log( e.getMessage() );
        }
        // Write the scaled, rotated bitmap back to the file
        FileOutputStream out = null;
        try {
            // The result overwrites the source file as a PNG. The quality of 100 is ignored
            // because PNG is lossless, and uploadAvatar declares the PNG type to match. A write
            // failure is only printed, and the bitmap is still returned.
            out = new FileOutputStream( mCurrentPhotoPath );
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not compress succeeded.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private void createShop() {
        // Invalid fields stop the save before any value is copied into _shop.
        if (!verifyFieldInfo()) return;

        _shop.setName( mEditShopName.getText().toString() );
        _shop.setAddress( _addressSelected );
        _shop.setMobile( mEditShopMobile.getText().toString() );

        // An admin creating a shop sends this fixed string in place of a user id. Otherwise the
        // stored login user id is used.
        String userId = isAdminCreate ? "anonymos" : sUserId;
        ApiClient.getClient().create( ShopAPI.class ).create( sAccessToken, userId, _shop ).enqueue( new Callback<FdResponse<Shop>>() {
            @Override
            public void onResponse(Call<FdResponse<Shop>> call, Response<FdResponse<Shop>> response) {
                // Only HTTP 200 with status OK counts as success, and it closes the screen. Other
                // statuses show the server's message and leave the form open for another attempt.
                if (response.code() == 200) {
                    if (!response.body().getStatus().equals( "OK" )) {
                        Snackbar.make( mEditAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_SHORT ).show();
                    } else {
                        Toast.makeText( EditShopActivity.this, "Save successful!", Toast.LENGTH_LONG ).show();
                        finish();
                    }
                } else {
                    Snackbar.make( mEditAddress, "HttpCode " + response.code(), Snackbar.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Shop>> call, Throwable t) {
                Snackbar.make( mEditAddress, "Error: " + t.getMessage(), Snackbar.LENGTH_SHORT ).show();
            }
        } );
    }

    private void saveShopInfo() {
        if (!verifyFieldInfo()) return;
        // Same flow as createShop, but through update with the stored user id. Both methods
        // replace the shop's address with _addressSelected before sending.
        _shop.setAddress( _addressSelected );
        _shop.setName( mEditShopName.getText().toString() );
        _shop.setMobile( mEditShopMobile.getText().toString() );

        ApiClient.getClient().create( ShopAPI.class ).update( sAccessToken, sUserId, _shop ).enqueue( new Callback<FdResponse<Shop>>() {
            @Override
            public void onResponse(Call<FdResponse<Shop>> call, Response<FdResponse<Shop>> response) {
                if (response.code() == 200) {
                    if (!response.body().getStatus().equals( "OK" )) {
                        Snackbar.make( mEditAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_SHORT ).show();
                    } else {
                        Toast.makeText( EditShopActivity.this, "Save successful!", Toast.LENGTH_LONG ).show();
                        finish();
                    }
                } else {
                    Snackbar.make( mEditAddress, "HttpCode " + response.code(), Snackbar.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Shop>> call, Throwable t) {
                Snackbar.make( mEditAddress, "Error: " + t.getMessage(), Snackbar.LENGTH_SHORT ).show();
            }
        } );
    }

    /**
     * Starts the address cascade. Provinces are the only level fetched without a parent code.
     */
    private void getProvinces() {
        ApiClient.getClient().create( MetaAPI.class ).listProvince( sAccessToken ).enqueue( new Callback<FdResponse<List<Province>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<Province>>> call, Response<FdResponse<List<Province>>> response) {
                if (response.code() == 200) {
                    if (!response.body().getStatus().equals( "OK" )) {
                        Snackbar.make( mEditAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_SHORT ).show();
                    } else {
                        // The content replaces provinces before putProvincesData rebuilds the
                        // spinner and restores the saved selection.
                        provinces = response.body().getContent();
                        putProvincesData();
                    }
                } else {
                    Snackbar.make( mEditAddress, "HttpCode " + response.code(), Snackbar.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<List<Province>>> call, Throwable t) {
                Snackbar.make( mEditAddress, "Error: " + t.getMessage(), Snackbar.LENGTH_SHORT ).show();
            }
        } );
    }

    private void getDistricts(String provinceCode) {
        // No code means no request, and the district spinner keeps its current entries.
        if (StringUtils.isEmpty( provinceCode )) return;

        ApiClient.getClient().create( MetaAPI.class ).listDistrict( sAccessToken, provinceCode ).enqueue( new Callback<FdResponse<List<District>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<District>>> call, Response<FdResponse<List<District>>> response) {
                if (response.code() == 200) {
                    if (!response.body().getStatus().equals( "OK" )) {
                        Snackbar.make( mEditAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_SHORT ).show();
                    } else {
                        // The new list replaces districts entirely before putDistrictsData
                        // rebuilds the spinner.
                        districts = response.body().getContent();
                        putDistrictsData();
                    }
                } else {
                    Snackbar.make( mEditAddress, "HttpCode " + response.code(), Snackbar.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<List<District>>> call, Throwable t) {
                Snackbar.make( mEditAddress, "Error: " + t.getMessage(), Snackbar.LENGTH_SHORT ).show();
            }
        } );
    }

    private void getWards(String districtCode) {
        // No district code means no request, and the ward spinner keeps its current entries.
        if (StringUtils.isEmpty( districtCode )) return;

        ApiClient.getClient().create( MetaAPI.class ).listWard( sAccessToken, districtCode ).enqueue( new Callback<FdResponse<List<Ward>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<Ward>>> call, Response<FdResponse<List<Ward>>> response) {
                if (response.code() == 200) {
                    if (!response.body().getStatus().equals( "OK" )) {
                        Snackbar.make( mEditAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_SHORT ).show();
                    } else {
                        // The new list replaces wards entirely before putWardsData rebuilds the
                        // last spinner.
                        wards = response.body().getContent();
                        putWardsData();
                    }
                } else {
                    Snackbar.make( mEditAddress, "HttpCode " + response.code(), Snackbar.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<List<Ward>>> call, Throwable t) {
                Snackbar.make( mEditAddress, "Error: " + t.getMessage(), Snackbar.LENGTH_SHORT ).show();
            }
        } );
    }

    private void uploadAvatar() {
        // Without a working file path there is nothing to send.
        if (StringUtils.isEmpty( mCurrentPhotoPath )) return;
        // file
        File myFile = new File( mCurrentPhotoPath );
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(
                MediaType.parse( MimeTypeMap.getSingleton().getMimeTypeFromExtension( "png" ) ),
                myFile
        );
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData( "image", myFile.getName(), requestFile );

        // Sends the file as a multipart part named image, under its own file name. The response
        // content is taken as the link of the stored image.
        ApiClient.getClient().create( ImageHub.class ).uploadOne( sAccessToken, body ).enqueue( new Callback<FdResponse<String>>() {
            @Override
            public void onResponse(Call<FdResponse<String>> call, Response<FdResponse<String>> response) {
                if (response.code() == 200) {
                    if (!response.body().getStatus().equals( "OK" )) {
                        Snackbar.make( mEditAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_SHORT ).show();
                    } else {
                        String linkUrl = response.body().getContent();
                        // A grown copy is built because a Java array cannot grow in place. With
                        // two links already present, the new one becomes index 2, and the list
                        // scrolls to it.
                        if (_shop.getImages() != null) {
                            List<String> array = new ArrayList<String>( Arrays.asList( _shop.getImages() ) );
                            array.add( linkUrl );
                            String[] newImagesArray = new String[array.size()];
                            _shop.setImages( array.toArray( newImagesArray ) );
                        } else {
                            String[] arrayLinks = new String[]{linkUrl};
                            _shop.setImages( arrayLinks );
                        }
                        displayImagesList();
                        // Scrolls to the newly added last item so the user sees the upload land.
                        if (_shop.getImages().length > 0)
                            mRecyclerImage.smoothScrollToPosition( _shop.getImages().length - 1 );
                    }
                } else {
                    Snackbar.make( mEditAddress, "HttpCode " + response.code(), Snackbar.LENGTH_SHORT ).show();
                    Log.e( Static.APP_TAG, "Http ErrorCode:" + response.code() );
                }
                //Clean temp file
                CaptureUtils.deleteFile( mCurrentPhotoPath );
            }

            @Override
            public void onFailure(Call<FdResponse<String>> call, Throwable t) {
                // The working file is deleted on network failure as well as after any response, so
                // a retry needs a new capture or pick.
                Snackbar.make( mEditAddress, "Upload file failed", Snackbar.LENGTH_SHORT ).show();
                //Clean temp file
                CaptureUtils.deleteFile( mCurrentPhotoPath );
            }
        } );
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The connection is only logged. The location button uses the client later for its
        // last-location lookup.
        Log.e( Static.APP_TAG, "Google Api connected" );
    }

    /**
     * Suspension and connection failure take no action here.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
