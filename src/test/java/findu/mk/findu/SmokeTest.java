package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void launcherWithoutTokenOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launcherWithTokenShowsTabs() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(() -> Backend.texts(main).size() > 3);
        System.out.println(Backend.texts(main));
        assertTrue(Backend.texts(main).contains("Bảng tin"));
    }
}
