/*
 * Runs a menu photo through MenuActivity end to end: the test draws an image with Java2D, writes
 * it where the camera intent asked, sends back the camera result, presses the cropper's first
 * button and reads the recognised rows from the RecyclerView. ShadowMedia replaces
 * MediaStore.Images.Media.getBitmap so the app decodes the written file. Saved items and uploaded
 * images are checked by calling the shop APIs directly with An's token. Two more tests cover the
 * item adapter rebinding one holder and the screen being recreated while the camera is open.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import findu.mk.findu.adapters.ImageItemAdapter;
import findu.mk.findu.models.ImageShopItem;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.services.ShopAPI;
import findu.mk.findu.services.ShopItemAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

/** A menu photo becomes shop items (camera and media store played by the test, real OCR). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenuActivityTest.ShadowMedia.class, qualifiers = "w360dp-h800dp")
public class MenuActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** The device's media store: reads the image the Uri names (Robolectric's own gives a blank bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // try-with-resources closes the stream even if decoding fails; decodeStream gives null
            // for bytes it cannot read, and that null is returned as is.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Before
    public void setUp() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        Backend.installCameraApp();
    }

    @Test
    public void menuPhotoBecomesTickedShopItems() throws Exception {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class,
                new Intent().putExtra(Static.IS_MY_SHOP, true)).setup().get();
        // The add-by-image button is polled for until it shows, since the owner's screen fills in
        // only after its data arrives.
        Backend.waitFor(() -> shop.findViewById(R.id.shop_button_add_by_image).isShown());
        shop.findViewById(R.id.shop_button_add_by_image).performClick();
        // The click starts MenuActivity, and its intent is reused to build that screen so the
        // extras carry over.
        Intent started = shadowOf(shop).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, started).setup().get();
        // The count is read from the server before saving, so the later check can look for exactly
        // two new items.
        int itemsBefore = items().size();

        // Two lines at y 45 and 95, each with a name at x 30 and a price at x 420; they should
        // come back as two name-and-price rows in that order.
        List<List<String>> rows = recognise(menu, photo(640, 120,
                "Pho bo", 30, 45, "45000", 420, 45, "Bun cha", 30, 95, "40000", 420, 95));
        assertEquals(Arrays.asList(Arrays.asList("Pho bo", "45000"), Arrays.asList("Bun cha", "40000")), rows);
        // The crop is added to the shop's images.
        Backend.waitFor(() -> shopImages().length == 3);
        // The third image is the uploaded crop, and its width of 640 matches the drawn photo, so
        // the crop kept the full width.
        assertEquals(640, ImageIO.read(new URL(Static.SERVER_PATH + shopImages()[2])).getWidth());

        // Nothing ticked: the message, and nothing sent.
        menu.findViewById(R.id.menu_button_save).performClick();
        // Saving with no row ticked shows the no_item_selected text and leaves the server's item
        // count unchanged.
        Backend.waitFor(() -> Backend.texts(menu).contains(menu.getString(R.string.no_item_selected)));
        assertEquals(itemsBefore, items().size());

        RecyclerView list = menu.findViewById(R.id.menu_recycler_item);
        // Ticks every laid-out row, which here are the two recognised rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            ((CheckBox) list.getChildAt(i).findViewById(R.id.inlist_imageitem_checkbox)).performClick();
        }
        menu.findViewById(R.id.menu_button_save).performClick();
        // A successful save finishes the screen.
        Backend.waitFor(menu::isFinishing);
        List<String> added = new ArrayList<>();
        for (ShopItem item : items()) {
            // Names are trimmed to match the trimmed rows read during recognition.
            added.add(item.getName().trim() + "/" + item.getPrice());
        }
        assertEquals(itemsBefore + 2, added.size());
        // containsAll keeps the shop's earlier items out of the check, and the list is printed if
        // it fails.
        assertTrue(added.toString(), added.containsAll(Arrays.asList("Pho bo/45000", "Bun cha/40000")));
    }

    /**
     * Grouping of recognised words into rows: a line alone gives a name without price, words apart on a line
     * join the name, a price set a little higher or lower stays on its name's line, and a paragraph of low
     * confidence (a script the models do not know) gives no row.
     */
    @Test
    public void recognisedWordsAreGroupedIntoRows() throws Exception {
        // Built with SHOP_ID directly, without going through the shop screen.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra(Static.SHOP_ID, Backend.CAFE_SHOP_ID)).setup().get();
        // Rows at y 40, 100, 160, 220 and 290: MENU alone, Banh and cuon far apart plus a price, a
        // Cyrillic line, Bun cha with its price 8 px lower, and Tra da with its price 10 px
        // higher.
        List<List<String>> rows = recognise(menu, photo(640, 320, "MENU", 30, 40,
                "Banh", 30, 100, "cuon", 230, 100, "35000", 420, 100, "ЖЩФЯ", 30, 160,
                "Bun cha", 30, 220, "40000", 420, 228, "Tra da", 30, 290, "9000", 420, 280));
        // Only four rows: the Cyrillic line gives none, and the lone heading gets an empty price.
        assertEquals(Arrays.asList(Arrays.asList("MENU", ""), Arrays.asList("Banh cuon", "35000"),
                Arrays.asList("Bun cha", "40000"), Arrays.asList("Tra da", "9000")), rows);
        // The unknown script was read (the screen's full text lists each paragraph's confidence), below the bar.
        String all = ((TextView) menu.findViewById(R.id.menu_textview_content_cloud)).getText().toString();
        // Each paragraph's confidence shows as a "[para value]" tag in the full text; the loop
        // keeps the lowest value, starting from 1.
        Matcher para = Pattern.compile("\\[para ([^\\]]+)\\]").matcher(all);
        float lowest = 1;
        while (para.find()) {
            lowest = Math.min(lowest, Float.parseFloat(para.group(1)));
        }
        // The full text doubles as the failure message.
        assertTrue(all, lowest < Static.TEXT_CONFIDENCE);

        // A ticked row whose name was blanked passes the screen's check; the server's refusal is shown.
        View heading = ((RecyclerView) menu.findViewById(R.id.menu_recycler_item)).getChildAt(0);
        ((EditText) heading.findViewById(R.id.inlist_imageitem_name)).setText(" ");
        // Row 0 is the MENU heading; its name is set to one space and then ticked, and the
        // server's error, prefixed "Error:", must show while the screen stays open.
        heading.findViewById(R.id.inlist_imageitem_checkbox).performClick();
        menu.findViewById(R.id.menu_button_save).performClick();
        Backend.waitFor(() -> Backend.texts(menu).contains("Error:Tên sản phẩm không được để trống"));
        assertFalse(menu.isFinishing());
    }

    /** Draws black text on white (DejaVu Sans 32 px) at the given baselines: text, x, y, ... */
    private static BufferedImage photo(int width, int height, Object... texts) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        // A new TYPE_INT_RGB image starts black, so it is filled white before any text is drawn.
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font("DejaVu Sans", Font.PLAIN, 32));
        // texts is read in triples of text, x, y; a length that is not a multiple of three runs
        // past the array, and wrong element types throw ClassCastException.
        for (int i = 0; i < texts.length; i += 3) {
            g.drawString((String) texts[i], (Integer) texts[i + 1], (Integer) texts[i + 2]);
        }
        g.dispose();
        return image;
    }

    /**
     * Plays the camera (writes the photo where the app asked), crops with the crop screen's own button, and
     * returns the rows shown once recognition is done: name (trimmed) and price of each.
     */
    private static List<List<String>> recognise(MenuActivity menu, BufferedImage photo) throws IOException {
        // The camera was started when the screen opened, and its intent must be
        // ACTION_IMAGE_CAPTURE.
        ShadowActivity.IntentForResult camera = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written to the output the intent names before RESULT_OK is sent, so it is
        // already there when the app reads it.
        Backend.writeCameraPhoto(menu, camera.intent, photo);
        shadowOf(menu).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // On the camera result the screen starts the cropper for a result.
        ShadowActivity.IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Presses the first child of the cropper's content layout; the test relies on that child
        // order.
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        // The cropper's own result code and intent are passed back, as the system would do when it
        // finishes.
        shadowOf(menu).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        RecyclerView list = menu.findViewById(R.id.menu_recycler_item);
        // Needs both at least one row and the progress bar hidden before the rows are read.
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 0 && menu.findViewById(R.id.menu_progress).getVisibility() == View.GONE);
        // A further 100 ms of main-looper time lets pending main-thread work run before the child
        // views are read.
        shadowOf(menu.getMainLooper()).idleFor(Duration.ofMillis(100));

        List<List<String>> rows = new ArrayList<>();
        // Reads laid-out child views rather than adapter data, so only the rows that fit the
        // w360dp-h800dp screen are counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(Arrays.asList(((EditText) row.findViewById(R.id.inlist_imageitem_name)).getText().toString().trim(),
                    ((EditText) row.findViewById(R.id.inlist_imageitem_price)).getText().toString()));
        }
        return rows;
    }

    private static List<ShopItem> items() throws IOException {
        // Reads the cafe's items straight from the server with An's token; Retrofit's body() is
        // null on an error reply, so such a reply throws here.
        return ApiClient.getClient().create(ShopItemAPI.class).list(Backend.AN_TOKEN, Backend.CAFE_SHOP_ID)
                .execute().body().getContent();
    }

    private static String[] shopImages() {
        try {
            return ApiClient.getClient().create(ShopAPI.class).getById(Backend.AN_TOKEN, Backend.CAFE_SHOP_ID)
                    .execute().body().getContent().getImages();
        } catch (IOException e) {
            // Rethrown as an AssertionError so the method declares no checked exception and fits
            // inside a waitFor lambda.
            throw new AssertionError(e);
        }
    }

    /** A row bound again to another item leaves the earlier item as it was; its fields then edit only the new one. */
    @Test
    public void recycledRowEditsOnlyItsItem() {
        List<ImageShopItem> items = new ArrayList<>();
        for (String name : new String[] {"Pho bo", "Bun cha"}) {
            items.add(new ImageShopItem());
            items.get(items.size() - 1).setName(name);
        }
        items.get(0).setPrice("45000");
        items.get(0).setChecked(true);
        AppCompatActivity screen = Robolectric.setupActivity(AppCompatActivity.class);
        ImageItemAdapter adapter = new ImageItemAdapter(items, screen);
        // One holder with a FrameLayout parent and view type 0.
        ImageItemAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(screen), 0);
        adapter.bindViewHolder(holder, 0);
        // Binding that same holder to item 0 and then item 1 acts as a recycled row.
        adapter.bindViewHolder(holder, 1);
        // These edits, made after the rebind, must reach item 1 only.
        holder.mTextName.setText("Bun cha Ha Noi");
        holder.mTextPrice.setText("40000");
        // The click ticks item 1, while item 0 stays ticked as it was set.
        holder.mCheckSelected.performClick();
        List<String> shown = new ArrayList<>();
        for (ImageShopItem item : items) {
            shown.add(item.getName() + "/" + item.getPrice() + "/" + item.isChecked());
        }
        assertEquals(Arrays.asList("Pho bo/45000/true", "Bun cha Ha Noi/40000/true"), shown);
    }

    /** A screen recreated (e.g. rotated) while the camera is open opens no second camera and crops the first one's photo. */
    @Test
    public void recreatedScreenCropsTheOpenCamerasPhoto() throws IOException {
        ActivityController<MenuActivity> screen = Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra(Static.SHOP_ID, Backend.CAFE_SHOP_ID)).setup();
        // The camera started by the first instance; the photo is written before the recreate.
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        Backend.writeCameraPhoto(screen.get(), camera.intent, photo(640, 120, "Pho bo", 30, 45));
        // recreate builds a new instance the way a rotation does.
        MenuActivity menu = screen.recreate().get();
        // The new instance must not start a second camera.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
        // The first camera's result goes to the new instance, which must then start the cropper.
        shadowOf(menu).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(CropImageActivity.class.getName(),
                shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
