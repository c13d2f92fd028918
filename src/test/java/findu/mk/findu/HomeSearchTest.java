package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import findu.mk.findu.adapters.ItemInHomeAdapter;
import findu.mk.findu.adapters.ShopAdapter;
import findu.mk.findu.models.Shop;
import findu.mk.findu.utils.Static;

/** The home tab's keyword search around the device location. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeSearchTest {
    @Rule
    public Backend backend = new Backend();

    MainActivity main;
    RecyclerView list;

    /** The device's location fix, as the gps provider reports it. */
    static void fix(double lat, double lng) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * At the cafe, the home tab's empty search lists the shops around; taps the named shop's card and gives the
     * intent it started.
     */
    static Intent tapShopAround(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.home_rcv_shops);
        fix(21.0288, 105.8530);
        search(main, "");
        Backend.waitFor(() -> list.getChildCount() == 3);
        for (int i = 0; ; i++) {
            if (Backend.texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.inlist_card_shop).performClick();
                return shadowOf(main).getNextStartedActivity();
            }
        }
    }

    @Before
    public void setUp() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.home_rcv_shops);
    }

    private static void search(MainActivity main, String keyword) {
        ((EditText) main.findViewById(R.id.home_edittext_search)).setText(keyword);
        main.findViewById(R.id.home_button_search).performClick();
    }

    private void waitForText(String text) {
        Backend.waitFor(() -> Backend.texts(main).contains(text));
    }

    @Test
    public void searchListsMatchingShopsAndOpensProfileAndMap() {
        start();
        fix(21.0288, 105.8530); // at the cafe: the pho shop is 1.4 km away
        search(main, "Phở");
        Backend.waitFor(() -> list.getChildCount() > 0);
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        String open = now >= 360 && now < 840 ? "Mở cửa" : "Đóng cửa"; // the pho shop opens 6:00 - 14:00
        assertEquals(Arrays.asList("Phở gà Quán Thánh", "20 Quán Thánh, Quán Thánh, Ba Đình, Hà Nội", open, "1.4km", "1",
                " •  [45000]  Phở gà ta", " •  [50000]  Phở bò tái"), Backend.texts(list));

        list.getChildAt(0).findViewById(R.id.card_shop_item).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("5c2000000000000000000002", profile.getStringExtra(ShopProfileActivity.SHOP_ID_EXT));

        main.findViewById(R.id.home_button_map).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Phở", map.getStringExtra(Static.CURRENT_SEARCH_KEY));
    }

    @Test
    public void noFixEmptyBoxListsShopsAroundNoResultAndErrors() {
        start();
        search(main, "Phở");
        waitForText("Không tìm thấy vị trí, hãy bật GPS");
        assertEquals(null, list.getAdapter());

        Intent shop = tapShopAround(main, "Phở gà Quán Thánh"); // every shop within 5 km, nearest first, plain
        List<String> shown = Backend.texts(list);
        assertEquals(Arrays.asList("Cà phê Hồ Gươm", "12 Hàng Gai, Hàng Trống, Hoàn Kiếm, Hà Nội"), shown.subList(0, 2));
        assertTrue(shown.indexOf("Nhà sách Tràng Tiền") < shown.indexOf("Phở gà Quán Thánh"));
        assertTrue(!shown.contains(" •  [20000]  Cà phê đen"));
        // distances from the fix, as the keyword list gives them: the cafe is at the fix, the pho shop 1.4 km away
        assertEquals(Arrays.asList("0.0m", "500.0m", "1.4km"), Arrays.asList(shown.get(2),
                shown.get(shown.indexOf("Nhà sách Tràng Tiền") + 2), shown.get(shown.indexOf("Phở gà Quán Thánh") + 2)));
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("5c2000000000000000000002", shop.getStringExtra(Static.SHOP_ID));

        search(main, "sách"); // the book shop is closed today whatever its hours say
        Backend.waitFor(() -> list.getChildCount() == 1 && Backend.texts(list).contains("Nhà sách Tràng Tiền"));
        assertEquals("Đang đóng cửa", Backend.texts(list).get(2));

        search(main, "xe đạp");
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 0);
        waitForText("Tìm thấy 0 shop");

        Backend.signIn(Backend.AN_ID, "expired-token", "An");
        start();
        fix(21.0288, 105.8530);
        search(main, "Phở");
        waitForText("Error code: 401");

        backend.server.stop();
        start();
        fix(21.0288, 105.8530);
        search(main, "Phở");
        waitForText("Không kết nối được tới máy chủ");
    }

    /** A shop card bound again for a shop without address and images shows neither of the shop before (both lists). */
    @Test
    public void recycledShopCardsDropTheEarlierShopsAddressAndPicture() {
        List<Shop> shops = cafeThenBareShop();
        ViewGroup parent = new FrameLayout(Robolectric.setupActivity(AppCompatActivity.class));
        View card = bindRecycled(new ItemInHomeAdapter(parent.getContext(), shops, null, "", parent), parent,
                R.id.inlist_shopitem_image, R.drawable.placeholder);
        assertEquals(Arrays.asList("Quán mới", "0"), Backend.texts(card));
        card = bindRecycled(new ShopAdapter(parent.getContext(), shops, shops.get(0).getLocation()), parent,
                R.id.inlist_shop_image, R.drawable.placeholder);
        assertEquals(Arrays.asList("Quán mới", "0.0m"), Backend.texts(card));
    }

    /** A shop with address and a picture, then one at the same place with neither. */
    static List<Shop> cafeThenBareShop() {
        String at = "\"location\":{\"gpsLat\":21.0288,\"gpsLong\":105.853}}";
        return Arrays.asList(new Gson().fromJson("{\"name\":\"Cà phê Hồ Gươm\",\"address\":{\"full\":\"12 Hàng Gai\"},"
                + "\"images\":[\"/uploads/seed-shop-cafe-1.png\"]," + at, Shop.class),
                new Gson().fromJson("{\"name\":\"Quán mới\"," + at, Shop.class));
    }

    /**
     * Binds the adapter's rows 0 and 1 on one holder, as a recycled row is, once Picasso has put row 0's picture in
     * the image view (it batches its replies on a delay); checks that the view then shows its placeholder.
     */
    static <H extends RecyclerView.ViewHolder> View bindRecycled(RecyclerView.Adapter<H> adapter, ViewGroup parent,
            int imageId, int placeholder) {
        H holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        ImageView image = holder.itemView.findViewById(imageId);
        adapter.bindViewHolder(holder, 0);
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != placeholder;
        });
        adapter.bindViewHolder(holder, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
        return holder.itemView;
    }
}
