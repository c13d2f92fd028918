/*
 * Creates a post from the feed: FeedTest.openFeed gives the feed fragment, and its create-post
 * button starts PostActivity, which the test fills in. An empty send is refused with a message; a
 * photo is then written to the cache dir and handed to Album's static result callback as if it had
 * been picked. After a send with text the screen finishes with result code 1, which is passed back
 * to the feed's activity so the feed reloads with the new post on top.
 */
package findu.mk.findu;

import static findu.mk.findu.FeedTest.item;
import static findu.mk.findu.FeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void newPostWithImageShowsAtTopOfReloadedFeed() throws Exception {
        FeedFragment feed = FeedTest.openFeed();
        feed.mCreatePostBtn.performClick();
        Intent postIntent = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), postIntent.getComponent().getClassName());
        PostActivity post = Robolectric.buildActivity(PostActivity.class, postIntent).setup().get();

        // neither text nor image: its message, nothing sent
        post.findViewById(R.id.post_button_send).performClick();
        // Pending work is settled first, so a send, had one happened, would already have finished
        // the screen.
        Backend.settle();
        assertTrue(Backend.texts(post).contains("Hãy nhập nội dung hoặc chọn ảnh"));
        assertFalse(post.isFinishing());

        // one photo chosen in Album (the gallery's part: the file and the picker's answer)
        post.findViewById(R.id.post_button_images).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        // An 8x8 PNG in the cache dir gives the picker's answer a real file path.
        File photo = new File(post.getCacheDir(), "banh-mi.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumFile file = new AlbumFile();
        file.setPath(photo.getPath());
        ArrayList<AlbumFile> chosen = new ArrayList<>();
        chosen.add(file);
        // Calls the result callback Album holds statically, as its picker does on confirm; the
        // preview list then holds one image.
        AlbumActivity.sResult.onAction(chosen);
        assertEquals(1, ((RecyclerView) post.findViewById(R.id.post_rcv_images)).getAdapter().getItemCount());

        ((EditText) post.findViewById(R.id.post_edittext_content)).setText("Bánh mì nóng mới ra lò");
        post.findViewById(R.id.post_button_send).performClick();
        Backend.waitFor(post::isFinishing);
        // The same result code, 1, is handed to the feed below.
        assertEquals(1, shadowOf(post).getResultCode());

        // the feed reloads with the shop's new post on top
        RecyclerView list = feed.mRecyclerView;
        // The post result goes to the feed's activity together with the intent that opened the
        // post screen.
        shadowOf(feed.getActivity()).receiveResult(postIntent, 1, null);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        View top = item(list, 0);
        assertEquals("Bánh mì nóng mới ra lò", text(top, R.id.fragment_itemFeedWithSingleImage_tvText));
        // The author shown is the cafe, matching the comment that the shop posted it.
        assertEquals("Cà phê Hồ Gươm", text(top, R.id.fragment_itemFeedWithSingleImage_tvUserName));
        // The image pager holds the one chosen photo.
        assertEquals(1, ((ViewPager) top.findViewById(R.id.fragment_itemFeedWithSingleImage_viewPager)).getAdapter().getCount());
    }
}
