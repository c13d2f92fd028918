/*
 * Checks the favourite-shops screen. A shop is liked on its own page, reached from the home list,
 * and then appears in FavouriteActivity, which is opened from the card on the main pager's fourth
 * page. There it shows its name and address, and a tap starts ShopProfileActivity for that shop. A
 * user with no favourites gets an empty, visible list. A stopped server gives a connection-error
 * toast. FavShopAdapter is also checked for clearing a recycled card. Helpers from
 * ShopActivityTest and HomeSearchTest supply the next started activity, view text, button icons
 * and the recycled binding.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import findu.mk.findu.adapters.FavShopAdapter;

/** A shop made a favourite on its page, then listed among the favourite shops opened from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteActivityTest {
    /**
     * The rule supplies the backend; the second test stops its server to make a request fail.
     */
    @Rule
    public Backend backend = new Backend();


    /**
     * FavouriteActivity is started with an empty intent; it needs no extras in these tests.
     */
    private static FavouriteActivity open() {
        return Robolectric.buildActivity(FavouriteActivity.class, new Intent()).setup().get();
    }

    @Test
    @Config(qualifiers = "h2000dp") // the home list shows all three shops
    public void shopCardFavouriteButtonThenUserTabListsTheShop() {
        // An signs in with the token the backend accepts, so the like and the favourites request
        // both succeed.
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taps the pho shop's card in the list around the cafe, then builds the ShopActivity that
        // the tap asked for.
        ShopActivity shop = ShopActivityTest.next(HomeSearchTest.tapShopAround(main, "Phở gà Quán Thánh"), ShopActivity.class);
        // Waits until the shop has loaded and its like button shows the empty heart, so the click
        // below adds a favourite instead of removing one.
        Backend.waitFor(() -> ShopActivityTest.text(shop, R.id.shop_text_name).equals("Phở gà Quán Thánh")
                && ShopActivityTest.icon(shop, R.id.shop_button_like_shop) == R.drawable.ic_favorite_border_black_24dp);
        assertTrue(ShopActivityTest.shown(shop, R.id.shop_button_like_shop));
        shop.findViewById(R.id.shop_button_like_shop).performClick();
        // The filled heart after the click shows that the like was applied.
        Backend.waitFor(() -> ShopActivityTest.icon(shop, R.id.shop_button_like_shop) == R.drawable.ic_favorite_black_24dp);

        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        // Idling the main looper lets the switch to pager page 3 settle, so the favourites card
        // can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.card_myfavotite).performClick();
        FavouriteActivity fav = ShopActivityTest.next(main, FavouriteActivity.class);
        RecyclerView list = fav.findViewById(R.id.favorite_recycler_view);
        // Exactly one row arrives: the shop liked above is An's only favourite.
        Backend.waitFor(() -> list.getChildCount() == 1);
        // Backend.texts gives the row's shown texts in order: the name, then the address.
        assertEquals(Arrays.asList("Phở gà Quán Thánh", "20 Quán Thánh, Quán Thánh, Ba Đình, Hà Nội"), Backend.texts(list));

        list.getChildAt(0).findViewById(R.id.inlist_card_fav_shop).performClick();
        // getNextStartedActivity gives the intent that the card click started.
        Intent next = shadowOf(fav).getNextStartedActivity();
        assertEquals(ShopProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5c2000000000000000000002", next.getStringExtra(ShopProfileActivity.SHOP_ID_EXT));
    }

    @Test
    public void noFavouritesAndNoServer() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        // With no favourites for An, the progress view going GONE marks the reply as handled, and
        // the list is left visible with zero items.
        FavouriteActivity fav = open();
        RecyclerView list = fav.findViewById(R.id.favorite_recycler_view);
        Backend.waitFor(() -> fav.findViewById(R.id.favorite_progress).getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());

        // With the server stopped, a second FavouriteActivity gets the connection failure, shown
        // as a toast.
        backend.server.stop();
        open();
        Backend.waitFor(() -> "Không kết nối được tới máy chủ".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A card bound again for a favourite shop without address and images shows neither of the shop before. */
    @Test
    public void recycledCardDropsTheEarlierShopsAddressAndPicture() {
        // A bare FrameLayout inside an AppCompat activity serves as the parent to inflate cards
        // into, with no list or server involved.
        ViewGroup parent = new FrameLayout(Robolectric.setupActivity(AppCompatActivity.class));
        FavShopAdapter adapter = new FavShopAdapter(parent.getContext(), HomeSearchTest.cafeThenBareShop());
        // Binds the card first for the cafe, then for the bare shop, and checks that the cafe's
        // picture gave way to the placeholder.
        View card = HomeSearchTest.bindRecycled(adapter, parent, R.id.inlist_fav_shop_image, R.drawable.placeholder);
        // Only the name is left; the cafe's address is not carried over.
        assertEquals(Arrays.asList("Quán mới"), Backend.texts(card));
    }
}
