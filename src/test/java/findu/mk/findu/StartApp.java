package findu.mk.findu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the backend replacement on 127.0.0.1 and the launcher activity in its host, Robolectric.
 * Prints what the first screen shows (the launcher hands over to the sign-in screen when no token is stored).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (screen.isFinishing() && next != null) {
            screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        }
        Activity shown = screen;
        Backend.waitFor(() -> true);
        System.out.println("First screen: " + shown.getClass().getSimpleName());
        for (String text : Backend.texts(shown)) {
            System.out.println("  " + text);
        }
    }
}
