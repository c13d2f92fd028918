/*
 * Drives EditShopActivity against the stub backend, both on its own and when opened from
 * ShopActivity's create and edit buttons. The tests cover the address spinners, where province,
 * district and ward are each loaded after the level above is picked. They also cover field
 * validation, create versus update, opening and closing times, tags, the image list, GPS location,
 * and camera and gallery photos. Each test signs in a seeded user and fills the form through save,
 * then waits until the activity finishes. byUser then reads the shop back through the app's own
 * ShopAPI to check what the server stored.
 */
package findu.mk.findu;

import static findu.mk.findu.Backend.*;
import static findu.mk.findu.EditUserActivityTest.pickFromGallery;
import static findu.mk.findu.ShopActivityTest.answer;
import static findu.mk.findu.ShopActivityTest.api;
import static findu.mk.findu.ShopActivityTest.click;
import static findu.mk.findu.ShopActivityTest.myShop;
import static findu.mk.findu.ShopActivityTest.next;
import static findu.mk.findu.ShopActivityTest.set;
import static findu.mk.findu.ShopActivityTest.shown;
import static findu.mk.findu.ShopActivityTest.tags;
import static findu.mk.findu.ShopActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Shop;
import findu.mk.findu.services.ShopAPI;
import findu.mk.findu.utils.Static;

@RunWith(RobolectricTestRunner.class)
public class EditShopActivityTest {
    /**
     * Short names for the three address spinners and the tag container, used with items, pick and
     * ShopActivityTest.tags.
     */
    private static final int PROVINCE = R.id.editshop_spinner_province, DISTRICT = R.id.editshop_spinner_district,
            WARD = R.id.editshop_spinner_ward, TAGS = R.id.shopedit_linear_tags;

    @Rule
    public Backend backend = new Backend();


    /** The no-shop panel's create button opens the form; province, district, ward and fields create the shop. */
    @Test
    public void createsAShopFromTheNoShopPanel() throws Exception {
        signIn(DUNG_ID, DUNG_TOKEN, "Dung");
        ShopActivity shop = myShop();
        // In the seed data Dung owns no shop, so ShopActivity shows its no-shop panel.
        waitFor(() -> shown(shop, R.id.shop_linear_noshop));
        shop.findViewById(R.id.shop_btn_createShop).performClick();
        EditShopActivity edit = next(shop, EditShopActivity.class);
        // A ward list that contains Trúc Bạch means the whole chain has loaded for the default
        // province, which is the first item.
        waitFor(() -> items(edit, WARD).contains("Trúc Bạch"));
        assertEquals("Hà Nội", items(edit, PROVINCE).get(0));
        pick(edit, PROVINCE, "Hồ Chí Minh");
        // Picking a province reloads its districts and then their wards. Waiting for a ward of the
        // new province ensures the district list has already changed.
        waitFor(() -> items(edit, WARD).contains("Bến Nghé"));
        assertEquals(Arrays.asList("Quận 1", "Quận 3"), items(edit, DISTRICT));
        pick(edit, DISTRICT, "Quận 3");
        waitFor(() -> items(edit, WARD).contains("Phường 9"));
        pick(edit, WARD, "Phường 9");
        save(edit, "Bún chả Dũng", "0934567890", "5 Lê Lợi");
        waitFor(edit::isFinishing);
        assertEquals("Save successful!", ShadowToast.getTextOfLatestToast());
        Shop saved = byUser(DUNG_ID).getContent();
        // The full address is joined as detail, ward, district, province, separated by commas.
        assertEquals(Arrays.asList("Bún chả Dũng", "0934567890", "5 Lê Lợi, Phường 9, Quận 3, Hồ Chí Minh"),
                Arrays.asList(saved.getName(), saved.getMobile(), saved.getAddress().getFull()));
    }

    /** Name, mobile (8+ characters), address detail are required in turn; a refused create keeps the form. */
    @Test
    public void validationErrorsAndRefusalKeepTheFormOpen() {
        signIn(AN_ID, AN_TOKEN, "An");
        EditShopActivity edit = Robolectric.buildActivity(EditShopActivity.class).setup().get();
        // Waiting for wards means the address chain is complete before any save.
        waitFor(() -> items(edit, WARD).size() > 0);
        int[] fields = {R.id.editshop_name, R.id.editshop_mobile, R.id.editshop_address};
        String[][] entries = {{"", "", ""}, {"Quán", "0934567", ""}, {"Quán", "09345678", ""}};
        // Each round fills one more required field, so the error moves one field along. Round 0
        // leaves all fields empty and only the name is flagged. Round 1 gives a 7-character
        // mobile, "0934567", which is under the 8-character minimum, so only the mobile is
        // flagged. Round 2 gives an 8-character mobile, so only the address is flagged.
        for (int i = 0; i < 3; i++) {
            save(edit, entries[i]);
            for (int f = 0; f < 3; f++) {
                EditText field = edit.findViewById(fields[f]);
                // A field without an error gives null, which String.valueOf turns into "null".
                assertEquals(f == i ? "Không được để trống" : "null", String.valueOf(field.getError()));
                // The error is cleared so that the next round sees only the errors its own save
                // sets.
                field.setError(null);
            }
        }
        save(edit, "Quán", "09345678", "1 Hàng Bông");
        // An already owns a shop, so the server refuses the create. Its CONFLICT reply is shown on
        // screen and the form stays open.
        waitFor(() -> texts(edit).contains("CONFLICT - Người dùng đã có shop"));
        assertFalse(edit.isFinishing());
    }

    /** The edit button opens the shop filled in; hours, tags, images change; save updates that shop. */
    @Test
    public void editShowsTheShopAndSavesChanges() throws Exception {
        signIn(AN_ID, AN_TOKEN, "An");
        ShopActivity shop = myShop();
        waitFor(() -> text(shop, R.id.shop_text_name).equals("Cà phê Hồ Gươm"));
        shop.findViewById(R.id.shop_button_edit).performClick();
        EditShopActivity edit = next(shop, EditShopActivity.class);
        // The ward is the last spinner set from the stored address, so once it reads Hàng Trống
        // the form is filled in.
        waitFor(() -> "Hàng Trống".equals(((Spinner) edit.findViewById(WARD)).getSelectedItem()));
        assertEquals("Hoàn Kiếm", ((Spinner) edit.findViewById(DISTRICT)).getSelectedItem());
        // Times are shown in hours, such as " 7h", and the location as "lat - long".
        assertTrue(texts(edit).containsAll(Arrays.asList("Cà phê Hồ Gươm", "0912345678", "12 Hàng Gai", "Giờ mở cửa:  7h",
                "Giờ đóng cửa:  22h", "21.0288 - 105.853")));
        assertEquals(Arrays.asList("cafe", "cà phê", "đồ uống"), tags(edit, TAGS));

        setTime(edit, R.id.editshop_button_open_time, 6, 30);
        setTime(edit, R.id.editshop_button_close_time, 23, 0);
        // 6:30 is shown as "6h30".
        assertEquals("Giờ mở cửa:  6h30", text(edit, R.id.editshop_text_open_time));
        // Adding wifi and removing cafe leaves three tags, the same count as before but with wifi
        // in the list.
        edit.findViewById(R.id.shopedit_button_add_tags).performClick();
        answer("wifi");
        click(edit, TAGS, "cafe");
        answer(null);
        waitFor(() -> tags(edit, TAGS).size() == 3 && tags(edit, TAGS).contains("wifi"));
        RecyclerView images = edit.findViewById(R.id.editshop_recycleImage);
        // The seeded shop has two images. Deleting the first leaves only seed-shop-cafe-2 (see the
        // later assertion).
        waitFor(() -> images.getChildCount() == 2);
        images.getChildAt(0).findViewById(R.id.imagelistwithdelete_button).performClick();
        waitFor(() -> images.getChildCount() == 1);
        edit.findViewById(R.id.editshop_card_save).performClick();
        waitFor(edit::isFinishing);
        Shop saved = byUser(AN_ID).getContent();
        // The same id proves that save updated the existing shop and did not create a new one.
        assertEquals(CAFE_SHOP_ID, saved.get_id());
        // Times are stored as minutes since midnight: 6*60+30 = 390 and 23*60 = 1380.
        assertEquals(Arrays.asList(390, 1380), Arrays.asList(saved.getOpenTime(), saved.getCloseTime()));
        assertEquals(set("cà phê", "wifi", "đồ uống"), set(saved.getTags()));
        assertEquals(Arrays.asList("/uploads/seed-shop-cafe-2.png"), Arrays.asList(saved.getImages()));
        assertEquals("12 Hàng Gai, Hàng Trống, Hoàn Kiếm, Hà Nội", saved.getAddress().getFull());
    }

    /** GPS without and with a fix; a camera photo is uploaded and listed; both are saved. */
    @Test
    public void photoAndGpsLocationAreSaved() throws Exception {
        signIn(DUNG_ID, DUNG_TOKEN, "Dung");
        Application app = RuntimeEnvironment.getApplication();
        // With location permission already granted, the GPS button reads a location instead of
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        // A camera activity is registered so the capture intent resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        EditShopActivity edit = Robolectric.buildActivity(EditShopActivity.class).setup().get();
        waitFor(() -> items(edit, WARD).size() > 0);
        edit.findViewById(R.id.editshop_button_get_location).performClick();
        // No fix has been simulated yet, so the button only shows the not-found toast.
        assertEquals("GPS location not found!", ShadowToast.getTextOfLatestToast());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.7769);
        fix.setLongitude(106.7009);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // A condition that is already true runs the main looper once, so the simulated fix is
        // delivered before the button is pressed again.
        waitFor(() -> true);
        edit.findViewById(R.id.editshop_button_get_location).performClick();
        assertEquals("10.7769 - 106.7009", text(edit, R.id.editshop_text_location));

        edit.findViewById(R.id.editshop_button_capture).performClick();
        // The capture intent names an output file under the app's external Pictures folder. The
        // test writes an 800x600 PNG there, playing the camera app's part.
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(edit.getExternalFilesDir("Pictures"), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        RecyclerView images = edit.findViewById(R.id.editshop_recycleImage);
        waitFor(() -> images.getChildCount() == 1);
        // The capture file is deleted once its image has been uploaded.
        assertFalse(photo.exists());
        save(edit, "Bún chả Dũng", "0934567890", "5 Lê Lợi");
        waitFor(edit::isFinishing);
        Shop saved = byUser(DUNG_ID).getContent();
        assertEquals(Arrays.asList(10.7769, 106.7009), Arrays.asList(saved.getLocation().getGpsLat(), saved.getLocation().getGpsLong()));
        // An uploaded image is stored under an /uploads/ path.
        assertTrue(saved.getImages().length == 1 && saved.getImages()[0].startsWith("/uploads/"));
    }

    /** A shop id that is no longer found opens a form that creates the shop; a gallery photo is uploaded from a copy. */
    @Test
    public void missingShopIsCreatedWithAGalleryPhotoAndTheUsersFileStays() throws Exception {
        signIn(DUNG_ID, DUNG_TOKEN, "Dung");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditShopActivity edit = Robolectric.buildActivity(EditShopActivity.class,
                new Intent().putExtra(Static.SHOP_ID, "5c20000000000000000009ff")).setup().get();
        waitFor(() -> items(edit, WARD).size() > 0);
        edit.findViewById(R.id.editshop_button_gallery).performClick();
        File own = pickFromGallery(edit);
        RecyclerView images = edit.findViewById(R.id.editshop_recycleImage);
        waitFor(() -> images.getChildCount() == 1);
        save(edit, "Bún chả Dũng", "0934567890", "5 Lê Lợi");
        waitFor(edit::isFinishing);
        assertEquals(1, byUser(DUNG_ID).getContent().getImages().length);
        // The user's own gallery file is still 800 pixels wide, which shows the upload worked on a
        // copy.
        assertEquals(800, ImageIO.read(own).getWidth());
    }

    /**
     * Lists a spinner's entries in order, casting each entry to String.
     */
    private static List<String> items(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) out.add((String) spinner.getItemAtPosition(i));
        return out;
    }

    /**
     * The item must be in the spinner's list. The looper is run once afterwards so the selection
     * listener can start loading the next level.
     */
    private static void pick(Activity activity, int spinnerId, String item) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(items(activity, spinnerId).indexOf(item), false);
        waitFor(() -> true);
    }

    /**
     * Needs at least three values, in the order name, mobile, address; fewer throw
     * ArrayIndexOutOfBoundsException. After clicking save, the main looper runs once so that local
     * validation errors are already set when it returns.
     */
    private static void save(Activity activity, String... nameMobileAddress) {
        int[] ids = {R.id.editshop_name, R.id.editshop_mobile, R.id.editshop_address};
        for (int i = 0; i < 3; i++) ((EditText) activity.findViewById(ids[i])).setText(nameMobileAddress[i]);
        activity.findViewById(R.id.editshop_card_save).performClick();
        waitFor(() -> true);
    }

    /**
     * Opens the picker with the button, sets the time and presses OK, which is what updates the
     * shown time.
     */
    private static void setTime(Activity activity, int buttonId, int hour, int minute) {
        activity.findViewById(buttonId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the shop of any given user id, always with An's token, through the ShopAPI from
     * ShopActivityTest.api.
     */
    private static FdResponse<Shop> byUser(String userId) throws Exception {
        return api(ShopAPI.class).getByUser(AN_TOKEN, userId).execute().body();
    }
}
