/*
 * Creates a new shop item or edits an existing one: its name, price, info text and list of images.
 * onCreate reads the item id, shop id and create flag from the intent and the access token from
 * default shared preferences. onResume then starts either a blank item or a fetch that fills the
 * fields and image list. Each camera or gallery photo is written to the file at mCurrentPhotoPath,
 * downsampled and rotated there, uploaded, and the returned string is appended to _shopItem before
 * the file is deleted. Saving sends the whole item to create or update, and sendDeleteImageItem
 * sends an update without one image; _shopItem is the state all these paths read and replace.
 */
package findu.mk.findu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;

import findu.mk.findu.adapters.ImageItemWithDeleteAdapter;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.services.ImageHub;
import findu.mk.findu.services.ShopItemAPI;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditShopItemActivity extends AppCompatActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The camera
     * is launched with REQUEST_TAKE_PHOTO and the gallery with PICK_IMAGE_GALLERY, so those two
     * must stay different.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int PICK_IMAGE_GALLERY = 2;
    /**
     * Bundle key under which mCurrentPhotoPath is kept across recreation.
     */
    private static final String STATE_PHOTO_PATH = "photo_path";
    /**
     * sShopItemId is used by fetch and update, while sShopId is used only when creating an item in
     * that shop.
     */
    String sShopItemId;
    String sShopId;
    /**
     * Read from preferences in getInfoInPrefs and empty when the key is absent; every API call
     * passes sAccessToken.
     */
    String sAccessToken;
    String sUserId;

    /**
     * Null until onResume builds a blank item or a fetch succeeds. A fetch or image delete
     * replaces it with the server's copy, uploads append to its images, and saves write the field
     * text into it.
     */
    ShopItem _shopItem;
    /**
     * Rebuilt from scratch by every displayImages call.
     */
    ImageItemWithDeleteAdapter imageAdapter;

    ImageButton mBtnBack;
    AutoCompleteTextView mEditItemName;
    AutoCompleteTextView mEditItemPrice;
    AutoCompleteTextView mEditItemInfo;

    ImageButton mBtnGallery;
    ImageButton mBtnAddImage;
    RecyclerView mRecyclerImage;
    LinearLayout mLinearImages;
    HorizontalScrollView mScrollImages;
    ImageView mImageItem;
    CardView mCardSave;

    /**
     * Path of the single working image file. It is set before the camera starts or after a gallery
     * copy, read by scaling and upload, and deleted by the upload callbacks at whatever path it
     * holds when they run.
     */
    String mCurrentPhotoPath;
    /**
     * Overwritten in onCreate from the intent, where a missing flag means create mode.
     */
    Boolean isCreateNew = false;

    //
    // LIFE CYCLE METHOD
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shop_item);
        // A screen recreated (e.g. on rotation) while the camera is open gets that camera's result.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
        }
        sShopItemId = getIntent().getStringExtra(Static.SHOP_ITEM_ID);
        sShopId = getIntent().getStringExtra(Static.SHOP_ID);
        // The default of true means an intent without this extra opens a blank item rather than
        // fetching one.
        isCreateNew = getIntent().getBooleanExtra(Static.SHOP_ITEM_IS_CREATE, true);
        // Views are bound here so that the fetch started in onResume, and its callback, can write
        // into them. The token is read before onResume, which is the earliest point a request can
        // start.
        prepareView();
        getInfoInPrefs();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a camera result arriving after recreation would not know which file the
        // camera wrote.
        outState.putString(STATE_PHOTO_PATH, mCurrentPhotoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the camera or gallery keeps the loaded item and its appended images
        // instead of refetching. An item that failed to load stays null, so the fetch is retried
        // on each resume.
        if (_shopItem == null){
            if (isCreateNew) {
                // createNewItem writes into this object without a null check. That works because
                // onResume always runs before any click can reach it.
                _shopItem = new ShopItem("","","");
            } else {
                // Asynchronous: until it answers, _shopItem is null, so saving sends nothing and
                // uploads report failure.
                fetchItem();
            }
        }
    }

    private void getInfoInPrefs() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sUserId = sp.getString(Static.MY_USERID, "");
        sAccessToken = sp.getString(Static.ACCESS_TOKEN, "");
    }

    private void prepareView() {
        mBtnBack = (ImageButton) findViewById(R.id.editshopitem_button_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mEditItemName = (AutoCompleteTextView) findViewById(R.id.editshopitem_name);
        mEditItemPrice = (AutoCompleteTextView) findViewById(R.id.editshopitem_price);
        mEditItemInfo = (AutoCompleteTextView) findViewById(R.id.editshopitem_info);

        mImageItem = (ImageView) findViewById(R.id.editshopitem_image);
        // The single preview and the horizontal strip below stay hidden, and images are shown only
        // through the recycler.
        mImageItem.setVisibility(View.GONE);

        mRecyclerImage = (RecyclerView) findViewById(R.id.editshopitem_recycleImage);
        mScrollImages = (HorizontalScrollView) findViewById(R.id.editshopitem_scroll_images);
        mLinearImages = (LinearLayout) findViewById(R.id.editshopitem_hlinear_images);

        mScrollImages.setVisibility(View.GONE);
        mLinearImages.setVisibility(View.GONE);

        mBtnAddImage = (ImageButton) findViewById(R.id.editshopitem_button_capture);
        mBtnAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no app able to take pictures, the tap does nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        // The file is created and its path stored before launch, because the
                        // camera writes into this file rather than returning the image.
                        photoFile = CaptureUtils.createImageFileName(getApplicationContext());
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        Snackbar.make(mEditItemInfo, "Error: " + ex.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                    if (photoFile != null) {
                        // getUriForFile throws if no FileProvider with this authority is
                        // configured. The resulting content URI lets the camera app write into the
                        // app's file.
                        Uri photoUri = FileProvider.getUriForFile(getApplicationContext(), "findu.mk.findu", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                    }
                }

            }
        });
        mBtnGallery = (ImageButton) findViewById(R.id.editshopitem_button_gallery);
        mBtnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The chosen image's URI comes back in the result intent and is handled in
                // onActivityResult.
                startActivityForResult(pickPhoto , PICK_IMAGE_GALLERY);
            }
        });
        mCardSave = (CardView) findViewById(R.id.editshopitem_card_save);
        mCardSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode fixed in onCreate picks between POST to the shop and update of the
                // existing item.
                if (isCreateNew){
                    createNewItem();
                }else {
                    sendUpdateShopItem();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo is already at mCurrentPhotoPath through EXTRA_OUTPUT, so the result intent is
        // not read. Cancelled captures skip both scaling and upload.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // Rotate picture if required
            getBitmapWithScaled();
            // The return value of scaling is ignored, because upload reads the file from disk; an
            // undecodable file is uploaded unchanged.
            uploadItemImages();
        }
        if (requestCode == PICK_IMAGE_GALLERY && resultCode == RESULT_OK) {
            // Unlike the camera path, the image location comes from the returned intent. The
            // picked file is copied first, so scaling, upload and clean-up leave the user's own
            // file alone. Any failure in lookup, copy, scaling or upload is printed and shown.
            Uri imageUri = data.getData();
            try {
                // getRealPathFromURI turns the content URI into a filesystem path, and the copy's
                // path becomes the working file.
                mCurrentPhotoPath = CaptureUtils.copyToImageFile(getApplicationContext(), getRealPathFromURI(imageUri));
                getBitmapWithScaled();
                uploadItemImages();
            }catch (Exception e){
                e.printStackTrace();
                Snackbar.make(mEditItemInfo, "Error: " + e.getMessage(), Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Reads the DATA column of the first row for the given URI, using managedQuery so the activity
     * manages the cursor. With no cursor, no such column or no row, the lookup throws, and the
     * caller's catch shows the error.
     */
    public String getRealPathFromURI(Uri contentUri)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    //
    // Bitmap
    //
    private Bitmap getBitmapWithScaled() {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first decode reads only outWidth and outHeight and
        // allocates no pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / Static.SHOP_ITEM_IMAGE_SIZE(), photoH / Static.SHOP_ITEM_IMAGE_SIZE());
        // Decode the image file into a Bitmap of the reduced size
        bmOptions.inJustDecodeBounds = false;
        // The sample size is the smaller of the two integer ratios to the target size. For
        // example, a 4000x3000 photo with a target of 1000 gives min(4, 3) = 3. The decoder rounds
        // that down to a power of two, 2, giving 2000x1500, and treats values below 1 as 1.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // Second, real decode at the reduced size; it yields null when the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        try{
            // If rotation throws, the exception is logged to Crashlytics and the unrotated, scaled
            // bitmap is kept.
            bitmap = CaptureUtils.rotateImageIfRequired(getApplicationContext(), bitmap, Uri.fromFile(new File(mCurrentPhotoPath)));
        }catch(IOException ie){
            ie.printStackTrace();
            Crashlytics.log(ie.getMessage());
        }catch (Exception e){
            Crashlytics.log(e.getMessage());
        }
        // A file that cannot be decoded is left as it is.
        if (bitmap == null) return null;
        // Overwrite the source file with the scaled, rotated bitmap
        FileOutputStream out = null;
        try {
            // The file is overwritten in place as PNG, which matches the image/png type that
            // uploadItemImages declares.
            out = new FileOutputStream(mCurrentPhotoPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is null here when opening the file failed.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    //
    // SHOP ITEM METHOD
    //

    private void fetchItem() {
        // Fetches the item by sShopItemId with the stored token.
        ApiClient.getClient().create(ShopItemAPI.class)
                .get(sAccessToken, sShopItemId)
                .enqueue(new Callback<FdResponse<ShopItem>>() {
                    @Override
                    public void onResponse(Call<FdResponse<ShopItem>> call, Response<FdResponse<ShopItem>> response) {
                        // Only an HTTP 200 with status "OK" replaces _shopItem; any other answer
                        // leaves it as it was and shows why.
                        if (response.code() == 200) {
                            if (response.body().getStatus().equals("OK")) {
                                _shopItem = response.body().getContent();
                            } else {
                                Snackbar.make(mEditItemName, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                            }
                        }else {
                            Snackbar.make(mEditItemName, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                        }
                        // Runs after every HTTP answer and does nothing while _shopItem is still
                        // null. A connection failure skips it, leaving the fields empty.
                        displayShopItemInfo();
                    }

                    @Override
                    public void onFailure(Call<FdResponse<ShopItem>> call, Throwable t) {
                        Snackbar.make(mEditItemName, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Builds a separate item holding only the current id and the image array without img_url, so
     * the update request carries just those two values. This needs _shopItem to be loaded.
     */
    public void sendDeleteImageItem(String img_url){
        ShopItem item = new ShopItem();
        item.setId(_shopItem.getId());
        item.setImages(Utils.removeElementFromStringArray(_shopItem.getImages(), img_url));
        ApiClient.getClient().create(ShopItemAPI.class)
                .update(sAccessToken, item.getId(), item)
                .enqueue(new Callback<FdResponse<ShopItem>>() {
                    @Override
                    public void onResponse(Call<FdResponse<ShopItem>> call, Response<FdResponse<ShopItem>> response) {
                        if (response.code() == 200) {
                            if (response.body().getStatus().equals("OK")) {
                                Snackbar.make(mEditItemName, getResources().getString(R.string.delete_completed), Snackbar.LENGTH_SHORT).show();
                                // The server's copy replaces the local item, and redrawing then
                                // resets all three text fields to its values, overwriting unsaved
                                // edits.
                                _shopItem = response.body().getContent();
                                displayShopItemInfo();
                            } else {
                                Snackbar.make(mEditItemName, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                            }
                        }else {
                            Snackbar.make(mEditItemName, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<FdResponse<ShopItem>> call, Throwable t) {
                        Snackbar.make(mEditItemName, "Error: "+ t.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Copies the item's text into the fields, with null values shown as empty text, then refreshes
     * the image list.
     */
    private void displayShopItemInfo(){
        if (_shopItem != null){
            if (_shopItem.getName() != null){
                mEditItemName.setText(_shopItem.getName());
            }else {
                mEditItemName.setText("");
            }
            if (_shopItem.getInfo() != null){
                mEditItemInfo.setText(_shopItem.getInfo());
            }else {
                mEditItemInfo.setText("");
            }
            if (_shopItem.getPrice() != null){
                mEditItemPrice.setText(_shopItem.getPrice());
            }else {
                mEditItemPrice.setText("");
            }
            displayImages();
        }
    }

    private void displayImages(){
        // A null or empty image array hides the recycler entirely.
        if (_shopItem.getImages() != null && _shopItem.getImages().length > 0) {
            mRecyclerImage.setVisibility(View.VISIBLE);
            // The adapter gets a resizable copy of the array, so changes in its list never touch
            // _shopItem's array.
            imageAdapter = new ImageItemWithDeleteAdapter(EditShopItemActivity.this, new ArrayList<String>(Arrays.asList(_shopItem.getImages())), true);
            mRecyclerImage.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();
        }else {
            mRecyclerImage.setVisibility(View.GONE);
        }
    }
    /**
     * Field text is copied into _shopItem only after all three pass validation, then the whole
     * item is sent to update under sShopItemId. Nothing is sent while the item has not been
     * fetched (the fetch has shown why).
     */
    private void sendUpdateShopItem() {
        // Validation runs first, so field errors appear even while the item is not loaded.
        if (verifyFieldInfo() && _shopItem != null) {
            _shopItem.setName(mEditItemName.getText().toString());
            _shopItem.setInfo(mEditItemInfo.getText().toString());
            _shopItem.setPrice(mEditItemPrice.getText().toString());
            ApiClient.getClient().create(ShopItemAPI.class)
                    .update(sAccessToken, sShopItemId , _shopItem)
                    .enqueue(new Callback<FdResponse<ShopItem>>() {
                        @Override
                        public void onResponse(Call<FdResponse<ShopItem>> call, Response<FdResponse<ShopItem>> response) {
                            if (response.code() == 200) {
                                // Only an "OK" status closes the screen; a refusal keeps the
                                // edits and shows the server's message.
                                if (response.body().getStatus().equals("OK")) {
                                    // A fixed success message, after which the screen closes.
                                    Snackbar.make(mEditItemInfo, "Lưu thành công", Snackbar.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Snackbar.make(mEditItemInfo, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            }else {
                                Snackbar.make(mEditItemInfo, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<FdResponse<ShopItem>> call, Throwable t) {
                            Snackbar.make(mEditItemInfo, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
                        }
                    });
        }
    }
    /**
     * Sends the blank item built in onResume, filled from the fields and carrying any uploaded
     * images, as a new item in shop sShopId. As with update, only an "OK" status closes the
     * screen.
     */
    private void createNewItem() {
        if (verifyFieldInfo()) {
            _shopItem.setName(mEditItemName.getText().toString());
            _shopItem.setInfo(mEditItemInfo.getText().toString());
            _shopItem.setPrice(mEditItemPrice.getText().toString());
            // The create call is keyed by the shop id, not an item id, since the new item has none
            // yet.
            ApiClient.getClient().create(ShopItemAPI.class)
                    .create(sAccessToken, sShopId , _shopItem)
                    .enqueue(new Callback<FdResponse<ShopItem>>() {
                        @Override
                        public void onResponse(Call<FdResponse<ShopItem>> call, Response<FdResponse<ShopItem>> response) {
                            if (response.code() == 200) {
                                if (response.body().getStatus().equals("OK")) {
                                    Snackbar.make(mEditItemInfo, "Lưu thành công", Snackbar.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Snackbar.make(mEditItemInfo, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            }else {
                                Snackbar.make(mEditItemInfo, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<FdResponse<ShopItem>> call, Throwable t) {
                            Snackbar.make(mEditItemInfo, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
                        }
                    });
        }
    }
    /**
     * Checks name, then price, then info, and stops at the first empty field, so at most one error
     * and focus change appear per tap. Text made only of spaces has length above zero and passes.
     */
    private boolean verifyFieldInfo(){
        if (mEditItemName.length() <= 0 ){
            mEditItemName.setError(getString(R.string.error_field_required));
            mEditItemName.requestFocus();
            return false;
        }
        if (mEditItemPrice.length() <=0){
            mEditItemPrice.setError(getString(R.string.error_field_required));
            mEditItemPrice.requestFocus();
            return false;
        }
        if (mEditItemInfo.length() <= 0){
            mEditItemInfo.setError(getString(R.string.error_field_required));
            mEditItemInfo.requestFocus();
            return false;
        }
        return true;
    }

    private void uploadItemImages(){
        File file  = new File(mCurrentPhotoPath);
        // The multipart part is named "image", uses the file's own name and is typed as PNG, since
        // the file was rewritten as PNG by scaling.
        RequestBody requestFile = RequestBody.create(MediaType.parse(MimeTypeMap.getSingleton().getMimeTypeFromExtension("png")), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        ApiClient.getClient()
                .create(ImageHub.class)
                .uploadOne(sAccessToken, body).enqueue(new Callback<FdResponse<String>>() {
            @Override
            public void onResponse(Call<FdResponse<String>> call, Response<FdResponse<String>> response) {
                // On a 200 the item is checked before the server status, so a missing item is
                // reported as an upload failure even when the server accepted the file.
                if (response.code() == 200){
                    if (_shopItem == null) {
                        // Edit mode whose item has not arrived, or failed to: there is no item
                        // for the image to join.
                        Snackbar.make(mEditItemInfo, "Upload file failed", Snackbar.LENGTH_LONG).show();
                    } else if (response.body().getStatus().equals("OK")) {
                        // The server's content string is the image reference stored in the item's
                        // image array.
                        String img = response.body().getContent();
                        if (_shopItem.getImages() != null) {
                            // Arrays.asList gives a fixed-size view, so it is copied into an
                            // ArrayList before adding. For example, ["a","b"] plus "c" gives
                            // ["a","b","c"].
                            List<String> list = Arrays.asList(_shopItem.getImages());
                            ArrayList<String> new_list = new ArrayList<String>(list);
                            new_list.add(img);
                            String[] new_array = new String[new_list.size()];
                            _shopItem.setImages(new_list.toArray(new_array));
                        }else {
                            String[] new_array = {img};
                            _shopItem.setImages(new_array);
                        }
                        // Only the image list is refreshed; text being typed in the fields is left
                        // untouched.
                        displayImages();
                    } else {
                        Snackbar.make(mEditItemInfo, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else{
                    Snackbar.make(mEditItemInfo, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                    Log.e(Static.APP_TAG, "Http ErrorCode:" + response.code());
                }
                // The working file is deleted after any HTTP answer, success or not, so each photo
                // is uploaded at most once.
                CaptureUtils.deleteFile(mCurrentPhotoPath);
            }

            @Override
            public void onFailure(Call<FdResponse<String>> call, Throwable t) {
                Snackbar.make(mEditItemInfo, "Upload file failed", Snackbar.LENGTH_LONG).show();
                // A connection failure also deletes the working file, so the user must take or
                // pick the photo again.
                CaptureUtils.deleteFile(mCurrentPhotoPath);
            }
        });
    }

}
