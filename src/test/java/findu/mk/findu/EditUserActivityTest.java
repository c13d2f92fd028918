/*
 * Checks EditUserActivity against the stub backend. It covers saving the name, local and
 * server-side name errors, and avatars taken by camera or picked from the gallery. Each avatar is
 * cropped to 300x300, uploaded and saved. It also checks that a camera photo is still used after
 * the screen is recreated. Before each test An is signed in and the screen is opened; a JUnit rule
 * wraps @Before, so the stub server is already running at that point. Each result is checked in
 * SharedPreferences, in the user read back through UserAPI, and in the avatar image fetched from
 * SERVER_PATH.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import findu.mk.findu.models.User;
import findu.mk.findu.services.UserAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

@RunWith(RobolectricTestRunner.class)
public class EditUserActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Holds the stored full name, which both signIn and a successful save write.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private EditUserActivity activity;
    private TextView name;

    @Before
    public void openSignedIn() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "Nguyễn Văn An");
        activity = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        name = activity.findViewById(R.id.edittext_fullname);
    }

    /** An as the server has him now, through the app's own API. */
    private static User serverUser() throws IOException {
        // Reads An's record from the server, so the checks do not depend on the app's own state.
        return ApiClient.getClient().create(UserAPI.class).get(Backend.AN_TOKEN, Backend.AN_ID).execute().body().getContent();
    }

    /** The JPEG photo's colour rounded to full channels. */
    private static Color roughly(int rgb) {
        Color c = new Color(rgb);
        // Each channel above 127 becomes 255 and the rest become 0. This absorbs JPEG colour
        // drift: for example, (250, 3, 5) becomes pure red.
        return new Color(c.getRed() > 127 ? 255 : 0, c.getGreen() > 127 ? 255 : 0, c.getBlue() > 127 ? 255 : 0);
    }

    @Test
    public void nameIsSaved() throws IOException {
        assertEquals("Nguyễn Văn An", name.getText().toString());
        name.setText("An Nguyễn");
        activity.findViewById(R.id.card_save).performClick();
        Backend.waitFor(activity::isFinishing);
        assertEquals("An Nguyễn", prefs.getString(Static.MY_FULLNAME, null));
        assertEquals("An Nguyễn", serverUser().getFullname());
    }

    @Test
    public void emptyNameGivesItsErrorAndARefusedNameItsMessage() throws IOException {
        name.setText("");
        activity.findViewById(R.id.card_save).performClick();
        // An empty name is caught on the device and flagged on the field, without a request.
        assertEquals(activity.getString(R.string.err_fullname_empty), name.getError().toString());

        name.setText("   ");
        // "   " is not empty, so the local check passes it. The server then refuses the name with
        // BAD_REQUEST, and neither the server record nor the stored name changes.
        activity.findViewById(R.id.card_save).performClick();
        Backend.waitFor(() -> Backend.texts(activity).contains("BAD_REQUEST - Tên không được để trống"));
        assertFalse(activity.isFinishing());
        assertEquals("Nguyễn Văn An", serverUser().getFullname());
        assertEquals("Nguyễn Văn An", prefs.getString(Static.MY_FULLNAME, null));
    }

    @Test
    public void cameraPhotoIsCroppedUploadedAndSaved() throws Exception {
        // The device has a camera app; the user grants the camera permission when asked.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(camera);
        // The intent filter with the default category lets the capture intent resolve to the fake
        // camera.
        pm.addIntentFilterForActivity(camera, capture);
        activity.findViewById(R.id.edituser_button_capture).performClick();
        // The first click only asks for the camera permission. Granting it and passing the result
        // to onRequestPermissionsResult is what starts the capture intent.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent takePhoto = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePhoto.getAction());
        Uri output = takePhoto.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's authority is the app's package name, so the camera writes through the
        // app's FileProvider.
        assertEquals("findu.mk.findu", output.getAuthority());
        // The camera writes a 640x480 photo, red on the left half and blue on the right, to the given file.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 320, 480);
        g.setColor(Color.BLUE);
        g.fillRect(320, 0, 320, 480);
        g.dispose();
        File photo = Backend.writeCameraPhoto(activity, takePhoto, image);
        shadowOf(activity).receiveResult(takePhoto, Activity.RESULT_OK, null);

        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.edituser_image_avatar)).getDrawable()).getBitmap();
        // The preview already shows the cropped 300x300 image before the save.
        assertEquals(300, preview.getWidth());
        assertEquals(300, preview.getHeight());

        name.setText("An Nguyễn");
        activity.findViewById(R.id.card_save).performClick();
        Backend.waitFor(activity::isFinishing);
        // The camera file is deleted once the avatar has been uploaded.
        assertFalse(photo.exists());
        User saved = serverUser();
        assertEquals("An Nguyễn", saved.getFullname());
        assertNotEquals("/uploads/seed-avatar-an.png", saved.getAvatar());
        // The server keeps the centre crop: red on its left, blue on its right.
        BufferedImage uploaded;
        try (InputStream in = new URL(Static.SERVER_PATH + saved.getAvatar()).openStream()) {
            uploaded = ImageIO.read(in);
        }
        assertEquals(300, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
        // In the 300-pixel crop the colour boundary lies near x=150. x=10 and x=290 sit well
        // inside each half, away from the blurred JPEG seam.
        assertEquals(Color.RED, roughly(uploaded.getRGB(10, 150)));
        assertEquals(Color.BLUE, roughly(uploaded.getRGB(290, 150)));
    }

    /** A gallery avatar is cropped from a copy, so the user's own photo stays; a camera opened and cancelled after it changes nothing. */
    @Test
    public void galleryAvatarLeavesTheUsersPhotoAndOutlivesACancelledCamera() throws Exception {
        // Both permissions are granted in advance, so the buttons open the gallery and the camera
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Backend.installCameraApp();
        activity.findViewById(R.id.edituser_button_galery).performClick();
        File own = pickFromGallery(activity);
        assertEquals(800, ImageIO.read(own).getWidth());
        activity.findViewById(R.id.edituser_button_capture).performClick();
        // The camera is cancelled, so the gallery avatar chosen earlier must stay the one that is
        // saved.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        activity.findViewById(R.id.card_save).performClick();
        Backend.waitFor(activity::isFinishing);
        // The user's own file keeps its 800-pixel width, so cropping worked on a copy.
        assertEquals(800, ImageIO.read(own).getWidth());
        try (InputStream in = new URL(Static.SERVER_PATH + serverUser().getAvatar()).openStream()) {
            assertEquals(300, ImageIO.read(in).getWidth());
        }
    }

    /** A screen recreated (e.g. rotated) while the camera is open crops that camera's photo. */
    @Test
    public void recreatedScreenCropsTheOpenCamerasPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Backend.installCameraApp();
        // A separate controller is built because recreate is needed; the screen opened in @Before
        // is not used here.
        ActivityController<EditUserActivity> screen = Robolectric.buildActivity(EditUserActivity.class).setup();
        screen.get().findViewById(R.id.edituser_button_capture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        Backend.writeCameraPhoto(screen.get(), camera.intent, new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB));
        EditUserActivity recreated = screen.recreate().get();
        // The camera result reaches the recreated instance, which must still know which file it
        // gave the camera and crop the photo from it.
        shadowOf(recreated).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ImageView avatar = recreated.findViewById(R.id.edituser_image_avatar);
        assertEquals(300, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    /** Plays the gallery: the user picks their own 800x600 JPEG, a row of the device's media store. */
    static File pickFromGallery(Activity activity) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "own.jpg");
        // Inserts a media store row for own.jpg. Its DATA column, queried below, gives the file
        // path behind the content URI.
        Uri image = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File own;
        try (Cursor row = activity.getContentResolver().query(image, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            own = new File(row.getString(0));
        }
        // The folder for that path may not exist yet, so it is created before the JPEG is written.
        own.getParentFile().mkdirs();
        assertTrue(ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", own));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the row's content URI as the result of the pick intent, as a gallery app would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        return own;
    }
}
