/*
 * Checks CommentActivity against the stub backend. The first test pages through a feed's comments
 * and sends new ones. The second checks the placeholder shown for a feed with no comments and how
 * the first comment replaces it. The Backend rule reseeds the server for each test, so a comment
 * sent in one test is not there in the next. Row lookups and the pull gesture come from FeedTest's
 * helpers.
 */
package findu.mk.findu;

import static findu.mk.findu.FeedTest.item;
import static findu.mk.findu.FeedTest.pull;
import static findu.mk.findu.FeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import findu.mk.findu.adapters.CommentAdapter;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void commentsPageAndSendFromFeedItem() {
        FeedFragment feed = FeedTest.openFeed();
        // Clicking the first feed item's comment button only queues a CommentActivity intent.
        // Building the activity from that same intent gives it the extras the feed passed.
        item(feed.mRecyclerView, 0).findViewById(R.id.fragment_likeAndComment_viewComment).performClick();
        Intent intent = shadowOf(feed.getActivity()).getNextStartedActivity();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.activity_feedDetails_rcv);
        View spring = comments.findViewById(R.id.activity_feedDetails_swipe);
        View loading = comments.findViewById(R.id.fragment_loadMoreFooter_tvTitle);

        // 12 comments, newest first: page 1 holds 10, load more brings the last 2
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Row 0 holds the newest comment because the list is newest first.
        assertEquals("Lê Minh Châu", text(item(list, 0), R.id.fragment_itemComment_tvName));
        assertEquals("Tuyệt vời!", text(item(list, 0), R.id.fragment_itemComment_tvContent));
        item(list, 9);
        pull(spring, -300);
        // The footer becomes visible right after the pull, which shows that a request for page 2
        // has started.
        assertEquals(View.VISIBLE, loading.getVisibility());
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Sáng nay mình ghé rồi, thơm lắm!", text(item(list, 11), R.id.fragment_itemComment_tvContent));
        // page 2 of 2 was the last: no further request
        pull(spring, -300);
        // After the last page the footer stays invisible, so no request was made.
        assertEquals(View.INVISIBLE, loading.getVisibility());

        // empty text is not sent; a text is, and shows first
        EditText box = comments.findViewById(R.id.activity_feedDetails_editTxtComment);
        View send = comments.findViewById(R.id.activity_feedDetails_btnSend);
        // Sending with an empty box makes no request: settle waits until no call is running, and
        // the count is still 12.
        send.performClick();
        Backend.settle();
        assertEquals(12, list.getAdapter().getItemCount());
        box.setText("Mai mình ghé nhé");
        send.performClick();
        // A sent comment is put at position 0, so the count becomes 13 and the top row holds the
        // new text.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("Mai mình ghé nhé", text(item(list, 0), R.id.fragment_itemComment_tvContent));
        assertEquals("Nguyễn Văn An", text(item(list, 0), R.id.fragment_itemComment_tvName));
        // The box is cleared only after a send succeeds.
        assertEquals("", box.getText().toString());
    }

    @Test
    public void noCommentsShowsPlaceholderUntilTheFirst() {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        // The feedId extra is a JSON object that carries the feed's _id. Here it names a seeded
        // feed that has no comments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("feedId", "{\"_id\":\"5c4000000000000000000004\"}");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.activity_feedDetails_rcv);
        Backend.settle();
        // The single row is the NonCommentViewHolder placeholder, not a comment.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof CommentAdapter.NonCommentViewHolder);
        assertTrue(Backend.texts(list).contains("Chưa có bình luận nào"));
        // an empty first page is also the last
        pull(comments.findViewById(R.id.activity_feedDetails_swipe), -300);
        // An empty first page also counts as the last, so pulling shows no footer.
        assertEquals(View.INVISIBLE, comments.findViewById(R.id.fragment_loadMoreFooter_tvTitle).getVisibility());

        ((EditText) comments.findViewById(R.id.activity_feedDetails_editTxtComment)).setText("Sách đẹp quá");
        comments.findViewById(R.id.activity_feedDetails_btnSend).performClick();
        Backend.waitFor(() -> Backend.texts(list).contains("Sách đẹp quá"));
        // The count stays at 1 because the new comment takes the placeholder's place; the
        // placeholder text is gone.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(Backend.texts(list).contains("Chưa có bình luận nào"));
    }
}
