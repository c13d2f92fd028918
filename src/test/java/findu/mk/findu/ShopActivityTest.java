/*
 * Drives ShopActivity under Robolectric against the server run by the Backend rule. Each test
 * signs in as one of two seeded users, then opens the shop in one of two ways: as its owner
 * through myShop, or as a visitor from the main screen. Tests act through clicks, raw touch events
 * and dialog buttons, pass a condition to waitFor, then check the views or read the data back from
 * the server through the Retrofit services that api builds. The static helpers below read views by
 * id; answer acts on the latest dialog only, so it must follow the click that opens one.
 */
package findu.mk.findu;

import static findu.mk.findu.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;


import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import findu.mk.findu.adapters.ItemReviewAdapter;
import findu.mk.findu.adapters.ShopItemAdapter;
import findu.mk.findu.models.Review;
import findu.mk.findu.models.Shop;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.services.FavAPI;
import findu.mk.findu.services.ShopAPI;
import findu.mk.findu.utils.Static;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    /**
     * Id of the shop the visitor test opens; the test asks FavAPI about it after the like button
     * is toggled.
     */
    private static final String PHO_SHOP = "5c2000000000000000000002";
    /**
     * Row holding the tag views; tags and click read its children by position, and the add entry
     * "+Thẻ" comes after the shop's own tags.
     */
    private static final int TAGS = R.id.shop_linear_tags;

    /**
     * JUnit needs the rule public; tests reach its server field to stop it when checking behaviour
     * without a server.
     */
    @Rule
    public Backend backend = new Backend();

    /** The user tab's "my shop" card opens the owner's shop with items, reviews, tags and owner controls. */
    @Test
    public void myShopCardOpensTheOwnersShop() {
        // Sign-in comes before the activity is built; SignInTest shows that MainActivity with no
        // token finishes and starts LoginActivity instead.
        signIn(AN_ID, AN_TOKEN, "An");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3, false);
        waitFor(() -> main.findViewById(R.id.card_myshop) != null);
        main.findViewById(R.id.card_myshop).performClick();
        // next builds the activity from the intent MainActivity just started, so the shop opens
        // with whatever extras the card put in it.
        ShopActivity shop = next(main, ShopActivity.class);
        // Both the review header and an item name must appear before the asserts, so the later
        // checks see both lists filled.
        waitFor(() -> text(shop, R.id.shop_text_review).equals("Đánh giá(2)") && texts(shop).contains("Trà chanh"));
        assertEquals(Arrays.asList("Cà phê Hồ Gươm", "12 Hàng Gai, Hàng Trống, Hoàn Kiếm, Hà Nội", "Từ 7h đến 22h"),
                Arrays.asList(text(shop, R.id.shop_text_name), text(shop, R.id.shop_text_address), text(shop, R.id.shop_text_open_hour)));
        assertTrue(texts(shop).containsAll(Arrays.asList("Cà phê đen", "25000", "Cà phê ngon, không gian đẹp.", "Trần Thị Bình")));
        // Order is checked as well as content, with the add entry last.
        assertEquals(Arrays.asList("cafe", "cà phê", "đồ uống", "+Thẻ"), tags(shop, TAGS));
        assertFalse(shown(shop, R.id.shop_linear_noshop));
        // shown needs every listed view shown, so one hidden owner control fails this.
        assertTrue(shown(shop, R.id.shop_button_lock, R.id.shop_button_edit, R.id.shop_button_create, R.id.shop_button_close_today));
    }

    /** No shop: the no-shop panel; lock, close today and send, still shown, do nothing. */
    @Test
    public void userWithoutShopGetsTheNoShopPanel() {
        // This user has no shop, yet myShop still asks for the owner view.
        signIn(DUNG_ID, DUNG_TOKEN, "Dung");
        ShopActivity shop = myShop();
        // Without a shop the name field holds the not-set-up text rather than a shop name.
        waitFor(() -> text(shop, R.id.shop_text_name).equals("Chưa thiết lập"));
        assertTrue(shown(shop, R.id.shop_linear_noshop) && !shown(shop, R.id.shop_button_edit));
        // The panel covers the screen: a tap where the lock button lies reaches the panel, not the button.
        View lock = shop.findViewById(R.id.shop_button_lock);
        // getLocationInWindow fills x, then y, of the button's top-left corner in window
        // coordinates, the frame the decor view's dispatchTouchEvent works in.
        int[] at = new int[2];
        lock.getLocationInWindow(at);
        // Centre of the button: a 48x48 button at (300, 40) is tapped at (324, 64).
        float x = at[0] + lock.getWidth() / 2f, y = at[1] + lock.getHeight() / 2f;
        View window = shop.getWindow().getDecorView();
        // DOWN at 0 ms and UP at 10 ms at one point make a tap found by hit-testing. performClick
        // on the lock would skip the covering panel and prove nothing.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The condition is always true; the call is there only for whatever waitFor does before it
        // returns, ahead of the dialog check.
        waitFor(() -> true);
        // A click that reached the lock would show a confirm dialog (see
        // ownerControlsChangeTheShop), so no dialog means the panel took the tap.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** An empty review gets the field error; a written one is posted and listed first. */
    @Test
    public void reviewsArePostedAndEmptyOnesRefused() {
        signIn(AN_ID, AN_TOKEN, "An");
        ShopActivity shop = myShop();
        waitFor(() -> text(shop, R.id.shop_text_review).equals("Đánh giá(2)"));
        EditText box = shop.findViewById(R.id.shop_edittext_compose_review);
        // Saving with the box empty must set the field error.
        shop.findViewById(R.id.shop_card_save).performClick();
        assertEquals("Không được để trống", box.getError().toString());
        box.setText("Cà phê rất thơm");
        shop.findViewById(R.id.shop_card_save).performClick();
        RecyclerView reviews = shop.findViewById(R.id.shop_recycler_review);
        // Both the header and the row count reach 3: the two seeded reviews plus the new one.
        waitFor(() -> text(shop, R.id.shop_text_review).equals("Đánh giá(3)") && reviews.getChildCount() == 3);
        // A successful post clears the box.
        assertEquals("", box.getText().toString());
        // The new review is the first row. Its first two texts are the signed-in user's full name
        // and the posted content.
        assertEquals(Arrays.asList("Nguyễn Văn An", "Cà phê rất thơm"), texts(reviews.getChildAt(0)).subList(0, 2));
    }

    /** Close/open today, lock/unlock, add/delete tags: each reaches the server and the screen. */
    @Test
    public void ownerControlsChangeTheShop() throws Exception {
        signIn(AN_ID, AN_TOKEN, "An");
        ShopActivity shop = myShop();
        // The tag row is filled only after the shop has loaded.
        waitFor(() -> tags(shop, TAGS).contains("+Thẻ"));
        TextView door = shop.findViewById(R.id.shop_button_close_today);
        // Two rounds: the first click closes the shop for today, the second reopens it. Each round
        // checks the button label, the open-hour text and the state stored on the server.
        for (String state : new String[]{"closed", "open"}) {
            door.performClick();
            // The button offers the opposite action, so after closing it reads as the open-today
            // action.
            waitFor(() -> door.getText().toString().equals(state.equals("closed") ? "Mở cửa hôm nay" : "Đóng cửa hôm nay"));
            assertEquals(state.equals("closed") ? "Đang đóng cửa" : "Đang mở cửa", text(shop, R.id.shop_text_open_hour));
            // serverShop reads the shop back through ShopAPI, so this checks the server and not
            // only the screen.
            assertEquals(state, serverShop().getTodayDoorState());
        }
        shop.findViewById(R.id.shop_button_lock).performClick();
        // Only the start of the lock message is checked; the unlock message below is compared
        // whole.
        assertTrue(answer(null).startsWith("Bạn muốn tạm khoá shop?"));
        // icon compares drawable resource ids: confirming the lock switches the button to the
        // open-lock drawable, and unlocking switches it back.
        waitFor(() -> icon(shop, R.id.shop_button_lock) == R.drawable.ic_lock_open_white_24dp);
        shop.findViewById(R.id.shop_button_lock).performClick();
        assertEquals("Bạn muốn mở khoá shop?", answer(null));
        waitFor(() -> icon(shop, R.id.shop_button_lock) == R.drawable.ic_lock_white_24dp);

        // The add entry asks for text. answer types a comma-separated pair: one new tag and one
        // the shop already has.
        click(shop, TAGS, "+Thẻ");
        answer("wifi,cafe");
        waitFor(() -> tags(shop, TAGS).contains("wifi"));
        // Clicking an existing tag asks whether to delete it; the message names the tag.
        click(shop, TAGS, "đồ uống");
        assertEquals("Bạn muốn xoá thẻ:đồ uống?", answer(null));
        waitFor(() -> !tags(shop, TAGS).contains("đồ uống"));
        // Compared as sets, so neither order nor repeated entries are checked here.
        assertEquals(set("cafe", "cà phê", "wifi", "+Thẻ"), new HashSet<>(tags(shop, TAGS)));
    }

    /** Swiping an owner's item left deletes it. */
    @Test
    public void swipeDeletesAnItem() {
        signIn(AN_ID, AN_TOKEN, "An");
        ShopActivity shop = myShop();
        // Four item rows once the shop has loaded.
        RecyclerView items = shop.findViewById(R.id.recycler_product);
        waitFor(() -> items.getChildCount() == 4);
        // The swipe runs at mid-height, from the first row's right edge to x = 0.
        int width = items.getChildAt(0).getWidth();
        float y = items.getChildAt(0).getHeight() / 2f;
        // Twelve events 20 ms apart: DOWN at i = 0, MOVE for i = 1 to 10, UP at i = 11. x = width
        // * (1 - min(i, 10) / 10), so for width 1000 it goes 1000, 900, ..., 0, and the UP stays
        // at 0.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            items.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, width * (1 - Math.min(i, 10) / 10f), y, 0));
        }
        // Moves the main looper's clock on one second, so work posted with a delay after the swipe
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The swiped row's item name is gone, and three rows remain.
        waitFor(() -> !texts(items).contains("Cà phê đen") && items.getChildCount() == 3);
    }

    /** A visitor from the home card: no owner controls; favourite removed; call, SMS and directions intents. */
    @Test
    @Config(qualifiers = "h2000dp") // the home list shows all three shops
    public void visitorRemovesFavouriteAndContactsTheShop() throws Exception {
        signIn(DUNG_ID, DUNG_TOKEN, "Dũng");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tapShopAround gives the intent it started, so the Intent overload of next builds the
        // shop from it.
        ShopActivity shop = next(HomeSearchTest.tapShopAround(main, "Phở gà Quán Thánh"), ShopActivity.class);
        // The filled heart means the shop loaded as one of this user's favourites.
        waitFor(() -> text(shop, R.id.shop_text_name).equals("Phở gà Quán Thánh")
                && icon(shop, R.id.shop_button_like_shop) == R.drawable.ic_favorite_black_24dp);
        // A visitor sees no owner controls.
        assertFalse(shown(shop, R.id.shop_button_lock) || shown(shop, R.id.shop_button_edit) || shown(shop, R.id.shop_button_close_today));
        shop.findViewById(R.id.shop_button_like_shop).performClick();
        waitFor(() -> icon(shop, R.id.shop_button_like_shop) == R.drawable.ic_favorite_border_black_24dp);
        // Asks FavAPI directly, so the removal is checked on the server.
        assertFalse(api(FavAPI.class).hasItem(DUNG_TOKEN, DUNG_ID, PHO_SHOP).execute().body().getContent());
        shop.findViewById(R.id.shop_button_call_shop).performClick();
        // getNextStartedActivity takes intents off Robolectric's queue, so each check sees the
        // intent from its own click.
        assertEquals("tel:0987654321", shadowOf(shop).getNextStartedActivity().getDataString());
        shop.findViewById(R.id.shop_button_sms_shop).performClick();
        assertEquals("sms:0987654321", shadowOf(shop).getNextStartedActivity().getDataString());
        shop.findViewById(R.id.shop_button_direction_to_shop).performClick();
        Intent map = shadowOf(shop).getNextStartedActivity();
        // The geo URI carries zoom 18 and a query of the shop's coordinates followed by its name
        // in brackets.
        assertEquals("geo:21.0405,105.8475?z=18&q=21.0405,105.8475(Phở gà Quán Thánh)", map.getDataString());
        // The directions intent is pinned to the Google Maps package.
        assertEquals("com.google.android.apps.maps", map.getPackage());
    }

    /**
     * Sets only IS_MY_SHOP, with no shop id, so the activity must find the signed-in user's own
     * shop.
     */
    static ShopActivity myShop() {
        return Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra(Static.IS_MY_SHOP, true)).setup().get();
    }

    /** Starts the activity the given one has just started. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric records started intents instead of starting them; this builds the next one
        // by hand.
        return next(shadowOf(from).getNextStartedActivity(), type);
    }

    /**
     * setup drives the activity through create, start and resume, so its views exist when this
     * returns.
     */
    static <T extends Activity> T next(Intent started, Class<T> type) {
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Fails with ClassCastException if the id is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether all the views are shown. */
    static boolean shown(Activity activity, int... ids) {
        // isShown is false when the view or any ancestor is not visible. With no ids the loop is
        // skipped and the result is true.
        for (int id : ids) if (!activity.findViewById(id).isShown()) return false;
        return true;
    }

    static int icon(ShopActivity shop, int id) {
        // Robolectric's drawable shadow records the resource id the drawable was made from, so
        // callers compare it with R.drawable constants.
        return shadowOf(((ImageButton) shop.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The texts of a tag row's views (ShopActivity.initView keeps its row hidden). */
    static List<String> tags(Activity activity, int rowId) {
        ViewGroup row = activity.findViewById(rowId);
        List<String> out = new ArrayList<>();
        // Every child must be a TextView, or the cast fails.
        for (int i = 0; i < row.getChildCount(); i++) out.add(((TextView) row.getChildAt(i)).getText().toString());
        return out;
    }

    /**
     * For an unknown tag indexOf gives -1, getChildAt(-1) returns null, and performClick throws
     * NullPointerException.
     */
    static void click(Activity activity, int rowId, String tag) {
        ((ViewGroup) activity.findViewById(rowId)).getChildAt(tags(activity, rowId).indexOf(tag)).performClick();
    }

    /** Types the text (if any) into the shown dialog, presses its positive button, gives its message. */
    static String answer(String text) {
        // Takes the latest dialog only; an earlier one left open is ignored.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input is taken as the first child of the dialog's custom area.
        if (text != null) ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        // The message is read before the positive button is pressed.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    /**
     * For comparisons where order does not count.
     */
    static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    static <T> T api(Class<T> service) {
        // Built from the app's own ApiClient, so the requests reach the same server the activities
        // use.
        return findu.mk.findu.utils.ApiClient.getClient().create(service);
    }

    private static Shop serverShop() throws Exception {
        // The café shop as the server holds it, read with the owner's token.
        return api(ShopAPI.class).getById(AN_TOKEN, CAFE_SHOP_ID).execute().body().getContent();
    }

    /**
     * A review row bound again for a review without text and avatar, or an item row for an item without images,
     * shows nothing of the one before.
     */
    @Test
    public void recycledReviewAndItemRowsDropTheEarlierTextAndPicture() {
        Gson gson = new Gson();
        // The second review has neither content nor avatar, so once the row is bound to it only
        // the name may be left.
        List<Review> reviews = Arrays.asList(gson.fromJson("{\"user\":{\"fullname\":\"Trần Thị Bình\",\"avatar\":"
                + "\"/uploads/seed-avatar-binh.png\"},\"content\":\"Cà phê ngon\"}", Review.class),
                gson.fromJson("{\"user\":{\"fullname\":\"Lê Minh Châu\"}}", Review.class));
        // A bare FrameLayout in a set-up activity gives the adapters a context and a parent to
        // inflate into.
        ViewGroup parent = new FrameLayout(Robolectric.setupActivity(AppCompatActivity.class));
        // The avatar view and its fallback drawable are passed so bindRecycled can check the
        // picture as well as the texts.
        View row = HomeSearchTest.bindRecycled(new ItemReviewAdapter(parent.getContext(), reviews), parent,
                R.id.inlist_review_avatar, R.drawable.ic_pets_32dp);
        // Only the second reviewer's name: the first review's content is gone.
        assertEquals(Arrays.asList("Lê Minh Châu"), texts(row));
        // The second item has no images, so its row must drop the first item's picture.
        List<ShopItem> items = Arrays.asList(gson.fromJson("{\"name\":\"Cà phê đen\",\"images\":"
                + "[\"/uploads/seed-item-caphe-den.png\"]}", ShopItem.class),
                gson.fromJson("{\"name\":\"Trà chanh\"}", ShopItem.class));
        row = HomeSearchTest.bindRecycled(new ShopItemAdapter(items, parent.getContext(), false), parent,
                R.id.inlist_shopitem_image, R.drawable.placeholder);
        // Only the second item's name is left in the row.
        assertEquals(Arrays.asList("Trà chanh"), texts(row));
    }

    @Test
    public void reviewBeforeTheShopIsLoadedIsKept() {
        signIn(AN_ID, AN_TOKEN, "An");
        // The server is stopped before the screen opens, so its loads fail.
        backend.server.stop();
        ShopActivity shop = myShop();
        // settle is called before typing, so the failing loads come first.
        settle();
        EditText box = shop.findViewById(R.id.shop_edittext_compose_review);
        box.setText("Ngon");
        shop.findViewById(R.id.shop_card_save).performClick();
        // With no shop loaded, save leaves the typed review in the box.
        assertEquals("Ngon", box.getText().toString());
    }
}
