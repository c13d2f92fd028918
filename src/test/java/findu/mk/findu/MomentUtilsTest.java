/*
 * Checks MomentUtils.toDuration on millisecond gaps at each boundary between units, and
 * momentFromNow on one past and one future date, reading the texts from the app's resources. The
 * units step at 1 minute, 1 hour, 1 day, 30 days and 365 days, each shown as a whole count of the
 * largest unit reached.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import findu.mk.findu.utils.MomentUtils;

/** The "time ago" text of feed items and comments: the largest whole unit, at each edge between units. */
@RunWith(RobolectricTestRunner.class)
public class MomentUtilsTest {
    /**
     * Resources of the test application, so the texts are the ones the app ships.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    private String ago(long millis) {
        return MomentUtils.toDuration(res, millis);
    }

    @Test
    public void eachUnitAndItsEdges() {
        long minute = TimeUnit.MINUTES.toMillis(1);
        long hour = TimeUnit.HOURS.toMillis(1);
        long day = TimeUnit.DAYS.toMillis(1);
        // Negative gaps and gaps under a minute both give the seconds text.
        assertEquals("Vài giây trước", ago(-5000));
        assertEquals("Vài giây trước", ago(0));
        assertEquals("Vài giây trước", ago(minute - 1));
        assertEquals("1 phút trước", ago(minute));
        assertEquals("59 phút trước", ago(hour - 1));
        assertEquals("1 giờ trước", ago(hour));
        assertEquals("23 giờ trước", ago(day - 1));
        assertEquals("1 ngày trước", ago(day));
        // 25 hours is shown as 1 day.
        assertEquals("1 ngày trước", ago(25 * hour));
        assertEquals("29 ngày trước", ago(30 * day - 1));
        assertEquals("1 tháng trước", ago(30 * day));
        // 1 ms short of 365 days is still 12 months, consistent with 30-day months: 364 days / 30
        // rounds down to 12.
        assertEquals("12 tháng trước", ago(365 * day - 1));
        assertEquals("1 năm trước", ago(365 * day));
        // 800 days rounds down to 2 years.
        assertEquals("2 năm trước", ago(800 * day));
    }

    @Test
    public void fromNow() {
        long now = System.currentTimeMillis();
        // 121 minutes ago rounds down to 2 hours.
        assertEquals("2 giờ trước", MomentUtils.momentFromNow(res, new Date(now - TimeUnit.MINUTES.toMillis(121))));
        // A date 3 hours in the future shows as just now.
        assertEquals("Vài giây trước", MomentUtils.momentFromNow(res, new Date(now + TimeUnit.HOURS.toMillis(3))));
    }
}
