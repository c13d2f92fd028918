package findu.mk.findu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.BackendServer;

/**
 * Runs the backend replacement from stubs/ with fresh seed data on the port of the app's server_path setting for each
 * test, and helps a test wait for the app's replies on the main looper.
 */
public class Backend extends ExternalResource {
    public static final String AN_ID = "5c1000000000000000000001";
    public static final String AN_TOKEN = "seed-token-an";
    public static final String DUNG_ID = "5c1000000000000000000004";
    public static final String DUNG_TOKEN = "seed-token-dung";
    public static final String CAFE_SHOP_ID = "5c2000000000000000000001";

    public BackendServer server;

    @Override
    protected void before() throws Exception {
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Stores what sign-in stores, for a seeded user. */
    public static void signIn(String userId, String token, String name) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Static.MY_USERID, userId)
                .putString(Static.ACCESS_TOKEN, token)
                .putString(Static.MY_FULLNAME, name)
                .apply();
    }

    /** The device has a camera app, which the app looks for before it asks for a photo. */
    public static void installCameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * Plays the camera app's part: writes the photo as a JPEG to the file that the app's capture intent names (its
     * FileProvider maps the external Pictures folder, res/xml/file_paths.xml), and returns that file.
     */
    public static File writeCameraPhoto(Activity activity, Intent capture, BufferedImage photo) throws IOException {
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(activity.getExternalFilesDir("Pictures"), output.getLastPathSegment());
        assertTrue(ImageIO.write(photo, "jpg", file));
        return file;
    }

    /** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the app has no request under way and has handled the replies. */
    public static void settle() {
        Dispatcher requests = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        waitFor(() -> requests.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
