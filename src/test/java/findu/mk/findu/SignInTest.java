/*
 * Tests the sign-in path. MainActivity with no stored token finishes and starts LoginActivity,
 * whose button starts AccountKitActivity. The Account Kit result is handed back to the login,
 * which exchanges it with the Backend server. Success stores the user in default SharedPreferences
 * and starts MainActivity in a cleared task. A cancel, a refused token or a stopped server leave
 * the login open with no access token stored.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

import findu.mk.findu.services.UserAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The default preferences, read after the flow to see what the login stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The launcher without a token hands over to LoginActivity; returns it, started as the launcher started it. */
    private static LoginActivity openLogin() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No token is stored, so the launcher finishes itself.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Taps sign in; returns the Account Kit request it started. */
    private static Intent tapSignIn(LoginActivity login) {
        login.findViewById(R.id.login_button_signin).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountKitActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    @Test
    public void signInStoresTheUserAndShowsTheTabs() throws IOException {
        LoginActivity login = openLogin();
        Intent accountKitIntent = tapSignIn(login);

        AccountKitActivity accountKit = Robolectric.buildActivity(AccountKitActivity.class, accountKitIntent).setup().get();
        // The Account Kit form is the content's first child: its first child is the phone field
        // and its second the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) accountKit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("0912 345 678");
        form.getChildAt(1).performClick();
        assertTrue(accountKit.isFinishing());
        // Robolectric does not pass results between activities built by hand, so the Account Kit
        // result is fed to the login here.
        shadowOf(login).receiveResult(accountKitIntent, shadowOf(accountKit).getResultCode(), shadowOf(accountKit).getResultIntent());

        Backend.waitFor(() -> login.isFinishing());
        assertEquals(Backend.AN_ID, prefs.getString(Static.MY_USERID, null));
        assertEquals("Nguyễn Văn An", prefs.getString(Static.MY_FULLNAME, null));
        // Typed "0912 345 678" is stored as "ak-0912345678": spaces dropped, prefix added.
        assertEquals("ak-0912345678", prefs.getString(Static.ACCKIT_TOKEN, null));
        // The stored access token is one the server accepts.
        String token = prefs.getString(Static.ACCESS_TOKEN, "");
        // The stored token works: a UserAPI get with it returns status OK.
        assertEquals("OK", ApiClient.getClient().create(UserAPI.class).get(token, Backend.AN_ID).execute().body().getStatus());

        Intent mainIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the task, so back from the tabs does not return to the
        // login.
        assertTrue((mainIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertFalse(main.isFinishing());
        Backend.waitFor(() -> Backend.texts(main).containsAll(Arrays.asList("Trang chủ", "Bảng tin", "Bản đồ", "Cá nhân")));
    }

    @Test
    public void cancelledOrFailedExchangeKeepsTheLoginOpen() {
        LoginActivity login = openLogin();
        // Back on the Account Kit screen: the login stays as it is.
        shadowOf(login).receiveResult(tapSignIn(login), Activity.RESULT_CANCELED, null);
        // A token the server refuses: its status and message are shown.
        shadowOf(login).receiveResult(tapSignIn(login), Activity.RESULT_OK,
                new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(new AccessToken(" "))));
        // The refused token's status and server message are shown joined by " - ".
        Backend.waitFor(() -> Backend.texts(login).contains("BAD_REQUEST - Thiếu mã đăng nhập"));

        // No server: the connection message.
        backend.server.stop();
        shadowOf(login).receiveResult(tapSignIn(login), Activity.RESULT_OK,
                new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(new AccessToken("ak-0912345678"))));
        Backend.waitFor(() -> Backend.texts(login).contains(login.getString(R.string.error_connect_server)));

        assertFalse(login.isFinishing());
        // Nothing was started and no access token was stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(prefs.getString(Static.ACCESS_TOKEN, null));
    }
}
