/*
 * Lets a user photograph a printed list, crop it, read its text with Firebase's cloud document
 * text detector, turn each detected line into a name/price row, and save the checked rows to a
 * shop through a REST call. Control passes through activity results: the camera writes a file,
 * getBitmapWithScaled shrinks, rotates and rewrites it, the cropper returns a URI, and that bitmap
 * is both uploaded and sent to recognition. processCloudResponse keeps confident paragraphs,
 * orders their terms into visual lines and appends rows to _items, which the adapter shows and
 * addNewItems reads. mCurrentPhotoPath is the shared path that each step reads or replaces.
 */
package findu.mk.findu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.cloud.FirebaseVisionCloudDetectorOptions;
import com.google.firebase.ml.vision.cloud.text.FirebaseVisionCloudDocumentTextDetector;
import com.google.firebase.ml.vision.cloud.text.FirebaseVisionCloudText;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.theartofdev.edmodo.cropper.CropImage;

import findu.mk.findu.adapters.ImageItemAdapter;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.ImageShopItem;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.models.TermItem;
import findu.mk.findu.models.TermLine;
import findu.mk.findu.services.ImageHub;
import findu.mk.findu.services.ShopItemAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.CaptureUtils;
import findu.mk.findu.utils.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MenuActivity extends AppCompatActivity{
    /**
     * Request codes passed to startActivityForResult, which onActivityResult uses to tell results
     * apart; the cropper library's results come back under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE instead.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0x1;
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int CROP_PIC = 2;
    /**
     * Bundle key under which mCurrentPhotoPath survives recreation of the activity.
     */
    private static final String STATE_PHOTO_PATH = "menu_photo_path";
    /**
     * File the pipeline is working on: the camera's output file after launchCamera, then the
     * rotated PNG copy once getBitmapWithScaled has written it; both recognition callbacks delete
     * whatever file it names when they run.
     */
    private String mCurrentPhotoPath;
    // Region - Components
    PhotoView mImage;
    ImageButton mBtnBack;
    TextView mTextViewTitle;
    ImageButton mBtnCapture;
    Button mBtnSave;
    ProgressBar mProgressView;
    TextView mTextViewContentSelected;
    TextView mTextViewContentCloud;
    RecyclerView mRecyclerItem;
    // End Region - Components

    private String sAccessToken;
    /**
     * Token and user id are read from default SharedPreferences by getSavedSetting and are empty
     * strings when absent; sShopId comes from the launching intent's extra and may be null. Token
     * and shop id go with every upload and save request.
     */
    private String sUserId;
    private String sShopId;

    /**
     * _items is handed to the adapter and filled by processCloudResponse, which then calls
     * notifyDataSetChanged; addNewItems reads the same list's checked rows.
     */
    ImageItemAdapter _adapter;
    List<ImageShopItem> _items;
    /**
     * Rebuilt on every recognition result; holds the confident terms before they are sorted and
     * grouped into lines.
     */
    List<TermItem> termList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        //get shop_id
        sShopId = getIntent().getStringExtra(Static.SHOP_ID);
        getViewComponents();
        setViewAction();
        getSavedSetting();
        // The camera opens as soon as the screen is created, so views, listeners and saved
        // credentials must already be set up above. A screen recreated (e.g. on rotation) while
        // the camera is open does not open another one; it waits for that camera's photo.
        if (savedInstanceState == null) {
            launchCamera();
        } else {
            mCurrentPhotoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera's or the crop's result may reach a recreated screen, which needs this path.
        outState.putString(STATE_PHOTO_PATH, mCurrentPhotoPath);
    }

    /**
     * Binds the layout's views; must run before setViewAction, which attaches listeners to them.
     */
    private void getViewComponents() {
        mBtnBack = findViewById(R.id.menu_button_back);
        mTextViewTitle = findViewById(R.id.menu_textView_title);
        mBtnCapture = findViewById(R.id.menu_button_capture);
        mBtnSave = findViewById(R.id.menu_button_save);
        mProgressView = findViewById(R.id.menu_progress);
        mImage = findViewById(R.id.menu_image);
        mRecyclerItem = findViewById(R.id.menu_recycler_item);
        mTextViewContentSelected = findViewById(R.id.menu_textview_content_selected);
        mTextViewContentCloud = findViewById(R.id.menu_textview_content_cloud);
    }

    /**
     * Wires the buttons and creates _items with its adapter. The capture button restarts the whole
     * photo flow, and the save button sends the checked rows.
     */
    private void setViewAction() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuActivity.this.finish();
            }
        });

        mBtnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCamera();
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuActivity.this.addNewItems();
            }
        });

        // Rows stack vertically; fixed size tells the RecyclerView its own size does not change
        // with its content.
        mRecyclerItem.setHasFixedSize(true);
        mRecyclerItem.setLayoutManager(new LinearLayoutManager(this));
        _items = new ArrayList<ImageShopItem>();
        _adapter = new ImageItemAdapter(_items, this);
        mRecyclerItem.setAdapter(_adapter);
        _adapter.notifyDataSetChanged();
    }

    private void getSavedSetting() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sUserId = prefs.getString(Static.MY_USERID, "");
        sAccessToken = prefs.getString(Static.ACCESS_TOKEN, "");
    }
    /**
     * Starts a camera app only when one can handle ACTION_IMAGE_CAPTURE; otherwise nothing
     * happens. The photo is written to a new file from CaptureUtils rather than returned as a
     * thumbnail, and its path is kept in mCurrentPhotoPath for onActivityResult. If the file
     * cannot be created, the camera is not opened.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = CaptureUtils.createImageFileName(getApplicationContext());
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string has to match the one declared for the FileProvider, or
                // getUriForFile throws; the camera app receives a content URI rather than a raw
                // file path.
                Uri photoURI = FileProvider
                        .getUriForFile(getApplicationContext(),
                                "findu.mk.findu",
                                photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Drives the capture pipeline by request code. A camera result rescales and rotates the photo
     * and opens the cropper; the cropper's result is decoded from its URI, shown, uploaded and
     * sent to recognition. The CROP_PIC branch handles the platform crop started by performCrop,
     * whose bitmap comes back in the extras under "data". Results that are not RESULT_OK cause no
     * action here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap thumbnail;
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // Must run before performLibCrop: it replaces mCurrentPhotoPath with the rotated,
            // downscaled copy, and that path is what the cropper opens.
            thumbnail = getBitmapWithScaled();
            performLibCrop();
        }
        else if (requestCode == CROP_PIC && resultCode == RESULT_OK) {

            Bundle extras = data.getExtras();
            thumbnail = extras.getParcelable("data");
            mImage.setImageBitmap(thumbnail);
            firebaseMLRegcognize(thumbnail);

        }
        //Lib crop
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult resultL = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                Uri resultUri = resultL.getUri();

                try {
                    // Decoded at full size from the cropper's output URI; a read failure is
                    // reported in a snackbar and skips both upload and recognition.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    mImage.setImageBitmap(bitmap);
                    //Upload image
                    uploadImage(bitmap, sShopId);
                    firebaseMLRegcognize(bitmap);
                } catch (IOException e) {
                    Snackbar.make(mImage, "Error: " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = resultL.getError();
            }
        }
    }
    /**
     * Opens the image-cropper library on the file at mCurrentPhotoPath; passing this activity
     * makes the result return to onActivityResult under CropImage's request code.
     */
    private void performLibCrop() {
        CropImage.activity(Uri.fromFile(new File(mCurrentPhotoPath)))
                .start(this);
    }
    /**
     * Decodes the photo at mCurrentPhotoPath at reduced resolution, corrects its rotation, writes
     * it as a PNG to an internal path and points mCurrentPhotoPath there. The first decode, with
     * inJustDecodeBounds, only fills in the dimensions without allocating pixels.
     */
    private Bitmap getBitmapWithScaled() {

        Bitmap pic = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // The factor is the smaller of the two ratios to Static.TEXT_RECOGNIZE_SIZE(). For a photo
        // 4 times that size wide and 3 times tall it is 3.0; the decoder rounds inSampleSize down
        // to a power of two and so keeps every second pixel. A photo smaller than that size gives
        // a factor below 1, which truncates to 0 and decodes at full size.
        float scaleFactor = Math.min((float) photoW
                        / Static.TEXT_RECOGNIZE_SIZE(),
                (float) photoH / Static.TEXT_RECOGNIZE_SIZE());

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = (int) scaleFactor;
        bmOptions.inPurgeable = true;
        pic = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        //<-- Fix rotate image
        try {
            // Rotation is done by CaptureUtils from the camera file's URI; if it throws, the
            // unrotated bitmap is kept.
            pic = CaptureUtils.rotateImageIfRequired(getApplicationContext(), pic, Uri.fromFile(new File(mCurrentPhotoPath)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            // mCurrentPhotoPath switches to the PNG copy only after compress is called; if the
            // path or stream cannot be created, it keeps naming the camera file.
            String libPath = CaptureUtils.createInternalImgPath(getApplicationContext());
            fos = new FileOutputStream(libPath);
            pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
            mCurrentPhotoPath = libPath;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(Static.APP_TAG, "Width:" + pic.getWidth() + "  -  height:"+ pic.getHeight());

        return pic;
    }
    /**
     * Sends the bitmap to the Firebase cloud document text detector, configured for the latest
     * model and at most 100 results. The progress spinner shows until one of the two callbacks
     * runs; on success the result goes to processCloudResponse, and on failure the error message
     * appears in a snackbar.
     */
    private void firebaseMLRegcognize(Bitmap bitmap) {
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);

        FirebaseVision.getInstance()
                .getVisionTextDetector();

        FirebaseVisionCloudDetectorOptions options = new FirebaseVisionCloudDetectorOptions.Builder()
                    .setModelType(FirebaseVisionCloudDetectorOptions.LATEST_MODEL)
                    .setMaxResults(100)
                    .build();

        FirebaseVisionCloudDocumentTextDetector textDetector = FirebaseVision.getInstance().getVisionCloudDocumentTextDetector(options);
        showProgress(true);
        textDetector.detectInImage(image).addOnSuccessListener(new OnSuccessListener<FirebaseVisionCloudText>() {
            @Override
            public void onSuccess(FirebaseVisionCloudText firebaseVisionCloudText) {
                showProgress(false);
                processCloudResponse(firebaseVisionCloudText);
                // Deletes the file at the path mCurrentPhotoPath holds when the callback runs, not
                // the one it held when the request started.
                CaptureUtils.deleteFile(MenuActivity.this.mCurrentPhotoPath);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                MenuActivity.this.showProgress(false);
                Snackbar.make(MenuActivity.this.mTextViewContentCloud,
                        "Vision Cloud:" + e.getMessage(),
                        Snackbar.LENGTH_LONG).show();
                CaptureUtils.deleteFile(MenuActivity.this.mCurrentPhotoPath);
            }
        });
    }

    /**
     * Walks pages, blocks, paragraphs, words and symbols. Every symbol goes into resultText, a
     * dump headed by block and paragraph confidences shown in mTextViewContentCloud. Only
     * paragraphs whose confidence exceeds Static.TEXT_CONFIDENCE feed termItem, which collects
     * characters and records the rectangles of its first and last characters before a line-end
     * break moves it into termList.
     */
    private void processCloudResponse(FirebaseVisionCloudText firebaseVisionCloudText) {
        String resultText = "";
        termList = new ArrayList<TermItem>();
        if (firebaseVisionCloudText != null &&
                firebaseVisionCloudText.getPages() != null) {
            for (FirebaseVisionCloudText.Page p : firebaseVisionCloudText.getPages()) {
                p.getTextProperty().getDetectedLanguages();
                for (FirebaseVisionCloudText.Block bl : p.getBlocks()) {
                    resultText = resultText + "[-------- Block " +
                            bl.getConfidence() +
                            "--------]\r\n\r\n";
                    bl.getBoundingBox();
                    bl.getConfidence();
                    for (FirebaseVisionCloudText.Paragraph para : bl.getParagraphs()) {
                        resultText += "[para " + para.getConfidence() + "] \r\n";
                        String _resultText = "";
                        //Grouping
                        TermItem termItem = new TermItem();
                        float conf = para.getConfidence();
                        termItem.setConfidence(conf);
                        for (FirebaseVisionCloudText.Word wo : para.getWords()) {
                            for (FirebaseVisionCloudText.Symbol sy : wo.getSymbols()) {
                                _resultText += sy.getText();
                                if (conf > Static.TEXT_CONFIDENCE) {
                                    // The first symbol of an empty term supplies its
                                    // first-character rectangle. Example: symbols C, a, f, e with
                                    // a SPACE break after e, then 2, 0 with a LINE_BREAK after 0,
                                    // give the term "Cafe 20", first rectangle from C and last
                                    // from 0.
                                    if (termItem.getContent().length() <= 0) {
                                        termItem.setFirstCharRect(sy.getBoundingBox());
                                    }
                                    termItem.setContent(termItem.getContent() + sy.getText());
                                }
                                if (sy.getTextProperty() != null &&
                                        sy.getTextProperty().getDetectedBreak() != null) {
                                    // LINE_BREAK and EOL_SURE_SPACE both close the current term,
                                    // recording its last rectangle. SPACE only adds a space. A term
                                    // with no closing break at the end of a paragraph is never
                                    // added to termList.
                                    if (sy.getTextProperty().getDetectedBreak().getDetectedBreakType() ==
                                            FirebaseVisionCloudText.DetectedBreak.LINE_BREAK) {
                                        _resultText += "\r\n";
                                        if (conf > Static.TEXT_CONFIDENCE) {
                                            termItem.setLastCharRect(sy.getBoundingBox());
                                            termList.add(termItem);
                                            termItem = new TermItem();
                                        }

                                    }
                                    if (sy.getTextProperty().getDetectedBreak().getDetectedBreakType() ==
                                            FirebaseVisionCloudText.DetectedBreak.EOL_SURE_SPACE) {
                                        _resultText += "\r\n";
                                        if (conf > Static.TEXT_CONFIDENCE) {
                                            termItem.setLastCharRect(sy.getBoundingBox());
                                            termList.add(termItem);
                                            termItem = new TermItem();
                                        }
                                    }
                                    if (sy.getTextProperty().getDetectedBreak().getDetectedBreakType() ==
                                            FirebaseVisionCloudText.DetectedBreak.SPACE) {
                                        _resultText += " ";
                                        if (conf > Static.TEXT_CONFIDENCE) {
                                            termItem.setContent(termItem.getContent() + " ");
                                        }
                                    }

                                }
                            }
                        }
                        resultText += _resultText + "\r\n";
                    }
                }
            }
        }
        mTextViewContentCloud.setText(resultText);




        //Process termlist
        String resultTermlist = "";
        // Terms arrive in reading order; they are reordered by top edge, then runs with close tops
        // become TermLines whose terms are sorted left to right.
        termList = sortTermItemVertical(termList);
        List<TermLine> groupedLine = groupTermByLine(termList);
        // Each line becomes one row. When the leading terms give a non-empty name, each followed
        // by a space, the last term is the price; otherwise the last term alone is the name.
        // Example: terms Iced, Tea, 25 give name "Iced Tea ", price "25", and the text line
        // "Iced.....Tea.....25".
        for (TermLine line: groupedLine) {

            ImageShopItem imageShopItem = new ImageShopItem();
            //Check line is <key, val> or <val> only
            List<TermItem> items = line.getTerms();
            // Every TermLine holds at least its anchor term, so items.size()-1 is always a valid
            // index.
            for (int i = 0; i < items.size()-1; i++) {
                resultTermlist += items.get(i).getContent() + ".....";
                imageShopItem.setName(imageShopItem.getName() + items.get(i).getContent() + " ");
            }
            resultTermlist += items.get(items.size()-1).getContent();
            resultTermlist += "\r\n";
            if (imageShopItem.getName().length()>0) {
                imageShopItem.setPrice(items.get(items.size()-1).getContent());
            } else {
                imageShopItem.setName(items.get(items.size()-1).getContent());
            }
            // Rows are appended and earlier rows stay, so a second capture adds to the list rather
            // than replacing it.
            _items.add(imageShopItem);
        }
        _adapter.notifyDataSetChanged();
        mTextViewContentSelected.setText(resultTermlist);

        Log.d(Static.APP_TAG, "================================");
        Log.d(Static.APP_TAG, "================================");
        for (ImageShopItem item: _items) {
            Log.d(Static.APP_TAG, item.getName());
        }
        Log.d(Static.APP_TAG, "================================");
        Log.d(Static.APP_TAG, "================================");
    }

    /**
     * Selection sort by the top of each term's rectangle, smallest first, in quadratic time. It
     * empties the list passed in, moving each item into the result. The strict comparison keeps
     * the earliest of equal tops, so terms at the same height stay in input order.
     */
    private List<TermItem> sortTermItemVertical (List<TermItem> ls) {
        List<TermItem> res = new ArrayList<TermItem>();
        while (ls.size() > 0) {
            TermItem curItem = ls.get(0);
            //If one on top, get first
            for (int i = 0; i < ls.size(); i++) {
                if (ls.get(i).getRect().top < curItem.getRect().top) {
                    curItem = ls.get(i);
                }
            }
            res.add(curItem);
            ls.remove(curItem);
        }
        return res;
    }
    /**
     * Selection sort by left edge that also empties its input. Because of <=, among equal left
     * edges the one with the highest index is taken first: lefts 30, 10, 10 come out as index 2,
     * then 1, then 0.
     */
    private List<TermItem> sortTermItemHorizontal (List<TermItem> ls) {
        List<TermItem> res = new ArrayList<TermItem>();
        while (ls.size() > 0) {
            int minVal = 99999;
            int removeIndex = -1;
            for (int i = 0; i < ls.size(); i++) {
                if (ls.get(i).getRect().left <= minVal) {
                    removeIndex = i;
                    minVal = ls.get(i).getRect().left;
                }
            }
            res.add(ls.get(removeIndex));
            ls.remove(removeIndex);
        }

        return res;
    }
    /**
     * Works on a copy, so the caller's list keeps its items. Expects terms sorted by top; each
     * pass takes the first remaining term as the line's anchor and pulls following terms while
     * their top is within diff of the anchor's top, stopping at the first that is not.
     */
    private List<TermLine> groupTermByLine(List<TermItem> items) {
        List<TermLine> groupedLine = new ArrayList<TermLine>();
        List<TermItem> tmp = new ArrayList<TermItem>(items);
        while (tmp.size() >0) {
            TermItem curItem = tmp.get(0);
            // diff is 80% of the anchor's height, truncated. Example: an anchor with top 100 and
            // bottom 150 gives diff 40, so terms with tops from 60 to 140 join its line and a term
            // at 145 ends it. The window stays centred on the anchor, not on the last term added.
            int diff = (int)((curItem.getRect().bottom - curItem.getRect().top) * 0.8);
            int prevTop = curItem.getRect().top;
            TermLine line = new TermLine();
            line.getTerms().add(curItem);
            tmp.remove(0);
            for (int j=0; j<tmp.size(); j++) {
                TermItem item = tmp.get(j);
                if (item.getRect().top - prevTop >= -diff &&
                        item.getRect().top - prevTop <= diff) {
                    line.getTerms().add(item);
                    tmp.remove(j);
                    // The next item has shifted into index j
                    j--;
                } else {
                    break;
                }
            }
            //Sort for grouped line
            line.setTerms(sortTermItemHorizontal(line.getTerms()));
            groupedLine.add(line);
        }
        return groupedLine;
    }

    /**
     * Starts the platform crop intent on the file at mCurrentPhotoPath, asking for a 360 by 360
     * bitmap returned in the result extras, which the CROP_PIC branch of onActivityResult reads.
     * If no app handles the action, a toast is shown instead.
     */
    private void performCrop() {
        try {
            //call the standard crop action intent
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(Uri.fromFile(new File(mCurrentPhotoPath)), "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 0);
            cropIntent.putExtra("aspectY", 0);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 360);
            cropIntent.putExtra("outputY", 360);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, CROP_PIC);
        }
        catch  (ActivityNotFoundException anfe) {
            Toast.makeText(this, "This device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the progress UI and hides the text view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Each view's visibility is set at once and again in its end listener, so the final
            // state is applied after the fade as well as before it.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mTextViewContentSelected.setVisibility(show ? View.GONE : View.VISIBLE);
            mTextViewContentSelected.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    MenuActivity.this.mTextViewContentSelected.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    MenuActivity.this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mTextViewContentSelected.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Turns rows that are checked and named into ShopItem objects, with an empty string as the
     * second constructor argument, and posts them in one request with the token and shop id. With
     * no qualifying row, a snackbar is shown and nothing is sent. The screen closes only when the
     * server answers 200 and the body reports success; other answers leave it open with the
     * message or code shown.
     */
    private void addNewItems() {
        List<ShopItem> lsItems = new ArrayList<ShopItem>();

        for (ImageShopItem item: _items) {
            if (item.isChecked() && item.getName().length() > 0) {
                lsItems.add(new ShopItem(item.getName(), "", item.getPrice()));
            }
        }
        if (lsItems.size() <= 0) {
            Snackbar.make(mBtnSave, getResources().getString(R.string.no_item_selected), Snackbar.LENGTH_LONG).show();
            return;
        }
        Retrofit retrofit = ApiClient.getClient();
        ShopItemAPI api = retrofit.create(ShopItemAPI.class);
        Call<FdResponse<List<ShopItem>>> call = api.addList(sAccessToken, sShopId, lsItems);

        call.enqueue(new Callback<FdResponse<List<ShopItem>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<ShopItem>>> call, Response<FdResponse<List<ShopItem>>> response) {
                if (response.code() == 200) {
                    FdResponse<List<ShopItem>> res = response.body();
                    if (res.getSuccess()) {
                        Toast.makeText(MenuActivity.this, "Create successful!", Toast.LENGTH_LONG).show();
                        MenuActivity.this.finish();
                    } else {
                        Snackbar.make(mBtnSave, "Error:" + res.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(mBtnSave, "ErrorCode:" + response.code(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<List<ShopItem>>> call, Throwable t) {
                Snackbar.make(mBtnSave, "Error: " + t.getMessage(), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Writes the bitmap as a full-quality JPEG to scropImage.jpg in the app's files directory,
     * replacing any earlier one. Errors are logged, not rethrown.
     */
    private void persistImage(Bitmap bitmap) {

        File filesDir = getFilesDir();
        File imageFile = new File(filesDir, "scropImage" + ".jpg");

        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }

    }



    /**
     * Saves the bitmap with persistImage and uploads that file as the multipart part "image" to
     * the shop's image endpoint. The file name here must match the one persistImage writes. A 200
     * answer with status "OK" shows nothing; other statuses, HTTP codes and network failures each
     * show a snackbar on mImage.
     */
    private void uploadImage(Bitmap bitmap, String shopId) {

        persistImage(bitmap);

        File photoTaken = new File(getFilesDir(), "scropImage.jpg");
        // The MIME type comes from Android's extension table, so it follows the "jpg" extension
        // rather than the file's content.
        String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        RequestBody requestFile = RequestBody.create(
                MediaType.parse(fileType),
                photoTaken);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", photoTaken.getName(), requestFile);
        Retrofit retrofit = ApiClient.getClient();
        ImageHub imageHub = retrofit.create(ImageHub.class);
        retrofit2.Call<FdResponse<String>> call = imageHub.addImageToShop(sAccessToken, shopId, body);
        call.enqueue(new retrofit2.Callback<FdResponse<String>>() {
            @Override
            public void onResponse(retrofit2.Call<FdResponse<String>> call, Response<FdResponse<String>> response) {
                if (response.code() == 200) {
                    FdResponse<String> res = response.body();
                    if (res.getStatus().equals("OK")) {
                        String imgName = res.getContent();
                    } else {
                        Snackbar.make(mImage, res.getStatus() + " - " + res.getMessage(),
                                Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(mImage, "HttpCode " + response.code(),
                            Snackbar.LENGTH_LONG).show();
                    Log.e(Static.APP_TAG, "Http ErrorCode:" + response.code());
                }

            }

            @Override
            public void onFailure(retrofit2.Call<FdResponse<String>> call, Throwable t) {
                Snackbar.make(mImage, "Upload file failed",
                        Snackbar.LENGTH_LONG).show();
            }
        });
    }


}
