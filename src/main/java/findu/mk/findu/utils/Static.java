/*
 * Shared constants: the server base address, a set of fixed text values, keyword groups used to
 * choose map icons, a confidence threshold, and pixel sizes returned from methods. Every field is
 * public, static and not final, so any code can reassign it at run time. Within these files only
 * SERVER_PATH, the ICON_GROUP arrays and SHOP_IMAGE_SIZE are read.
 */
package findu.mk.findu.utils;

public class Static {
    /**
     * Utils.fixImageLink appends relative links straight after this value, which has no trailing
     * slash, so such links need to begin with "/".
     */
    public static String SERVER_PATH = "http://203.0.113.10:3005";
    public static String IS_MY_SHOP = "hg vkgh rgui rbgui";
    public static String SHOP_ID = "ke kjhj ekrjg vkrjg";
    public static String MY_FULLNAME = "rkjhlei kg";
    public static String CURRENT_SEARCH_KEY = "d,jsvjk djkvbks vmnsdv";

    public static String IMAGEVIEWER_NAME = "dhsjgf dsbfbkjh jbd";
    public static String IMAGEVIEWER_PATHS = "kuebwjd dvfj hfyu mdb dbf dsfvj djfbvj";
    public static String IMAGEVIEWER_START_ITEM = "edhgkerf ejh jbd";
    public static String APP_TAG = "Findu";
    public static String SHOP_ITEM_IS_CREATE = "kh jshgd kdjsb";
    public static String SHOP_ITEM_ID = "sdhg gu dbuf kjdsbfu";
    public static String ADMIN_CREATE_SHOP = "dhg;aspmdbvkfdhj";
    public static String ADMIN_EDIT_SHOP = "ehds bfhjdbskjjfjk";
    public static String MY_USERID = "nmbiuvfnbdhjfbh";
    public static String ACCKIT_TOKEN = "kh kjdkjs sdvaj";
    public static String DEV_TOKEN = "j mdfusbiudb vijdsb";

    public static String ACCESS_TOKEN = "djk sdbjk mndskjgb";

    /**
     * Each array is matched by case-sensitive substring in Utils.getMapsIconByTags, with English
     * and Vietnamese words; the order of checks there, not here, decides which group wins.
     */
    public static String[] ICON_GROUP_COFFEE = new String[]{"coffee", "cafe", "cà phê", "đồ uống"};
    public static String[] ICON_GROUP_EAT = new String[]{"restaurant", "ăn uống", "food"};
    public static String[] ICON_GROUP_CLOTHING = new String[]{"clothing", "quần áo", "thời trang"};
    public static String[] ICON_GROUP_BOOK = new String[]{"book", "sách"};
    public static String[] ICON_GROUP_HOTEL = new String[]{"hotel", "khách sạn"};
    public static String[] ICON_GROUP_HOSPITAL = new String[]{"hospital", "bệnh viện", "y tế"};
    public static String[] ICON_GROUP_MOVIE = new String[]{"movie", "phim", "cgv"};

    public static Float TEXT_CONFIDENCE = 0.7f;

    /**
     * Used as the divisor for the decode sample size in CaptureUtils.getBitmapWithScaled, so it
     * sets roughly the smallest side a shop image is scaled toward.
     */
    public static int SHOP_IMAGE_SIZE() {
        return 400; // kich thuoc anh shop
    }

    public static int SHOP_ITEM_IMAGE_SIZE() {
        return 400;
    }

    public static int AVARTAR_WIDTH() {
        return 300;
    }

    public static int AVARTAR_HEIGHT() {
        return 300;
    }

    public static int MAP_MARKER_WIDTH() {
        return 28;
    }

    public static int MAP_MARKER_HEIGTH() {
        return 34;
    }

    public static int TEXT_RECOGNIZE_SIZE() {
        return 700;
    }
}
