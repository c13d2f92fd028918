/*
 * Checks MyFirebaseInstanceIDService.onTokenRefresh: it saves the token from FirebaseInstanceId
 * under Static.DEV_TOKEN in the default shared preferences and registers it with the server for
 * whoever is signed in. devTokenOnServer reads the server's private store by reflection while
 * holding the store's lock. The second test stops the server first and checks that the token is
 * still saved locally.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import findu.mk.findu.utils.Static;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * "devType:userId" of the push token as the server stored it, or null. The server has no endpoint that lists
     * tokens, so its store is read directly.
     */
    static String devTokenOnServer(BackendServer server, String token) {
        try {
            // The field names store, devTokens, devType and userId must match the server's
            // declared fields; a mismatch throws NoSuchFieldException, which becomes an
            // AssertionError.
            Object store = field(server, "store");
            // Synchronizes on the store object itself, so the read is ordered with any server code
            // that locks it too.
            synchronized (store) {
                Object record = ((Map<?, ?>) field(store, "devTokens")).get(token);
                // e.g. devType "android" with an empty userId gives "android:".
                return record == null ? null : field(record, "devType") + ":" + field(record, "userId");
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, so an inherited field is not
        // found.
        Field f = owner.getClass().getDeclaredField(name);
        // Lets the private field be read.
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void refreshedTokenIsStoredAndSentForTheSignedInUser() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Read first so the saved and sent token can be compared with it.
        String token = FirebaseInstanceId.getInstance().getToken();

        // Nobody signed in yet: the token goes with an empty user id.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals(token, prefs.getString(Static.DEV_TOKEN, null));
        // Before sign-in the user id part is empty.
        Backend.waitFor(() -> "android:".equals(devTokenOnServer(backend.server, token)));

        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        // A second refresh after signing in sends the same token again, now paired with An's id.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        Backend.waitFor(() -> ("android:" + Backend.AN_ID).equals(devTokenOnServer(backend.server, token)));
    }

    @Test
    public void tokenIsKeptWhenTheServerIsDown() {
        // The server is down before the refresh, so the local save must not depend on the send.
        backend.server.stop();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(Static.DEV_TOKEN, null));
    }
}
