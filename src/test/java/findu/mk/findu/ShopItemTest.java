/*
 * Tests ShopItemActivity, which shows one item, and EditShopItemActivity, which creates or edits
 * one, against the Backend rule's server, with the same user signed in before each test. Screens
 * are built from intents holding an item or shop id and either IS_MY_SHOP or SHOP_ITEM_IS_CREATE.
 * Tests then click, type and feed in photos through a fake camera or gallery answered with
 * receiveResult. Results are checked on screen and by reading the item back through ShopItemAPI
 * with fetch, and some tests stop the server to see the connection errors.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synnapps.carouselview.CarouselView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.services.ShopItemAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

/** ShopItemActivity and EditShopItemActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ShopItemTest {
    /**
     * Two seeded item ids: the tests open the first as owner and edit it, and open the second as a
     * visitor.
     */
    private static final String BLACK_COFFEE = "5c3000000000000000000101";
    private static final String MILK_COFFEE = "5c3000000000000000000102";

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
    }

    /**
     * isMyShop decides whether owner buttons are offered; the visitor test checks that edit is
     * GONE.
     */
    private static ShopItemActivity openItem(String itemId, boolean isMyShop) {
        return Robolectric.buildActivity(ShopItemActivity.class, new Intent()
                .putExtra(Static.SHOP_ITEM_ID, itemId).putExtra(Static.IS_MY_SHOP, isMyShop)).setup().get();
    }

    private static void layout(Activity activity) {
        // Runs main-looper tasks due within the next 100 ms of virtual time. Tests call it before
        // reading children of a RecyclerView or ViewPager.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void itemShowsCarouselAndReviewsAndPostsReview() {
        ShopItemActivity item = openItem(MILK_COFFEE, false);
        // The header comes from the same string resource the screen uses, followed by the count in
        // brackets.
        String reviews = item.getString(R.string.review);
        // One seeded review for this item.
        Backend.waitFor(() -> Backend.texts(item).contains(reviews + "(1)"));
        layout(item);
        List<String> texts = Backend.texts(item);
        // containsAll ignores order; on failure the message is the whole text list.
        assertTrue(texts.toString(), texts.containsAll(List.of("Cà phê sữa đá", "25000",
                "Cà phê phin với sữa đặc và đá", "Cà phê sữa đá đậm vị.")));
        assertEquals(View.GONE, item.findViewById(R.id.shopitem_button_edit).getVisibility());

        // The carousel has the item's image; a tap opens the viewer on it.
        CarouselView carousel = item.findViewById(R.id.shopitem_carouselView);
        // The carousel's first child is taken as its ViewPager.
        ViewPager pager = (ViewPager) carousel.getChildAt(0);
        // One page, for the item's single image.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Intent viewer = shadowOf(item).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the tapped image's relative server path as its start item.
        assertEquals("/uploads/seed-item-caphe-sua.png", viewer.getStringExtra(Static.IMAGEVIEWER_START_ITEM));

        // An empty review gets the field error; a written one is posted and the list reloaded.
        TextView compose = item.findViewById(R.id.shopitem_edittext_compose_review);
        item.findViewById(R.id.shopitem_card_save).performClick();
        // An empty review is refused with the required-field error.
        assertEquals(item.getString(R.string.error_field_required), compose.getError().toString());
        compose.setText("Thơm, đậm vừa.");
        item.findViewById(R.id.shopitem_card_save).performClick();
        // The count rising to 2 shows the post reached the server and the list was reloaded.
        Backend.waitFor(() -> Backend.texts(item).contains(reviews + "(2)"));
        // A successful post clears the compose field.
        assertEquals("", compose.getText().toString());
        layout(item);
        // Only the review list is searched, so the match is not just the compose field.
        assertTrue(Backend.texts(item.findViewById(R.id.shopitem_recycler_review)).contains("Thơm, đậm vừa."));
    }

    @Test
    public void ownerOpensEditAndDeletesItem() throws IOException {
        ShopItemActivity item = openItem(BLACK_COFFEE, true);
        Backend.waitFor(() -> Backend.texts(item).contains("Cà phê đen"));

        // Edit starts EditShopItemActivity in edit mode for this item.
        item.findViewById(R.id.shopitem_button_edit).performClick();
        Intent edit = shadowOf(item).getNextStartedActivity();
        assertEquals(EditShopItemActivity.class.getName(), edit.getComponent().getClassName());
        // The default is true, so a missing extra fails the assert.
        assertFalse(edit.getBooleanExtra(Static.SHOP_ITEM_IS_CREATE, true));
        assertEquals(BLACK_COFFEE, edit.getStringExtra(Static.SHOP_ITEM_ID));

        // Cancel keeps the item; delete removes it and closes the screen.
        item.findViewById(R.id.shopitem_button_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the cancelled first dialog, a second delete is confirmed.
        item.findViewById(R.id.shopitem_button_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(item::isFinishing);
        // Read straight from the server: the item id now gets NOT_FOUND.
        assertEquals("NOT_FOUND", fetch(BLACK_COFFEE).getStatus());
    }

    /** The screen's answers to a non-OK status and to a failed connection. */
    @Test
    public void itemErrorsAreShown() {
        // No item has this id; the screen shows the server status and message joined by " - ".
        ShopItemActivity missing = openItem("5c30000000000000000009ff", false);
        Backend.waitFor(() -> Backend.texts(missing).contains("NOT_FOUND - Không tìm thấy sản phẩm"));
        // Stopped for the rest of the test: the next screen gets the connection error string, and
        // no item text.
        backend.server.stop();
        ShopItemActivity offline = openItem(MILK_COFFEE, false);
        Backend.waitFor(() -> Backend.texts(offline).contains(offline.getString(R.string.error_connect_server)));
        assertFalse(Backend.texts(offline).contains("Cà phê sữa đá"));
    }

    @Test
    public void createItemIsValidatedGetsPhotoAndIsSaved() throws IOException {
        // Create mode needs SHOP_ID for the shop the new item joins.
        EditShopItemActivity edit = Robolectric.buildActivity(EditShopItemActivity.class, new Intent()
                .putExtra(Static.SHOP_ITEM_IS_CREATE, true).putExtra(Static.SHOP_ID, Backend.CAFE_SHOP_ID)).setup().get();
        TextView name = edit.findViewById(R.id.editshopitem_name);
        TextView price = edit.findViewById(R.id.editshopitem_price);
        TextView info = edit.findViewById(R.id.editshopitem_info);
        String required = edit.getString(R.string.error_field_required);
        View save = edit.findViewById(R.id.editshopitem_card_save);
        // Fields are checked in order name, price, info.
        save.performClick();
        // String.valueOf turns a missing error into "null", so the compare fails readably instead
        // of throwing.
        assertEquals(required, String.valueOf(name.getError()));
        name.setText("Cà phê trứng");
        save.performClick();
        assertEquals(required, String.valueOf(price.getError()));
        price.setText("35000");
        save.performClick();
        assertEquals(required, String.valueOf(info.getError()));
        // Three refused saves leave the screen open.
        assertFalse(edit.isFinishing());

        // The photo is added while the form is still incomplete.
        takePhoto(edit, edit.findViewById(R.id.editshopitem_button_capture));
        RecyclerView images = edit.findViewById(R.id.editshopitem_recycleImage);
        // The null check covers the time before an adapter is set; one image once the photo is in.
        Backend.waitFor(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 1);

        info.setText("Trứng đánh bông");
        save.performClick();
        Backend.waitFor(edit::isFinishing);
        ShopItem created = null;
        // Keeps the last listed item with the new name; if none matches, created stays null and
        // the next line throws.
        for (ShopItem i : ApiClient.getClient().create(ShopItemAPI.class).list(Backend.AN_TOKEN, Backend.CAFE_SHOP_ID)
                .execute().body().getContent()) {
            if ("Cà phê trứng".equals(i.getName())) {
                created = i;
            }
        }
        assertEquals("35000", created.getPrice());
        assertEquals("Trứng đánh bông", created.getInfo());
        assertEquals(1, created.getImages().length);
        // The stored image, read from SERVER_PATH plus its relative path, is 200 px wide, like the
        // one takePhoto wrote.
        assertEquals(200, ImageIO.read(new URL(Static.SERVER_PATH + created.getImages()[0])).getWidth());
    }

    @Test
    public void editItemDeletesImageAndSaves() throws IOException {
        EditShopItemActivity edit = Robolectric.buildActivity(EditShopItemActivity.class, new Intent()
                .putExtra(Static.SHOP_ITEM_IS_CREATE, false).putExtra(Static.SHOP_ITEM_ID, BLACK_COFFEE)).setup().get();
        TextView name = edit.findViewById(R.id.editshopitem_name);
        // The form is filled from the server before the image list is read.
        Backend.waitFor(() -> name.getText().toString().equals("Cà phê đen"));
        layout(edit);
        RecyclerView images = edit.findViewById(R.id.editshopitem_recycleImage);
        // One image row, for the item's one seeded image.
        assertEquals(1, images.getChildCount());

        // Each image row has its own delete button.
        images.getChildAt(0).findViewById(R.id.imagelistwithdelete_button).performClick();
        // Once the list is empty the RecyclerView is hidden.
        Backend.waitFor(() -> images.getVisibility() == View.GONE);
        // The image is gone on the server before any save.
        assertEquals(0, fetch(BLACK_COFFEE).getContent().getImages().length);

        ((TextView) edit.findViewById(R.id.editshopitem_price)).setText("22000");
        // Save sends the price changed on the line above.
        edit.findViewById(R.id.editshopitem_card_save).performClick();
        Backend.waitFor(edit::isFinishing);
        ShopItem saved = fetch(BLACK_COFFEE).getContent();
        // The name is kept as loaded and the price is changed.
        assertEquals("Cà phê đen", saved.getName());
        assertEquals("22000", saved.getPrice());
    }

    private static FdResponse<ShopItem> fetch(String itemId) throws IOException {
        // Returns the whole response, so callers can check the status or the content.
        return ApiClient.getClient().create(ShopItemAPI.class).get(Backend.AN_TOKEN, itemId).execute().body();
    }

    /** Plays the camera app: writes a 200x150 JPEG where the app asked and answers RESULT_OK. */
    private static void takePhoto(Activity activity, View captureButton) throws IOException {
        Backend.installCameraApp();
        captureButton.performClick();
        // The request holds the intent the screen started; writeCameraPhoto gets that intent to
        // find where to write.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Backend.writeCameraPhoto(activity, request.intent, new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB));
        // The result comes back with the request's own intent, with no data intent of its own.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void reviewBeforeTheItemIsLoadedIsKept() {
        // Stopped before the screen opens, so the item never loads.
        backend.server.stop();
        ShopItemActivity item = openItem(MILK_COFFEE, false);
        Backend.settle();
        TextView compose = item.findViewById(R.id.shopitem_edittext_compose_review);
        compose.setText("Ngon");
        item.findViewById(R.id.shopitem_card_save).performClick();
        // With no item loaded, save keeps the typed review.
        assertEquals("Ngon", compose.getText().toString());
    }

    /** A gallery photo is uploaded from a copy, leaving the user's file; a save the server refuses keeps the form. */
    @Test
    public void editGetsGalleryPhotoAndKeepsRefusedSave() throws IOException {
        EditShopItemActivity edit = Robolectric.buildActivity(EditShopItemActivity.class, new Intent()
                .putExtra(Static.SHOP_ITEM_IS_CREATE, false).putExtra(Static.SHOP_ITEM_ID, BLACK_COFFEE)).setup().get();
        TextView name = edit.findViewById(R.id.editshopitem_name);
        Backend.waitFor(() -> name.getText().toString().equals("Cà phê đen"));
        edit.findViewById(R.id.editshopitem_button_gallery).performClick();
        // pickFromGallery, from EditUserActivityTest, answers the gallery request and returns the
        // user's picked file.
        File own = EditUserActivityTest.pickFromGallery(edit);
        RecyclerView images = edit.findViewById(R.id.editshopitem_recycleImage);
        // Two images: the item's one plus the picked photo.
        Backend.waitFor(() -> images.getAdapter().getItemCount() == 2);
        // The user's file still measures 800 px wide after the upload.
        assertEquals(800, ImageIO.read(own).getWidth());

        // A single space is sent, and the server's BAD_REQUEST text is shown.
        name.setText(" ");
        edit.findViewById(R.id.editshopitem_card_save).performClick();
        Backend.waitFor(() -> Backend.texts(edit).contains("BAD_REQUEST - Tên sản phẩm không được để trống"));
        // A refused save leaves the form open.
        assertFalse(edit.isFinishing());
    }

    /** Edit of an item that is not found: a photo has no item to join and save sends nothing, without a crash. */
    @Test
    public void editOfMissingItemTakesNoPhotoAndNoSave() throws IOException {
        EditShopItemActivity edit = Robolectric.buildActivity(EditShopItemActivity.class, new Intent()
                .putExtra(Static.SHOP_ITEM_IS_CREATE, false).putExtra(Static.SHOP_ITEM_ID, "5c30000000000000000009ff")).setup().get();
        // The item id does not exist, so the load shows NOT_FOUND.
        Backend.waitFor(() -> Backend.texts(edit).contains("NOT_FOUND - Không tìm thấy sản phẩm"));
        takePhoto(edit, edit.findViewById(R.id.editshopitem_button_capture));
        // With no item to attach to, the photo upload shows this failure text.
        Backend.waitFor(() -> Backend.texts(edit).contains("Upload file failed"));
        // All three fields are filled, so the form passes its own required-field checks.
        for (int field : new int[]{R.id.editshopitem_name, R.id.editshopitem_price, R.id.editshopitem_info}) {
            ((TextView) edit.findViewById(field)).setText("1");
        }
        edit.findViewById(R.id.editshopitem_card_save).performClick();
        Backend.settle();
        // Save did not close the screen.
        assertFalse(edit.isFinishing());
    }

    /** A screen recreated (e.g. rotated) while the camera is open uploads that camera's photo. */
    @Test
    public void recreatedScreenUploadsTheOpenCamerasPhoto() throws IOException {
        Backend.installCameraApp();
        ActivityController<EditShopItemActivity> screen = Robolectric.buildActivity(EditShopItemActivity.class, new Intent()
                .putExtra(Static.SHOP_ITEM_IS_CREATE, true).putExtra(Static.SHOP_ID, Backend.CAFE_SHOP_ID)).setup();
        // The capture request goes out from the first instance.
        screen.get().findViewById(R.id.editshopitem_button_capture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The photo is written while that first instance still exists.
        Backend.writeCameraPhoto(screen.get(), camera.intent, new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB));
        // recreate tears the activity down and builds it again, as on rotation; get then returns
        // the new instance.
        EditShopItemActivity edit = screen.recreate().get();
        // The result reaches the new instance with the request intent the old one made.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        RecyclerView images = edit.findViewById(R.id.editshopitem_recycleImage);
        Backend.waitFor(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 1);
    }
}
