/*
 * Robolectric tests that pin the outputs of utils.Utils: distance text and rounding, hour text,
 * door state, open or closed status with its colour, map icons chosen from tags, tag array edits,
 * currency grouping and image link fixing. Distance cases move one point north by an exact number
 * of kilometres, using the same earth radius as Utils, so each expected string follows from a
 * known length. The open-status test reads the clock and retries its checks if the minute changes
 * while they run.
 */
package findu.mk.findu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TreeSet;

import findu.mk.findu.models.Shop;
import findu.mk.findu.utils.Utils;

/** The rules in utils.Utils that the search, map, shop and item screens show. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * 6367 × π / 180 ≈ 111.13 km per degree, so adding km / KM_PER_DEGREE to the latitude places
     * the second point exactly km away.
     */
    private static final double KM_PER_DEGREE = 6367 * Math.PI / 180; // along a meridian, Utils' earth radius
    private final Context context = RuntimeEnvironment.getApplication();

    private static String distance(double km) {
        return Utils.calculatorDistance(10, 106, 10 + km / KM_PER_DEGREE, 106);
    }

    @Test
    public void distanceTextPerRange() {
        // Above 5 km the expected text rounds to whole km (12.4 → 12.0, 5.6 → 6.0), from 1 to 5 km
        // to one decimal (2.34 → 2.3), and below 1 km to hundreds of metres (0.46 → 500.0m, 0.96 →
        // 1000.0m).
        assertEquals("12.0km", distance(12.4));
        assertEquals("6.0km", distance(5.6));
        assertEquals("5.0km", distance(4.96));
        assertEquals("2.3km", distance(2.34));
        assertEquals("1.0km", distance(1.04));
        assertEquals("1000.0m", distance(0.96));
        assertEquals("500.0m", distance(0.46));
        assertEquals("0.0m", distance(0.04));
        // the same point both ways, and east-west along the equator
        assertEquals("0.0m", Utils.calculatorDistance(10, 106, 10, 106));
        // On the equator a degree of longitude is as long as a degree of latitude, so moving east
        // by 2.34 km also gives 2.3km.
        assertEquals("2.3km", Utils.calculatorDistance(0, 106 + 2.34 / KM_PER_DEGREE, 0, 106));
    }

    @Test
    public void distanceInMetresRoundsTo100m() {
        // Metres are rounded to the nearest 100: 2460 → 2500, 460 → 500, 32310 → 32300.
        assertEquals(2500, Utils.calculatorDistanceInMet(10, 106, 10 + 2.46 / KM_PER_DEGREE, 106));
        assertEquals(500, Utils.calculatorDistanceInMet(10, 106, 10 + 0.46 / KM_PER_DEGREE, 106));
        assertEquals(32300, Utils.calculatorDistanceInMet(10, 106, 10 + 32.31 / KM_PER_DEGREE, 106));
    }

    @Test
    public void hoursTextAndDoorState() {
        // The argument is minutes after midnight: 510 = 8 × 60 + 30 gives "8h30", and zero minutes
        // are left out ("8h").
        assertEquals("8h30", Utils.Int2StringHour(510));
        assertEquals("8h", Utils.Int2StringHour(480));
        assertEquals("0h", Utils.Int2StringHour(0));
        assertEquals("23h59", Utils.Int2StringHour(1439));

        Shop shop = new Shop();
        // Without a shop or its hours the text is empty; 480 and 1350 minutes give "Từ 8h đến
        // 22h30".
        assertEquals("", Utils.getDoorState(null, context));
        assertEquals("", Utils.getDoorState(shop, context));
        shop.setOpenTime(480);
        shop.setCloseTime(1350);
        assertEquals("Từ 8h đến 22h30", Utils.getDoorState(shop, context));
        shop.setTodayDoorState("unknown");
        assertEquals("Từ 8h đến 22h30", Utils.getDoorState(shop, context));
        shop.setTodayDoorState("");
        assertEquals("Từ 8h đến 22h30", Utils.getDoorState(shop, context));
        // The state is trimmed and compared without case, so " Closed " counts as closed, while
        // unknown or empty states fall back to the hours.
        shop.setTodayDoorState(" Closed ");
        assertEquals(context.getString(R.string.now_closed), Utils.getDoorState(shop, context));
        shop.setTodayDoorState("open");
        assertEquals(context.getString(R.string.now_open), Utils.getDoorState(shop, context));
        shop.setTodayDoorState("holiday");
        assertEquals("", Utils.getDoorState(shop, context));
    }

    @Test
    public void openStatusIsHalfOpenRangeOfToday() {
        int now;
        String[] shown;
        do { // repeat if the minute turns during the checks
            now = minuteOfDay();
            // The cases are open before now, open at now, close at now, open after now, and open
            // later than close; only the first two expect open, so the range includes its start
            // and excludes its end.
            shown = new String[]{status(now - 60, now + 60), status(now, now + 1), status(now - 60, now),
                    status(now + 1, now + 60), status(now + 60, now - 60)};
        } while (now != minuteOfDay());
        assertArrayEquals(new String[]{"Mở cửa #2E7D32", "Mở cửa #2E7D32", "Đóng cửa #D32F2F",
                "Đóng cửa #D32F2F", "Đóng cửa #D32F2F"}, shown);
    }

    private static int minuteOfDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private String status(int open, int close) {
        TextView view = new TextView(context);
        Utils.openStatus(open, close, context, view);
        // The mask drops the alpha byte, so the colour prints as six hex digits, as in "#2E7D32".
        return view.getText() + String.format(" #%06X", view.getCurrentTextColor() & 0xFFFFFF);
    }

    @Test
    public void mapIconByTags() {
        assertEquals(R.drawable.maps_icon, icon((String[]) null));
        // The expected icons: no tags or unmatched English tags give the default, "coffee and
        // books" gives the book icon, and "fast food" wins over "hotel".
        assertEquals(R.drawable.maps_icon, icon("Coffee", "clothing"));
        assertEquals(R.drawable.maps_cafe, icon("quán cà phê"));
        assertEquals(R.drawable.maps_book, icon("coffee and books"));
        assertEquals(R.drawable.maps_food, icon("fast food", "hotel"));
        assertEquals(R.drawable.maps_hotel, icon("thời trang", "khách sạn"));
        assertEquals(R.drawable.maps_movie, icon("cgv"));
        assertEquals(R.drawable.maps_health, icon("y tế"));
    }

    private int icon(String... tags) {
        // The shadow reports the resource id the drawable was loaded from, which can be compared
        // with R.drawable values.
        return shadowOf(Utils.getMapsIconByTags(context, tags)).getCreatedFromResId();
    }

    @Test
    public void tagArrays() {
        String[] tags = {"cafe", "wifi", "sách"};
        // Every match is removed; an absent value leaves the contents as they were, and removing
        // the only element leaves an empty array.
        assertArrayEquals(new String[]{"cafe", "sách"}, Utils.removeElementFromStringArray(tags, "wifi"));
        assertArrayEquals(new String[]{"cafe", "wifi", "sách"}, Utils.removeElementFromStringArray(tags, "x"));
        assertArrayEquals(new String[0], Utils.removeElementFromStringArray(new String[]{"cafe"}, "cafe"));

        String[] merged = Utils.mergeTwoTagArray(tags, new String[]{"wifi", "bánh", "cafe"});
        // The merge is compared as a set because its order is not checked; a length of 4 shows
        // "cafe" and "wifi" appear once each.
        assertEquals(new TreeSet<>(Arrays.asList("cafe", "wifi", "sách", "bánh")), new TreeSet<>(Arrays.asList(merged)));
        assertEquals(4, merged.length);
        // The first input array is left unchanged by the merge.
        assertArrayEquals(new String[]{"cafe", "wifi", "sách"}, tags);
        merged = Utils.mergeTwoTagArray(new String[]{"cafe", "wifi"}, new String[]{"wifi"});
        assertEquals(new TreeSet<>(Arrays.asList("cafe", "wifi")), new TreeSet<>(Arrays.asList(merged)));
    }

    @Test
    public void currencyAndImageLinks() {
        assertEquals("0", Utils.getCurrencyFormat(context.getResources(), 0));
        assertEquals("999", Utils.getCurrencyFormat(context.getResources(), 999));
        assertEquals("1.000", Utils.getCurrencyFormat(context.getResources(), 1000));
        // Thousands are grouped with dots: 1234567 → "1.234.567".
        assertEquals("1.234.567", Utils.getCurrencyFormat(context.getResources(), 1234567));

        assertEquals("", Utils.fixImageLink(null));
        // A path gets the server_path string in front; a link that already has an http or https
        // scheme, in any case, is kept as it is.
        assertEquals(context.getString(R.string.server_path) + "/uploads/a.png", Utils.fixImageLink("/uploads/a.png"));
        assertEquals("https://cdn.example/a.png", Utils.fixImageLink("https://cdn.example/a.png"));
        assertEquals("HTTP://cdn.example/a.png", Utils.fixImageLink("HTTP://cdn.example/a.png"));
    }
}
