/*
 * Robolectric tests of the user tab in MainActivity, run against the local server from the Backend
 * rule. Each test stores a signed-in user with Backend.signIn, opens the launcher, selects tab
 * index 3 and waits until the expected full name shows. It then clicks a card or button and checks
 * the preferences, the next started activity or the server's stored value. Robolectric records the
 * activities a screen starts but does not run them, so a test takes the recorded intent and builds
 * the next activity from it by hand.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import findu.mk.findu.utils.Static;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The application's default preferences, read directly so the asserts can see the keys from
     * Static that the screen writes or clears.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The launcher with the user tab selected, once its name is shown. */
    private static ActivityController<MainActivity> openUserTab(String shownName) {
        // setup() drives the activity through create, start and resume, so the tab layout exists
        // before the select below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(3).select();
        // The shown name can first be the stored one and later the server's, so waiting for a
        // given text tells which load has finished: signIn stores "An" but the test waits for
        // "Nguyễn Văn An".
        Backend.waitFor(() -> main.findViewById(R.id.text_fullname) != null
                && shownName.equals(((TextView) main.findViewById(R.id.text_fullname)).getText().toString()));
        return controller;
    }

    /** Waits for the next activity the given one starts and returns its intent. */
    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep what it found; getNextStartedActivity removes
        // the intent from the shadow's queue, so each started intent is returned once.
        Backend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void logOffEmptiesPrefsResendsTheDevTokenAndOpensLogin() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        // A stored device token makes log off send it to the server, which the last assert then
        // reads back for "device-1".
        prefs.edit().putString(Static.DEV_TOKEN, "device-1").commit();
        MainActivity main = openUserTab("Nguyễn Văn An").get();

        main.findViewById(R.id.card_logoff).performClick();
        // An empty string, not the null default, proves the keys were overwritten with "" rather
        // than removed.
        assertEquals("", prefs.getString(Static.MY_USERID, null));
        assertEquals("", prefs.getString(Static.ACCESS_TOKEN, null));
        assertEquals("", prefs.getString(Static.MY_FULLNAME, null));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("android:", PushTokenTest.devTokenOnServer(backend.server, "device-1"));

        // leaving before the reply: the reply starts nothing
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        ActivityController<MainActivity> left = openUserTab("Nguyễn Văn An");
        left.get().findViewById(R.id.card_logoff).performClick();
        // The activity is destroyed while its log-off request is still pending.
        left.pause().stop().destroy();
        // Lets the pending reply be handled inside this test, so anything it did to the destroyed
        // activity would show up here.
        Backend.settle();
    }

    @Test
    public void refusedLoadShowsItsCodeAndLogOffWithoutServerStillOpensLogin() {
        // The backend answers this token with 401, so the tab keeps the stored name "An (stored)"
        // and shows the code.
        Backend.signIn(Backend.AN_ID, "expired-token", "An (stored)");
        MainActivity main = openUserTab("An (stored)").get();
        Backend.waitFor(() -> Backend.texts(main).contains("HttpCode:401"));
        assertEquals("An (stored)", ((TextView) main.findViewById(R.id.text_fullname)).getText().toString());

        // With the server gone, the log-off request fails, and the asserts below show that the
        // login screen still opens and the token is cleared.
        backend.server.stop();

        main.findViewById(R.id.card_logoff).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("", prefs.getString(Static.ACCESS_TOKEN, null));
    }

    @Test
    public void editOpensEditUserAndTheNewNameIsShownOnReturn() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        ActivityController<MainActivity> controller = openUserTab("Nguyễn Văn An");
        controller.get().findViewById(R.id.button_edit_user).performClick();
        Intent edit = nextStarted(controller.get());
        assertEquals(EditUserActivity.class.getName(), edit.getComponent().getClassName());

        // Built from the recorded intent, so the edit screen gets the same extras the tab put in.
        EditUserActivity editUser = Robolectric.buildActivity(EditUserActivity.class, edit).setup().get();
        ((TextView) editUser.findViewById(R.id.edittext_fullname)).setText("An Nguyễn");
        editUser.findViewById(R.id.card_save).performClick();
        Backend.waitFor(editUser::isFinishing);

        // Pausing and resuming stands in for coming back from the edit screen; the new name only
        // appears after this.
        controller.pause().resume();
        Backend.waitFor(() -> "An Nguyễn".equals(
                ((TextView) controller.get().findViewById(R.id.text_fullname)).getText().toString()));
    }

    @Test
    public void inviteListsShareTargetsAndTheChosenOneGetsTheText() {
        // Two apps on the device take shared text.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The default category is needed because the chooser queries with MATCH_DEFAULT_ONLY; a
        // filter without it would list no apps.
        IntentFilter share = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        share.addCategory(Intent.CATEGORY_DEFAULT);
        for (String app : new String[]{"chat", "mail"}) {
            ComponentName target = new ComponentName("com.example." + app, "com.example." + app + ".ShareActivity");
            // nonLocalizedLabel is the label loadLabel returns, so it becomes the row text "chat"
            // or "mail".
            pm.addActivityIfNotPresent(target).nonLocalizedLabel = app;
            pm.addIntentFilterForActivity(target, share);
        }
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        MainActivity main = openUserTab("Nguyễn Văn An").get();

        main.findViewById(R.id.fragment_user_tvInviteFriend).performClick();
        Intent chooserIntent = nextStarted(main);
        assertEquals(ActivityChooserActivity.class.getName(), chooserIntent.getComponent().getClassName());
        ActivityChooserActivity chooser = Robolectric.buildActivity(ActivityChooserActivity.class, chooserIntent).setup().get();
        Backend.waitFor(() -> Backend.texts(chooser).contains("mail"));
        // Texts come in view order: the title, then one row per app in the order they were
        // registered.
        assertEquals(Arrays.asList(main.getString(R.string.choose_app_to_share), "chat", "mail"), Backend.texts(chooser));

        // The chooser's root LinearLayout is child 0 of the content view, and the ListView is its
        // child 1, after the title.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Row 1 is "mail", so the intent sent must name its ShareActivity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent sent = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.example.mail.ShareActivity", sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(main.getString(R.string.share_app_message), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(main.getString(R.string.share_app_title), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(chooser.isFinishing());
    }
}
