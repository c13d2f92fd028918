/*
 * Drives three screens against the test backend with a rejected token, an item id the backend has
 * no item for, and a stopped server, and checks that each screen shows the error as a toast or
 * Snackbar while the activity stays open. The snackbar and toast helpers wait for the message to
 * appear before reading it, because the message appears only after the reply. openItem builds
 * ShopItemActivity with the id in the SHOP_ITEM_ID extra. After a test stops backend.server, later
 * requests cannot connect.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import findu.mk.findu.utils.Static;


/** What the screens show for a non-200 reply, a non-OK status and a failed connection, without crashing. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {
    /**
     * An id for which the seeded backend has no shop item, so the item request gets a non-OK
     * status.
     */
    private static final String NO_SUCH_ITEM = "5c3000000000000000000999";

    /**
     * The rule supplies the backend. Stopping its server partway through a test makes every later
     * request fail to connect.
     */
    @Rule
    public Backend backend = new Backend();

    /** The text of the Snackbar shown in the activity, waiting for it. */
    private static String snackbar(Activity activity) {
        // The Snackbar's text view exists only once the reply has been handled, so the lookup
        // waits for it before the cast.
        Backend.waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static String toast() {
        // ShadowToast records shown toasts, so this waits until at least one has been shown.
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static ShopItemActivity openItem(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopItemActivity.class)
                .putExtra(Static.SHOP_ITEM_ID, id);
        // setup() takes the activity through create, start and resume, so its item request is
        // already sent when this returns.
        return Robolectric.buildActivity(ShopItemActivity.class, intent).setup().get();
    }

    @Test
    public void favouritesWithUnknownTokenShowHttpCode() {
        // The backend does not know this token, so the favourites request is refused with HTTP
        // 401, which the screen shows as "Error code: 401".
        Backend.signIn(Backend.AN_ID, "no-such-token", "An");
        FavouriteActivity screen = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        assertEquals("Error code: 401", toast());
        // The error leaves the screen open instead of finishing it.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void shopItemWithUnknownIdShowsStatusAndLostServerItsMessage() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        ShopItemActivity screen = openItem(NO_SUCH_ITEM);
        // The Snackbar joins the reply's status and its message with " - ". The name field stays
        // empty because no item was bound.
        assertEquals("NOT_FOUND - Không tìm thấy sản phẩm", snackbar(screen));
        assertEquals("", ((TextView) screen.findViewById(R.id.shopitem_text_name)).getText().toString());

        // With the server stopped, a second item's request cannot connect, and the Snackbar shows
        // the app's error_connect_server string.
        backend.server.stop();
        screen = openItem("5c3000000000000000000101");
        assertEquals(screen.getString(R.string.error_connect_server), snackbar(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void userProfileWithLostServerShowsTheFailure() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
        // The server is stopped before the activity is built, so the profile request at startup
        // cannot connect.
        backend.server.stop();
        intent.putExtra(UserProfileActivity.USER_ID_EXT, Backend.AN_ID);
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        String shown = snackbar(screen); // the failure's own message
        // The failure's message names the loopback address the client tried, so the test checks
        // for it rather than for a fixed string.
        assertTrue(shown, shown.contains("127.0.0.1"));
        // No profile arrived, so the title still reads "User".
        assertEquals("User", ((TextView) screen.findViewById(R.id.fragment_actionBar_tvTitle)).getText().toString());
    }
}
