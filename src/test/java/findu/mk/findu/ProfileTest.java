/*
 * Opens ShopProfileActivity and UserProfileActivity with an id extra against the test server, and
 * checks the header texts and each tab's list through Backend.texts. rows() waits until a tab's
 * RecyclerView exists and has laid out an exact number of children; the tall h2000dp screen lets
 * every expected row be laid out at once. The error cases sign in with a refused token or stop the
 * server. The last test adds the profile tab fragments with empty arguments to a bare activity,
 * removes them, then settles.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;



import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import findu.mk.findu.profile.FeedShopProfileFragment;
import findu.mk.findu.profile.FeedUserProfileFragment;
import findu.mk.findu.profile.ShopInfoProfileFragment;
import findu.mk.findu.profile.ShopItemProfileFragment;

/** The shop profile (SHOP_ID_EXT) and the user profile (USER_ID_EXT). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
    }

    private static ShopProfileActivity shop(String id) {
        Intent intent = new Intent().putExtra(ShopProfileActivity.SHOP_ID_EXT, id);
        return Robolectric.buildActivity(ShopProfileActivity.class, intent).setup().get();
    }

    private static UserProfileActivity user(String id) {
        Intent intent = new Intent().putExtra(UserProfileActivity.USER_ID_EXT, id);
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    /** The texts of the list under the view id once it shows the given number of rows. */
    private static List<String> rows(Activity activity, int id, int count) {
        // The view is looked up again on each poll, because a tab's list may not exist until the
        // pager creates that tab.
        Backend.waitFor(() -> activity.findViewById(id) != null
                && ((RecyclerView) activity.findViewById(id)).getChildCount() == count);
        // Texts of the whole list, in view order.
        return Backend.texts(activity.findViewById(id));
    }

    @Test
    public void shopProfileShowsHeaderAndTabs() {
        ShopProfileActivity shop = shop(Backend.CAFE_SHOP_ID);
        ViewPager pager = shop.findViewById(R.id.activity_shopProfile_viewPager);
        // Polled until the pager has an adapter before any text is read.
        Backend.waitFor(() -> pager.getAdapter() != null);
        // name, item count, likes; then the tab titles
        assertEquals(Arrays.asList("Shop", "Cà phê Hồ Gươm", "4", "Sản phẩm", "2", "Lượt thích", "Theo dõi",
                "Thông tin", "Hình ảnh", "Bài Đăng", "Sản phẩm"), Backend.texts(shop).subList(0, 11));

        // Info tab texts: address, phone and opening hours.
        assertTrue(Backend.texts(shop).containsAll(Arrays.asList("12 Hàng Gai, Hàng Trống, Hoàn Kiếm, Hà Nội", "0912345678", "Từ 7h đến 22h")));
        pager.setCurrentItem(1);
        // The images tab shows two rows.
        rows(shop, R.id.fragment_shopImageProfile_rcv, 2);
        pager.setCurrentItem(2);
        List<String> posts = rows(shop, R.id.fragment_profileFeed_rcv, 3);
        // The newest post comes first: author, time ago, then text.
        assertEquals(Arrays.asList("Cà phê Hồ Gươm", "30 phút trước", "Chào buổi sáng! Cà phê phin mới rang hôm nay."),
                posts.subList(0, 3));
        // Older posts follow further down.
        assertTrue(posts.indexOf("Giảm 10% cho khách đến trước 8h sáng.") < posts.indexOf("Khai trương Cà phê Hồ Gươm!"));
        pager.setCurrentItem(3);
        // an item without images (Trà chanh) is listed too
        assertEquals(Arrays.asList("Cà phê đen", "20.000", "Cà phê sữa đá", "25.000", "Bạc xỉu", "30.000", "Trà chanh", "15.000"),
                rows(shop, R.id.fragment_shopItemsProfile_rcv, 4));
    }

    @Test
    public void userProfileShowsHeaderAndPosts() {
        UserProfileActivity user = user(Backend.DUNG_ID);
        ViewPager pager = user.findViewById(R.id.activity_userProfile_viewPager);
        Backend.waitFor(() -> pager.getAdapter() != null);
        // The name shows twice in the header, followed by a like count of 0.
        assertEquals(Arrays.asList("Phạm Quốc Dũng", "Phạm Quốc Dũng", "0", "Lượt thích", "Theo dõi", "Bài Đăng"),
                Backend.texts(user).subList(0, 6));
        List<String> posts = rows(user, R.id.fragment_profileFeed_rcv, 4);
        assertEquals(Arrays.asList("Phạm Quốc Dũng", "1 giờ trước", "Cuối tuần này đi đâu chơi ở Hà Nội nhỉ?"), posts.subList(0, 3));
        assertTrue(posts.indexOf("Hồ Gươm buổi sáng.") < posts.indexOf("Xin chào Findu!"));
    }

    @Test
    public void rejectedTokenAndNoServer() {
        // a rejected token leaves the bare header
        Backend.signIn(Backend.AN_ID, "expired-token", "An");
        List<Activity> screens = Arrays.asList(shop(Backend.CAFE_SHOP_ID), user(Backend.DUNG_ID));
        Backend.settle();
        for (Activity screen : screens) {
            // The shop header has one more static label than the user header, for its item count.
            assertEquals(screen instanceof ShopProfileActivity ? Arrays.asList("Shop", "Sản phẩm", "Lượt thích", "Theo dõi")
                    : Arrays.asList("User", "Lượt thích", "Theo dõi"), Backend.texts(screen));
        }

        backend.server.stop();
        ShopProfileActivity shop = shop(Backend.CAFE_SHOP_ID);
        Backend.settle();
        // The connection error text is shown as is, naming the server address and port the app
        // uses.
        assertTrue(Backend.texts(shop).contains("Failed to connect to /127.0.0.1:3005"));
    }

    /** Tabs with no shop or user in their arguments: no address shown, and refused replies after the tab is gone. */
    @Test
    public void tabsWithoutDataAndRepliesAfterLeaving() {
        // A refused token, so every tab's request comes back refused.
        Backend.signIn(Backend.AN_ID, "expired-token", "An");
        FragmentManager fm = Robolectric.setupActivity(AppCompatActivity.class).getSupportFragmentManager();
        ShopInfoProfileFragment info = new ShopInfoProfileFragment();
        // An empty Bundle carries no shop or user id.
        info.setArguments(new Bundle());
        fm.beginTransaction().add(android.R.id.content, info).commitNow();
        // With no data the location shows its default text.
        assertEquals("Chưa cập nhật", ((TextView) info.getView().findViewById(R.id.fragment_shopInfoProfile_tvShopLocation)).getText().toString());
        // Each tab is added and removed at once, so any reply to its request arrives after it is
        // gone.
        for (Fragment tab : Arrays.asList(new FeedShopProfileFragment(), new FeedUserProfileFragment(), new ShopItemProfileFragment())) {
            tab.setArguments(new Bundle());
            fm.beginTransaction().add(android.R.id.content, tab).commitNow();
            fm.beginTransaction().remove(tab).commitNow();
        }
        // settle lets those late replies run; the test passes as long as nothing throws.
        Backend.settle();
    }
}
