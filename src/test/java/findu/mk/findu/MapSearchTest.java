/*
 * Drives map search through Robolectric against the Backend rule's server in three places:
 * MapsActivity started with a keyword extra, MapsActivity started empty with its radius options,
 * and the map tab's MapsFragment inside MainActivity. The map view holds a list of TextViews, one
 * per marker, and markers() keeps those with text, so markerTitles() and ownMarkers() both read
 * that same list. Each test gives a position through HomeSearchTest.fix and polls with
 * Backend.waitFor rather than reading results at once. A shop marker click is checked to start
 * ShopProfileActivity with that shop's id.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import findu.mk.findu.utils.Static;

/** Map search in MapsActivity (opened from the home tab) and in the map tab's MapsFragment. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {
    /**
     * The tests reach this rule's server field to stop it, which is how the no-connection paths
     * are reached.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() {
        // Each test starts signed in as An with a valid token; the error test later swaps in a
        // token the server refuses.
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
    }

    /** The shop marker views of the map stand-in under the view, in order (the own-position marker has no text). */
    static List<TextView> markers(View root) {
        // Assumes the map view's first child is a ViewGroup whose children are all TextViews; the
        // casts throw otherwise.
        ViewGroup list = (ViewGroup) ((ViewGroup) root.findViewById(R.id.mapView)).getChildAt(0);
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Empty text marks the own-position marker, so it is skipped; shop markers keep their
            // list order.
            if (((TextView) list.getChildAt(i)).length() > 0) out.add((TextView) list.getChildAt(i));
        }
        return out;
    }

    /** How many own-position markers (no title, no snippet) the map under the view shows. */
    static int ownMarkers(View root) {
        // All marker children minus those with text, e.g. 2 children of which 1 is a shop marker
        // gives 1.
        return ((ViewGroup) ((ViewGroup) root.findViewById(R.id.mapView)).getChildAt(0)).getChildCount() - markers(root).size();
    }

    static List<String> markerTitles(View root) {
        List<String> out = new ArrayList<>();
        // A marker's text is title, newline, address; the part before the first newline is the
        // title, and text with no newline is kept whole.
        for (TextView marker : markers(root)) out.add(marker.getText().toString().split("\n")[0]);
        return out;
    }

    /**
     * The activity and the tab use the same view ids, so one root-based helper serves both
     * screens.
     */
    private static void search(View root, String keyword) {
        EditText box = root.findViewById(R.id.map_edittext_search);
        box.setText(keyword);
        root.findViewById(R.id.map_button_search_go).performClick();
    }

    @Test
    public void mapsActivitySearchesStartKeyAndOpensShop() {
        // The keyword passed in the start intent is expected to run as the first search and to
        // stay shown in the search box.
        Intent intent = new Intent().putExtra(Static.CURRENT_SEARCH_KEY, "cà phê");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        View root = maps.getWindow().getDecorView();
        // The position is given only after setup; the start-keyword search then returns the cafe
        // alone.
        HomeSearchTest.fix(21.0288, 105.8530);
        Backend.waitFor(() -> markerTitles(root).equals(Arrays.asList("Cà phê Hồ Gươm")));
        // The full marker text is title and address joined by a newline.
        assertEquals("Cà phê Hồ Gươm\n12 Hàng Gai, Hàng Trống, Hoàn Kiếm, Hà Nội", markers(root).get(0).getText().toString());
        assertEquals("cà phê", ((EditText) maps.findViewById(R.id.map_edittext_search)).getText().toString());

        markers(root).get(0).performClick();
        // Robolectric records started activities rather than launching them, so the next started
        // intent is the one the marker click sent.
        Intent next = shadowOf(maps).getNextStartedActivity();
        assertEquals(ShopProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Backend.CAFE_SHOP_ID, next.getStringExtra(ShopProfileActivity.SHOP_ID_EXT));
    }

    @Test
    public void radiusOptionNoResultAndErrors() {
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, new Intent()).setup();
        MapsActivity maps = controller.get();
        View root = maps.getWindow().getDecorView();
        HomeSearchTest.fix(21.0288, 105.8530); // at the cafe: the book shop is 0.5 km away, the pho shop 1.4 km
        // centring the camera on the first fix searches around it (5 km)
        Backend.waitFor(() -> markers(root).size() == 3);

        // Tapping the search box opens the radius options panel.
        maps.findViewById(R.id.map_edittext_search).performClick();
        assertEquals(View.VISIBLE, maps.findViewById(R.id.map_linear_search_option).getVisibility());
        maps.findViewById(R.id.map_linear_search_option1).performClick(); // 1 km
        maps.findViewById(R.id.map_button_search_go).performClick(); // empty: the default keyword
        assertEquals(View.GONE, maps.findViewById(R.id.map_linear_search_option).getVisibility());
        // With a 1 km radius around the cafe, the pho shop at 1.4 km drops out, leaving the cafe
        // and the book shop at 0.5 km.
        Backend.waitFor(() -> markerTitles(root).equals(Arrays.asList("Cà phê Hồ Gươm", "Nhà sách Tràng Tiền")));
        maps.findViewById(R.id.map_linear_search_option3).performClick(); // 20 km
        maps.findViewById(R.id.map_button_search_go).performClick();
        // At 20 km all three shops come back.
        Backend.waitFor(() -> markers(root).size() == 3);

        search(root, "xe đạp");
        // A keyword with no match clears every shop marker and shows the zero-count message.
        Backend.waitFor(() -> markers(root).isEmpty());
        Backend.waitFor(() -> Backend.texts(maps).contains("Tìm thấy 0 shop"));
        controller.pause();

        // A token the server refuses; the new screen is expected to toast the HTTP 401 code.
        Backend.signIn(Backend.AN_ID, "expired-token", "An");
        controller = Robolectric.buildActivity(MapsActivity.class, new Intent()).setup();
        HomeSearchTest.fix(21.0288, 105.8530);
        Backend.waitFor(() -> "Error code: 401".equals(ShadowToast.getTextOfLatestToast()));
        controller.pause();

        // With the server stopped, the connection failure reaches the user as a Vietnamese toast
        // rather than a code.
        backend.server.stop();
        Robolectric.buildActivity(MapsActivity.class, new Intent()).setup();
        HomeSearchTest.fix(21.0288, 105.8530);
        Backend.waitFor(() -> "Không kết nối được tới máy chủ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mapTabNeedsFixThenSearchesAndOpensShop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        // Idling the main looper lets the pager create its fragments before they are searched for.
        shadowOf(Looper.getMainLooper()).idle();
        View root = null;
        // The map tab is found by type among the attached fragments; root stays null if none is a
        // MapsFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapsFragment) root = f.getView();
        }
        // root is reassigned in the loop, so it is copied into a variable the waitFor lambda can
        // capture.
        View tab = root;
        // Searching before any position fix shows the GPS status text instead of results.
        search(tab, "sách");
        TextView status = tab.findViewById(R.id.map_text_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Location not found, please turn on GPS", status.getText().toString());

        HomeSearchTest.fix(21.0288, 105.8530);
        // The first fix hides that status again.
        assertEquals(View.GONE, status.getVisibility());
        search(tab, "sách");
        Backend.waitFor(() -> markerTitles(tab).equals(Arrays.asList("Nhà sách Tràng Tiền")));
        assertEquals(1, ownMarkers(tab)); // the results' drawing keeps the own position
        markers(tab).get(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopProfileActivity.class.getName(), next.getComponent().getClassName());
        // The clicked book shop's id, given literally.
        assertEquals("5c2000000000000000000003", next.getStringExtra(ShopProfileActivity.SHOP_ID_EXT));

        // a search that fails after the screen is gone shows nothing
        backend.server.stop();
        // The search goes out to the stopped server, and the activity is then torn down before its
        // failure is handled.
        search(tab, "sách");
        controller.pause().stop().destroy();
        // Backend.settle lets that late failure run out; the test passes as long as nothing
        // throws.
        Backend.settle();
    }
}
