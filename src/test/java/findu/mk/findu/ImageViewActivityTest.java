/*
 * Opens ImageViewActivity with three image paths, a caption and the second path as the start item.
 * It checks the caption, the page count, the starting page, and that every page laid out gets a
 * drawable. The start item is given as a path, and the pager opens at that path's index, 1.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import findu.mk.findu.utils.Static;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
    /**
     * The rule supplies the backend that serves the image paths below.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void pagerOfPathsOpensOnStartItem() {
        // Paths on the backend; the viewer loads each from the server.
        String[] paths = {"/uploads/seed-feed-8a.png", "/uploads/seed-feed-8b.png", "/uploads/seed-feed-8c.png"};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra(Static.IMAGEVIEWER_PATHS, paths)
                .putExtra(Static.IMAGEVIEWER_NAME, "Hồ Gươm buổi sáng.")
                .putExtra(Static.IMAGEVIEWER_START_ITEM, paths[1]);
        // setup() takes the activity to resumed, so the pager is laid out before the checks.
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();

        assertEquals("Hồ Gươm buổi sáng.", ((TextView) viewer.findViewById(R.id.imageview_text_name)).getText().toString());
        ViewPager pager = viewer.findViewById(R.id.image_viewer_viewpaper);
        // One page per path, starting at index 1 because paths[1] was given as the start item.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // the start page and its neighbours get their images from the server
        assertEquals(3, pager.getChildCount());
        // Picasso batches its replies on a delay: the clock is moved on while waiting
        Backend.waitFor(() -> {
            // Each poll moves the main looper's clock on by 250 ms, so Picasso's delayed
            // deliveries run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Each laid-out page holds an image view under this id.
                ImageView page = ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.imageview_photoview);
                // A page that has no drawable yet keeps the wait going.
                if (page.getDrawable() == null) return false;
            }
            return true;
        });
    }
}
