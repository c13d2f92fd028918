/*
 * Lets the signed-in user change their full name and avatar, saves both to the server, and closes
 * the screen on success. A photo comes either from the camera, which writes to a file created
 * beforehand, or from the gallery, which is copied to a file. Both routes go through
 * onActivityResult into getBitmapWithScaled. That method center-crops the image to the avatar
 * size, shows it and overwrites the file with the crop. On save, a chosen photo is first uploaded
 * by uploadAvatar, and the returned server path goes into the user record before the edit call;
 * otherwise the edit call carries the name alone. onResume fills the user id, token and name from
 * shared preferences and fetches the current avatar.
 */
package findu.mk.findu;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.User;
import findu.mk.findu.services.ImageHub;
import findu.mk.findu.services.UserAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.CaptureUtils;
import findu.mk.findu.utils.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditUserActivity extends AppCompatActivity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Activity result codes: the camera is launched with REQUEST_TAKE_PHOTO and the gallery with
     * REQUEST_PICK_IMAGE_GALLERY, and onActivityResult tells them apart by these values.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_IMAGE_GALLERY = 2;
    /**
     * Permission request codes arrive in onRequestPermissionsResult, not onActivityResult, so
     * sharing values with the result codes above causes no clash.
     */
    private static final int PERMISSIONS_ACCESS_CAMERA = 1;
    private static final int PERMISSIONS_ACCESS_EXTERNAL_STORAGE = 2;
    /**
     * Bundle key under which mCapturePhotoPath survives the activity being recreated.
     */
    private static final String STATE_CAPTURE_PHOTO_PATH = "capture_photo_path";
    private ImageButton mBtnBack;
    private AutoCompleteTextView mEditFullname;
    private ImageView mImageAvatar;
    private ImageButton mButtonCapture;
    private CardView mCardSaveInfo;
    /**
     * Path of the photo the save button will upload. It is set only after a successful camera
     * result or gallery copy, and set to null when the gallery copy fails.
     */
    private String mCurrentPhotoPath;
    /**
     * File the camera was told to write to. It becomes mCurrentPhotoPath only on RESULT_OK, so a
     * cancelled capture keeps the previous choice.
     */
    private String mCapturePhotoPath;
    /**
     * Built anew on each valid save click and read again in uploadAvatar's callback, where the
     * uploaded avatar path is added before the edit call.
     */
    private User _userToSave;
    /**
     * Starts empty, so the first onResume, which reloads when the id is shorter than 10
     * characters, always reads preferences and fetches the avatar.
     */
    private String sUserId = "";
    private String sCurFullname;
    private String sAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        // A screen recreated (e.g. on rotation) while the camera is open gets that camera's result.
        if (savedInstanceState != null) {
            mCapturePhotoPath = savedInstanceState.getString(STATE_CAPTURE_PHOTO_PATH);
        }
        mBtnBack = (ImageButton)findViewById(R.id.button_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mImageAvatar = (ImageView)findViewById(R.id.edituser_image_avatar);
        mButtonCapture = (ImageButton)findViewById(R.id.edituser_button_capture);
        mButtonCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.
                        checkSelfPermission(EditUserActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    // We have permission to access the camera
                    startAccessCameraIntent();
                }
                else {
                    // We do not have permission to access the camera.
                    // May we ask for it? Displays the Android system dialog that
                    // allows the user to grant or deny the permission.
                    ActivityCompat.requestPermissions(EditUserActivity.this, new String[]{Manifest.permission.CAMERA},
                            PERMISSIONS_ACCESS_CAMERA);
                }
            }
        });
        ImageButton _btnGalery = (ImageButton)findViewById(R.id.edituser_button_galery);
        _btnGalery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.
                        checkSelfPermission(EditUserActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // We have permission to read the external storage
                    startAccessGalleryIntent();
                }
                else {
                    // Same pattern as the camera button: after the user grants the permission,
                    // onRequestPermissionsResult calls startAccessGalleryIntent.
                    ActivityCompat.requestPermissions(EditUserActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSIONS_ACCESS_EXTERNAL_STORAGE);
                }
            }
        });

        mCardSaveInfo = (CardView)findViewById(R.id.card_save);
        mCardSaveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mEditFullname is assigned at the end of onCreate, after this listener is set,
                // but a click can only arrive once onCreate has returned.
                String strFullname = mEditFullname.getText().toString();
                // An empty name stops the save with an inline error; text made only of spaces is
                // not empty here and passes.
                if (TextUtils.isEmpty(strFullname)) {
                    mEditFullname.setError(getString(R.string.err_fullname_empty));
                    mEditFullname.requestFocus();
                }
                else {
                    _userToSave = new User();
                    _userToSave.setFullname(strFullname);
                    // A photo chosen on this visit is uploaded first, and uploadAvatar sends the
                    // edit itself once the server returns the stored image path; without one the
                    // edit carries only the name.
                    if (mCurrentPhotoPath != null && mCurrentPhotoPath.length() > 0)
                        uploadAvatar();
                    else {
                        UserAPI userAPI = ApiClient.getClient().create(UserAPI.class);
                        Call<FdResponse<User>> call = userAPI.putEdit(sAccessToken, sUserId, _userToSave);
                        call.enqueue(new Callback<FdResponse<User>>() {
                            @Override
                            public void onResponse(Call<FdResponse<User>> call, Response<FdResponse<User>> response) {
                                // Success stores the name the server returned, not the typed one,
                                // and closes the screen. A NOT_FOUND status shows nothing and
                                // keeps the screen open; other statuses show the status and
                                // message.
                                if (response.code() == 200) {
                                    if (response.body().getStatus().equals("OK")) {
                                        User savedUser = response.body().getContent();
                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString(Static.MY_FULLNAME, savedUser.getFullname());
                                        // commit writes synchronously, so the new name is stored
                                        // before finish returns to the previous screen.
                                        editor.commit();
                                        finish();
                                    }
                                    else if (!response.body().getStatus().equals("NOT_FOUND")) {
                                        Snackbar.make(mEditFullname, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                    // Any HTTP code other than 200 is shown and logged, and the
                                    // screen stays open so the user can retry.
                                    Snackbar.make(mEditFullname, "HttpCode:" + response.code(), Snackbar.LENGTH_LONG).show();
                                    Log.e(Static.APP_TAG, "HttpCode:" + response.code());
                                }
                            }

                            @Override
                            public void onFailure(Call<FdResponse<User>> call, Throwable t) {
                                Snackbar.make(mEditFullname, t.getMessage(), Snackbar.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });
        mEditFullname = (AutoCompleteTextView)findViewById(R.id.edittext_fullname);
    }
    /**
     * The photo file is created and its path stored in mCapturePhotoPath before the camera starts.
     * With EXTRA_OUTPUT the image is read back from that path, not from the result intent, and
     * only a RESULT_OK makes it the photo to upload. If the file cannot be created, the camera is
     * not launched and no message is shown.
     */
    private void startAccessCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = CaptureUtils.createImageFileName(this);
                mCapturePhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider turns the file into a content URI the camera app is allowed to
                // write to; the authority string must match a provider declared for this app.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        "findu.mk.findu",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }
    private void startAccessGalleryIntent() {
        Intent galeryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galeryIntent, REQUEST_PICK_IMAGE_GALLERY);
    }
    /**
     * Decodes mCurrentPhotoPath downsampled toward the avatar size and passes it through
     * CaptureUtils.rotateImageIfRequired. It then cuts out the centre AVARTAR_WIDTH by
     * AVARTAR_HEIGHT region, writes that crop back over the same file as PNG, and returns the
     * crop.
     */
    private Bitmap getBitmapWithScaled() {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/Static.AVARTAR_WIDTH(), photoH/Static.AVARTAR_WIDTH());

        // Decode the image file into a downsampled Bitmap
        bmOptions.inJustDecodeBounds = false;
        // scaleFactor divides both sides by the avatar width using integer division and takes the
        // smaller result. For a 3000x4000 photo and an avatar width of 200 that gives min(15, 20)
        // = 15. The decoder rounds inSampleSize down to a power of two, so it decodes at 1/8,
        // which is 375x500. A photo narrower than the avatar gives 0, which the decoder treats as
        // 1.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bm = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        try {
            // If rotation throws, the error is logged and the unrotated bitmap is kept.
            bm = CaptureUtils.rotateImageIfRequired(getApplicationContext(), bm, Uri.fromFile(new File(mCurrentPhotoPath)));
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.log(e.getMessage());
        } catch(Exception exf) {
            Crashlytics.log(exf.getMessage());
        }
        //Get center of original image
        int x = bm.getWidth() / 2;
        int y = bm.getHeight() / 2;

        // The offsets are the centre minus half the avatar size: a 375x500 bitmap with a 200x200
        // avatar gives a crop starting at (87, 150). createBitmap throws if the region reaches
        // past the bitmap's edges.
        Bitmap cropped = Bitmap.createBitmap(bm, x - (Static.AVARTAR_WIDTH() / 2), y - (Static.AVARTAR_HEIGHT() / 2), Static.AVARTAR_WIDTH(), Static.AVARTAR_HEIGHT());

        FileOutputStream out = null;
        try {
            // Overwrites the source file, so a later upload sends this cropped image. For a
            // gallery pick that is the app's copy of the picked image.
            out = new FileOutputStream(mCurrentPhotoPath);
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The returned crop is used only for the preview; the upload reads the rewritten file.
        return cropped;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAPTURE_PHOTO_PATH, mCapturePhotoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only while the stored user id is shorter than 10 characters. After a load with a
        // long enough id, later resumes keep the fields and any text the user has typed.
        if (sUserId == null || sUserId.length() < 10) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EditUserActivity.this);
            sUserId = prefs.getString(Static.MY_USERID, "");
            sCurFullname = prefs.getString(Static.MY_FULLNAME, "");
            sAccessToken = prefs.getString(Static.ACCESS_TOKEN, "");
            // Each run of this block replaces the name field with the saved name.
            mEditFullname.setText(sCurFullname);
            //Get avatar of this user
            UserAPI userAPI = ApiClient.getClient().create(UserAPI.class);
            Call<FdResponse<User>> call = userAPI.get(sAccessToken, sUserId);
            call.enqueue(new Callback<FdResponse<User>>() {
                @Override
                public void onResponse(Call<FdResponse<User>> call, Response<FdResponse<User>> response) {
                    if (response.code() == 200) {
                        if (response.body().getStatus().equals("OK")) {
                            User user = response.body().getContent();
                            if (user.getAvatar() != null) {
                                // The avatar value is appended to Static.SERVER_PATH to form the
                                // URL, and Picasso loads it into the preview in the background.
                                Picasso.get().load(Static.SERVER_PATH + user.getAvatar()).into(mImageAvatar);
                            }
                        }
                        else if (!response.body().getStatus().equals("NOT_FOUND")) {
                            Snackbar.make(mEditFullname, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Snackbar.make(mEditFullname, "HttpCode:" + response.code(), Snackbar.LENGTH_LONG).show();
                        Log.e(Static.APP_TAG, "HttpCode:" + response.code());
                    }
                }

                @Override
                public void onFailure(Call<FdResponse<User>> call, Throwable t) {
                    Snackbar.make(mEditFullname, t.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera result carries no image data. The picture is read from mCapturePhotoPath, set
        // before launch; a cancelled camera leaves the earlier photo, if any, to be uploaded.
        if (requestCode == REQUEST_TAKE_PHOTO
                        && resultCode == RESULT_OK) {
            //set the picture from the result
            mCurrentPhotoPath = mCapturePhotoPath;
            // getBitmapWithScaled reads mCurrentPhotoPath, so the assignment above must come
            // first.
            Bitmap scaledBitmap = getBitmapWithScaled();
            mImageAvatar.setImageBitmap(scaledBitmap);
        }
        else if (requestCode == REQUEST_PICK_IMAGE_GALLERY
                && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            try {
                // The content URI is turned into a file path, and that file copied, so the same
                // file-based decode and crop can run on the copy. Any exception leaves the preview
                // unchanged, shows a message and leaves no photo to upload.
                mCurrentPhotoPath = CaptureUtils.copyToImageFile(this, CaptureUtils.getRealPathFromURI(selectedImage, this));
                Bitmap scaledBitmap = getBitmapWithScaled();
                mImageAvatar.setImageBitmap(scaledBitmap);
            } catch(Exception e) {
                mCurrentPhotoPath = null;
                Snackbar.make(mEditFullname, "Error: " + e.getMessage(), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Uploads the file at mCurrentPhotoPath as multipart part "image". On an OK reply it puts the
     * returned path into _userToSave and sends the edit. The local file is deleted once the upload
     * reply or failure arrives, whatever the outcome.
     */
    private void uploadAvatar() {
        if (StringUtils.isEmpty(mCurrentPhotoPath))
            return;
        // create RequestBody instance from file
        File file = new File(mCurrentPhotoPath);
        //Get MimeType
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("png");
        // The type is looked up for the png extension because getBitmapWithScaled has rewritten
        // the file as PNG, whatever its original format.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse(mimeType), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("image", file.getName(), requestFile);

        ImageHub uploadService = ApiClient.getClient().create(ImageHub.class);
        Call<FdResponse<String>> call = uploadService.uploadOne(sAccessToken, body);
        call.enqueue(new Callback<FdResponse<String>>() {
            @Override
            public void onResponse(Call<FdResponse<String>> call, Response<FdResponse<String>> response) {
                // The upload counts only with HTTP 200 and status OK. Any other reply, including a
                // 200 with another status, shows the HTTP code and does not send the edit.
                if (response.code() == 200 && response.body().getStatus().equals("OK")) {
                    //Save image path
                    String strImagePath = response.body().getContent();
                    _userToSave.setAvatar(strImagePath);

                    UserAPI userAPI = ApiClient.getClient().create(UserAPI.class);
                    // Handled like the direct save in onCreate, except that a NOT_FOUND status is
                    // shown as well.
                    Call<FdResponse<User>> call2 = userAPI.putEdit(sAccessToken, sUserId, _userToSave);
                    call2.enqueue(new Callback<FdResponse<User>>() {
                        @Override
                        public void onResponse(Call<FdResponse<User>> call, Response<FdResponse<User>> response) {
                            if (response.code() == 200) {
                                if (response.body().getStatus().equals("OK")) {
                                    User savedUser = response.body().getContent();
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString(Static.MY_FULLNAME, savedUser.getFullname());
                                    editor.commit();
                                    finish();
                                }
                                else {
                                    Snackbar.make(mEditFullname, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Log.e(Static.APP_TAG, "HttpCode:" + response.code());
                                Snackbar.make(mEditFullname, "HttpCode:" + response.code(), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<FdResponse<User>> call, Throwable t) {
                            Snackbar.make(mEditFullname, t.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
                else {
                    Log.e(Static.APP_TAG, "HttpCode:" + response.code());
                    Snackbar.make(mEditFullname, "HttpCode:" + response.code(), Snackbar.LENGTH_LONG).show();
                }
                //After upload, delete the file in the phone
                CaptureUtils.deleteFile(mCurrentPhotoPath);
            }

            @Override
            public void onFailure(Call<FdResponse<String>> call, Throwable t) {
                Snackbar.make(mEditFullname, "Upload file failed " + t.getMessage(), Snackbar.LENGTH_LONG).show();
                CaptureUtils.deleteFile(mCurrentPhotoPath);
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int grantResults[]) {
        // Each request asks for a single permission, so only grantResults[0] is checked. A grant
        // goes straight on to the camera or gallery, and a denial shows a short toast.
        switch (requestCode) {
            case PERMISSIONS_ACCESS_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAccessCameraIntent();
                } else {
                    // permission denied
                    Toast.makeText(this, "Need your camera access!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case PERMISSIONS_ACCESS_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAccessGalleryIntent();
                } else {
                    // permission denied
                    Toast.makeText(this, "Need your external storage access!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
