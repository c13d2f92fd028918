/*
 * Turns an elapsed time into one localized "N unit ago" phrase. TIMES and TIME_STRINGS are
 * parallel lists ordered from the largest unit down, and toDuration reports the first unit whose
 * whole count is above zero, dropping the remainder. momentFromNow measures from the current
 * clock.
 */
package findu.mk.findu.utils;

import android.content.res.Resources;

import findu.mk.findu.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MomentUtils {
    /**
     * Index i here must match index i of TIME_STRINGS; a month is taken as 30 days and a year as
     * 365.
     */
    public static final List<Long> TIMES = Arrays.asList(
            TimeUnit.DAYS.toMillis(365),
            TimeUnit.DAYS.toMillis(30),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.MINUTES.toMillis(1),
            TimeUnit.SECONDS.toMillis(1)
    );

    public static final List<Integer> TIME_STRINGS = Arrays.asList(
            R.string.moment_year,
            R.string.moment_month,
            R.string.moment_day,
            R.string.moment_hour,
            R.string.moment_minute,
            R.string.moment_seconds
    );

    public static String momentFromNow(Resources res, Date created) {
        //milliseconds
        long diff = System.currentTimeMillis() - created.getTime();

        return toDuration(res, diff);
    }

    public static String toDuration(Resources res, long duration) {
        // Anything under 60,000 ms short-circuits here, so the seconds unit in the loop always
        // yields at least 60.
        if (duration < 1000.0 * 60) return res.getString(R.string.some_seconds_ago);

        try {
            StringBuilder res1 = new StringBuilder();
            for (int i = 0; i < TIMES.size(); i++) {
                Long current = TIMES.get(i);
                // For 5,400,000 ms (90 minutes) the year, month and day counts are 0 and the hour
                // count is 1, giving "1 <hour> <ago>"; the leftover 30 minutes are dropped.
                long temp = duration / current;
                if (temp > 0) {
                    res1.append(String.format(Locale.getDefault(), "%d %s %s", temp,
                            res.getString(TIME_STRINGS.get(i)),
                            res.getString(R.string.moment_ago)));

                    break;
                }
            }

            return !res1.toString().isEmpty() ? res1.toString() : res.getString(R.string.some_seconds_ago);

        } catch (Exception ex) {
            // Any failure while formatting, such as a missing string resource, yields an empty
            // string.
            return "";
        }
    }
}
