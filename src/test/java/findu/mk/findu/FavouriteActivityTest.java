package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 15: the signed-in user's favourite shops, opened from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteActivityTest {
    @Rule
    public Backend backend = new Backend();


    private static FavouriteActivity open() {
        return Robolectric.buildActivity(FavouriteActivity.class, new Intent()).setup().get();
    }

    @Test
    public void userTabOpensFavouriteShopsAndTapOpensProfile() {
        Backend.signIn(Backend.DUNG_ID, Backend.DUNG_TOKEN, "Dũng");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.card_myfavotite).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FavouriteActivity.class.getName(), intent.getComponent().getClassName());

        FavouriteActivity fav = Robolectric.buildActivity(FavouriteActivity.class, intent).setup().get();
        RecyclerView list = fav.findViewById(R.id.favorite_recycler_view);
        Backend.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Cà phê Hồ Gươm", "12 Hàng Gai, Hàng Trống, Hoàn Kiếm, Hà Nội",
                "Phở gà Quán Thánh", "20 Quán Thánh, Quán Thánh, Ba Đình, Hà Nội"), Backend.texts(list));

        list.getChildAt(1).findViewById(R.id.inlist_card_fav_shop).performClick();
        Intent next = shadowOf(fav).getNextStartedActivity();
        assertEquals(ShopProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5c2000000000000000000002", next.getStringExtra(ShopProfileActivity.SHOP_ID_EXT));
    }

    @Test
    public void noFavouritesAndNoServer() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        FavouriteActivity fav = open();
        RecyclerView list = fav.findViewById(R.id.favorite_recycler_view);
        Backend.waitFor(() -> fav.findViewById(R.id.favorite_progress).getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());

        backend.server.stop();
        open();
        Backend.waitFor(() -> "Không kết nối được tới máy chủ".equals(ShadowToast.getTextOfLatestToast()));
    }
}
