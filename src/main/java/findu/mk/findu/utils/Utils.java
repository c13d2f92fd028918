/*
 * Stateless helpers for the shop screens: hour and price text, dp to pixel conversion, completing
 * image links against the server, great-circle distance, open or closed status, map icon choice
 * from tags, and small String array edits. Times are minutes since midnight throughout, shared by
 * openStatus, Int2StringHour and getDoorState. getMapsIconByTags and fixImageLink read the
 * constants in Static.
 */
package findu.mk.findu.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import findu.mk.findu.R;
import findu.mk.findu.models.Shop;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {
    /**
     * 510 gives "8h30" and 480 gives "8h"; minutes are not zero-padded, so 545 gives "9h5".
     */
    public static String Int2StringHour(int minutes) {
        int hours = minutes / 60;
        int minute = minutes % 60;
        if (minute == 0)
            return hours + "h";
        else
            return hours + "h" + minute;
    }

    public static int getSizeInDp(Context context, int size) {
        Resources r = context.getResources();
        // Converts dp to pixels despite the name; 10 at density 2.75 gives 27.5, truncated to 27.
        int px = (int) (size * r.getDisplayMetrics().density);
        return px;
    }

    public static String fixImageLink(String link) {
        if(link != null){
            // Any link starting with "http" in any case, https included, is returned unchanged.
            if (!link.toLowerCase().startsWith("http")) {
                return Static.SERVER_PATH + link;
            }
            return link;
        }else{
            return "";
        }
    }

    public static String calculatorDistance(double startLat, double startLong, double endLat, double endLong) {
        final int R = 6367; // Radius of the earth

        double latDistance = Math.toRadians(endLat - startLat);
        double lonDistance = Math.toRadians(endLong - startLong);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(startLat)) * Math.cos(Math.toRadians(endLat))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        // Haversine formula on a sphere of radius 6367 km; the atan2 form keeps small distances
        // accurate.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c; // in kilometres
        // Over 5 km a 7.4 km distance prints "7.0km"; from 1 to 5 km 2.46 prints "2.5km"; under 1
        // km 0.46 rounds to 0.5 and prints "500.0m", and below 0.05 km the text is "0.0m".
        if (distance > 5)
            return (double) Math.round(distance) + "km";
        else if (distance >= 1)
            return (double) Math.round(distance * 10) / 10 + "km";
        else
            return ((double) Math.round(distance * 10) / 10) * 1000 + "m";
    }

    /**
     * Rounds the distance to 0.1 km and gives it in metres: 2.46 km gives 24.6, then 25 tenths of
     * a km, then 2500.
     */
    public static int calculatorDistanceInMet(double startLat, double startLong, double endLat, double endLong) {
        final int R = 6367; // Radius of the earth

        double latDistance = Math.toRadians(endLat - startLat);
        double lonDistance = Math.toRadians(endLong - startLong);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(startLat)) * Math.cos(Math.toRadians(endLat))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c; // in kilometres
        distance = distance * 10;
        // Math.round gives a long; the largest possible distance, about 20,003 km, is 20,003,000
        // m, well inside int range.
        return (int) (Math.round(distance) * 100);
    }

    public static void openStatus(int openTime, int closeTime, Context mContext, TextView openStatus) {
        Calendar rightNow = Calendar.getInstance();
        int currentHour = rightNow.get(Calendar.HOUR_OF_DAY); // return the hour in 24 hrs format (ranging from 0-23)
        int currentMinute = rightNow.get(Calendar.MINUTE);
        int currentTime = currentHour * 60 + currentMinute;
        // The open range includes openTime and excludes closeTime: with 480 and 1320, 08:00 shows
        // open and 22:00 shows closed.
        if (currentTime >= openTime && currentTime < closeTime) {
            openStatus.setText("Mở cửa");
            openStatus.setTextColor(mContext.getResources().getColor(R.color.colorDarkGreen));
        } else {
            openStatus.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            openStatus.setText("Đóng cửa");
        }
    }

    /**
     * For each tag in turn, the groups are tried in the order book, coffee, movie, food, hotel,
     * health and the first substring hit wins, so a tag "cafe sách" gives the book icon; a null
     * array or no hit gives the default icon.
     */
    public static Drawable getMapsIconByTags(Context mContext, String[] metadata) {
        if (metadata != null)
            for (String data : metadata) {
                for (String item : Static.ICON_GROUP_BOOK) {
                    if (data.contains(item)) {
                        return ContextCompat.getDrawable(mContext, R.drawable.maps_book);
                    }
                }

                for (String item : Static.ICON_GROUP_COFFEE) {
                    if (data.contains(item)) {
                        return ContextCompat.getDrawable(mContext, R.drawable.maps_cafe);
                    }
                }

                for (String item : Static.ICON_GROUP_MOVIE) {
                    if (data.contains(item)) {
                        return ContextCompat.getDrawable(mContext, R.drawable.maps_movie);
                    }
                }

                for (String item : Static.ICON_GROUP_EAT) {
                    if (data.contains(item)) {
                        return ContextCompat.getDrawable(mContext, R.drawable.maps_food);
                    }
                }

                for (String item : Static.ICON_GROUP_HOTEL) {
                    if (data.contains(item)) {
                        return ContextCompat.getDrawable(mContext, R.drawable.maps_hotel);
                    }
                }

                for (String item : Static.ICON_GROUP_HOSPITAL) {
                    if (data.contains(item)) {
                        return ContextCompat.getDrawable(mContext, R.drawable.maps_health);
                    }
                }
            }

        return ContextCompat.getDrawable(mContext, R.drawable.maps_icon);
    }

    public static String getDoorState(Shop shop, Context mContext) {
        if (shop == null) return "";

        // Today's state wins unless it is empty or exactly "unknown"; an "open" or "closed"
        // compare ignores case and surrounding spaces, and any other value gives "".
        if (shop.getTodayDoorState() != null && shop.getTodayDoorState().length() > 0 && !shop.getTodayDoorState().equals("unknown")) {
            if (shop.getTodayDoorState().toLowerCase().trim().equals("closed")) {
                return mContext.getResources().getString(R.string.now_closed);
            } else if (shop.getTodayDoorState().toLowerCase().trim().equals("open")) {
                return mContext.getResources().getString(R.string.now_open);
            } else return "";
        } else if (shop.getOpenTime() != null)
            return "Từ " + Int2StringHour(shop.getOpenTime()) + " đến " + Int2StringHour(shop.getCloseTime());
        else return "";
    }

    /**
     * Drops every element equal to deleteItem; when exactly one matches the result fills the
     * presized array, when none match toArray allocates a larger one, and when two match the
     * result keeps orgList's length minus one with a null last slot.
     */
    public static String[] removeElementFromStringArray(String[] orgList, String deleteItem) {
        List<String> remainingList = new ArrayList<String>();
        for (String item : orgList) {
            if (!deleteItem.equals(item))
                remainingList.add(item);
        }

        return remainingList.toArray(new String[orgList.length - 1]);
    }

    public static String[] addElementFromStringArray(String[] orgList, String addItem) {
        List<String> remainingList = new ArrayList<String>(Arrays.asList(orgList));
        remainingList.add(addItem);
        // The list holds one more element than orgList, so toArray returns a new array and orgList
        // is left as it was.
        return remainingList.toArray(orgList);
    }

    public static String[] mergeTwoTagArray(String[] arr1, String[] arr2) {
        ArrayList<String> list1 = new ArrayList<>(Arrays.asList(arr1));
        ArrayList<String> list2 = new ArrayList<>(Arrays.asList(arr2));
        List<String> result = new ArrayList<>();
        result.addAll(list1);
        result.addAll(list2);
        Set<String> set = new HashSet<String>();
        set.addAll(result);
        result.clear();
        result.addAll(set);
        // The HashSet removes duplicates and loses order; if the merged set fits in arr1, it is
        // written into arr1 itself, with a null after the last element when shorter, for example
        // {"a","a","b"} and {} become {"a","b",null} in arr1.
        return result.toArray(arr1);
    }

    public static void dismissKeyoboard(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds view.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getCurrencyFormat(Resources mRes, int price) {
        DecimalFormat df = new DecimalFormat();
        df.applyPattern("#,###");
        String formattedString = df.format(price);
        // DecimalFormat() takes its symbols from the default locale, and a comma grouping
        // separator becomes a dot, so 1250000 gives "1.250.000".
        return formattedString.replace(",", ".");
    }

}
