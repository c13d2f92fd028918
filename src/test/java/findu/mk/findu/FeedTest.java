/*
 * Exercises the feed tab of MainActivity and FeedAdapter against the seeded backend. It covers
 * paging with SpringView pulls, likes toggled and counted, avatar taps that open a shop or a user
 * profile, and a rejected token. It also covers the view type chosen from a post's images, the
 * liked state read from the signed-in user, a like reply that arrives after its row was rebound,
 * and a refresh that fails after the fragment was removed. feedTab and openFeed are static so
 * other tests can reuse them. item scrolls first so a holder exists before its views are read, and
 * pull sends a synthetic drag. The seeded feed has 12 posts: 10 on page 1 and 2 on page 2.
 */
package findu.mk.findu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sackcentury.shinebuttonlib.ShineButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import findu.mk.findu.adapters.FeedAdapter;
import findu.mk.findu.models.Feed;
import findu.mk.findu.services.FeedAPI;
import findu.mk.findu.utils.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * The rule supplies the backend; some tests stop its server to make requests fail.
     */
    @Rule
    public Backend backend = new Backend();

    /** Starts the launcher signed in with the token and selects the feed tab. */
    static FeedFragment feedTab(String token) {
        // The token decides whether the feed request succeeds, which lets a test pass a rejected
        // one.
        Backend.signIn(Backend.AN_ID, token, "Nguyễn Văn An");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // The click above selects the tab at index 1. The fragment manager is then searched for
        // the FeedFragment instance, since other fragments are attached too.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedFragment) return (FeedFragment) f;
        }
        // Fails the test when no FeedFragment is attached after the tab click.
        throw new AssertionError("no feed tab");
    }

    /** Signs An in, starts the launcher, selects the feed tab and waits for the first page (10 of the 12 seeded posts). */
    static FeedFragment openFeed() {
        FeedFragment feed = feedTab(Backend.AN_TOKEN);
        RecyclerView list = feed.mRecyclerView;
        // The first page holds 10 posts, so a count of 10 means page 1 has been bound.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        return feed;
    }

    /** Scrolls the list to the row and returns its view. */
    static View item(RecyclerView list, int position) {
        // scrollToPosition does not lay out at once. The holder for the row appears only after a
        // layout pass, so the code waits for it.
        list.scrollToPosition(position);
        Backend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger drag on the SpringView: dy > 0 pulls down (refresh), dy < 0 pulls up (load more). */
    static void pull(View spring, int dy) {
        // The drag starts at the view's centre. For dy = -300 it moves to y - 150 and then to y -
        // 300, and lifts there, with steps 10 ms apart.
        float x = spring.getWidth() / 2f, y = spring.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All four events share the same downTime t, so SpringView reads them as one gesture.
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void feedPagesRefreshesLikesAndOpensProfiles() {
        FeedFragment feed = openFeed();
        RecyclerView list = feed.mRecyclerView;
        View first = item(list, 0);
        assertEquals("Cà phê Hồ Gươm", text(first, R.id.fragment_itemFeedWithSingleImage_tvUserName));
        assertEquals("Chào buổi sáng! Cà phê phin mới rang hôm nay.", text(first, R.id.fragment_itemFeedWithSingleImage_tvText));

        // like, then unlike (liked by Bình and Dũng, not by An)
        ShineButton liked = first.findViewById(R.id.fragment_likeAndComment_imgLiked);
        // An has not liked this post, so its button starts unchecked; the seeded count is 2.
        assertFalse(liked.isChecked());
        // The first tap likes the post (count 2 to 3, checked), and the second takes the like back
        // (3 to 2, unchecked).
        first.findViewById(R.id.fragment_likeAndComment_viewLike).performClick();
        Backend.waitFor(() -> text(first, R.id.fragment_likeAndComment_tvNumLikes).equals("3"));
        assertTrue(liked.isChecked());
        first.findViewById(R.id.fragment_likeAndComment_viewLike).performClick();
        Backend.waitFor(() -> text(first, R.id.fragment_likeAndComment_tvNumLikes).equals("2"));
        assertFalse(liked.isChecked());

        // a shop's post opens the shop, a user's post the user
        first.findViewById(R.id.fragment_itemFeedWithSingleImage_imgAvatar).performClick();
        // The first post belongs to a shop, so its avatar starts ShopProfileActivity with the shop
        // id under "SHOP_ID_EXT".
        Intent shop = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(ShopProfileActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(Backend.CAFE_SHOP_ID, shop.getStringExtra("SHOP_ID_EXT"));
        // Row 1 uses the text-only layout, whose avatar id differs. It is Dũng's post, so
        // UserProfileActivity gets Dũng's id under "USER_ID_EXT".
        item(list, 1).findViewById(R.id.fragment_item_feed_imgAvatar).performClick();
        Intent user = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(Backend.DUNG_ID, user.getStringExtra("USER_ID_EXT"));

        // load more at the end of the list: page 2 of 2
        View loading = feed.getView().findViewById(R.id.fragment_loadMoreFooter_tvTitle);
        // Scrolling to row 9, the last of page 1, puts the list at its end, so the upward pull
        // asks for more.
        item(list, 9);
        // A pull up of 300 px starts loading page 2, and the footer's title shows while that
        // request runs.
        pull(feed.mSpringView, -300);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Ten rows plus page 2's two give 12.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Xin chào Findu!", text(item(list, 11), R.id.fragment_item_feed_tvText));
        // past the last page nothing more is asked for
        pull(feed.mSpringView, -300);
        // After the last page, a further pull leaves the footer invisible and sends no request.
        // After settle the count is still 12.
        assertEquals(View.INVISIBLE, loading.getVisibility());
        Backend.settle();
        assertEquals(12, list.getAdapter().getItemCount());

        // pulling down at the top reloads page 1 in place of the list
        item(list, 0);
        // A pull down at the top fetches page 1 again and replaces the list with it, so the count
        // goes from 12 back to 10.
        pull(feed.mSpringView, 300);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Cà phê Hồ Gươm", text(item(list, 0), R.id.fragment_itemFeedWithSingleImage_tvUserName));
    }

    @Test
    public void rejectedTokenGivesTheReplyMessage() {
        // The expired token is refused. The reply's message, "Unauthorized", is shown somewhere in
        // the activity, and no rows are added.
        FeedFragment feed = feedTab("expired-token");
        Backend.waitFor(() -> Backend.texts(feed.getActivity()).contains("Unauthorized"));
        assertEquals(0, feed.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void viewTypeFollowsImagesAndLikeFollowsStoredUser() throws Exception {
        // Page 1 is fetched synchronously with execute(), so the adapter can be tested without a
        // fragment or a list.
        List<Feed> feeds = ApiClient.getClient().create(FeedAPI.class).getFeeds(Backend.AN_TOKEN, 1).execute()
                .body().getContent().getDocs();
        // A post parsed from JSON with only a text has no image list at all. It becomes index 10,
        // after the 10 fetched posts.
        feeds.add(new Gson().fromJson("{\"content\":{\"text\":\"x\"}}", Feed.class));
        FeedAdapter adapter = new FeedAdapter(feeds);
        // Post 0 has two images and still gets SINGLE, so the type depends on whether any image is
        // present, not on how many.
        assertEquals(FeedAdapter.FeedViewType.SINGLE.getType(), adapter.getItemViewType(0)); // two images
        assertEquals(FeedAdapter.FeedViewType.SIMPLE.getType(), adapter.getItemViewType(1)); // empty image list
        assertEquals(FeedAdapter.FeedViewType.SIMPLE.getType(), adapter.getItemViewType(10)); // no image list

        // post 1 is liked by Bình and Dũng, post 2 by An; a holder reads the stored user when it is made
        ViewGroup parent = new FrameLayout(Robolectric.setupActivity(AppCompatActivity.class));
        // likedStates makes new holders on each call, so signing in as another user before a call
        // changes the states it reads.
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        // An liked only post 2 (index 1), and Bình liked only post 1 (index 0), so the two results
        // mirror each other.
        assertEquals("[false, true]", likedStates(adapter, parent));
        Backend.signIn("5c1000000000000000000002", "seed-token-binh", "Bình");
        assertEquals("[true, false]", likedStates(adapter, parent));
    }

    private static String likedStates(FeedAdapter adapter, ViewGroup parent) {
        // Returns the checked state of the like button for rows 0 and 1, such as "[false, true]".
        // Each row gets a fresh holder of the type the adapter reports.
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < 2; i++) {
            FeedAdapter.FeedViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Also checks that row 0, which has images, gets a SingleFeedViewHolder and row 1 does
            // not.
            assertEquals(i == 0, holder instanceof FeedAdapter.SingleFeedViewHolder);
            // The ", " separator is added only before the second entry.
            out.append(i > 0 ? ", " : "").append(((ShineButton) holder.itemView.findViewById(R.id.fragment_likeAndComment_imgLiked)).isChecked());
        }
        return out.append("]").toString();
    }

    /** A like answered after the row was bound to another post updates the liked post in the list, not the row. */
    @Test
    public void likeAnsweredAfterRecyclingGoesToTheLikedPost() throws Exception {
        Backend.signIn(Backend.AN_ID, Backend.AN_TOKEN, "An");
        FeedAdapter adapter = new FeedAdapter(ApiClient.getClient().create(FeedAPI.class).getFeeds(Backend.AN_TOKEN, 1)
                .execute().body().getContent().getDocs());
        ViewGroup parent = new FrameLayout(Robolectric.setupActivity(AppCompatActivity.class));
        // One SINGLE holder is made and then rebound, the way a recycled row is reused.
        FeedAdapter.FeedViewHolder holder = adapter.createViewHolder(parent, FeedAdapter.FeedViewType.SINGLE.getType());
        View row = holder.itemView;
        adapter.bindViewHolder(holder, 0); // liked by Bình and Dũng
        // The click sends a like for post 0. Before its reply arrives, the same holder is bound to
        // post 2.
        row.findViewById(R.id.fragment_likeAndComment_viewLike).performClick();
        adapter.bindViewHolder(holder, 2); // liked by An, Châu and Dũng
        // settle lets the like reply arrive. The row still shows post 2's text and its own count
        // of 3, so the reply was not applied to the row.
        Backend.settle();
        assertEquals("Phở gà ta nóng hổi, mở cửa từ 6h sáng.", text(row, R.id.fragment_itemFeedWithSingleImage_tvText));
        assertEquals("3", text(row, R.id.fragment_likeAndComment_tvNumLikes));

        // bound again, the first post shows An's like, and a tap takes it back
        adapter.bindViewHolder(holder, 0);
        // Bound to post 0 again, the row shows 3 (2 + An's like), because the reply updated that
        // post in the adapter's list.
        assertEquals("3", text(row, R.id.fragment_likeAndComment_tvNumLikes));
        // Another tap takes the like back: the count goes from 3 to 2 and the button is unchecked.
        row.findViewById(R.id.fragment_likeAndComment_viewLike).performClick();
        Backend.settle();
        assertEquals("2", text(row, R.id.fragment_likeAndComment_tvNumLikes));
        assertFalse(((ShineButton) row.findViewById(R.id.fragment_likeAndComment_imgLiked)).isChecked());
    }

    @Test
    public void recreatedImageFragmentAndFailedRefreshAfterLeaving() {
        // A bare AppCompat activity hosts a single FeedImageFragment, away from the feed.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        FeedImageFragment image = new FeedImageFragment();
        // The path is set through the setter. The framework rebuilds the fragment on recreate, so
        // the image loading afterwards shows that the path survived recreation.
        image.setImagePath("/uploads/seed-feed-8a.png");
        // commitNow adds the fragment at once, so it exists before recreate().
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, image, "image").commitNow();
        host.recreate();
        // The fragment is found again by its tag in the recreated activity.
        ImageView shown = host.get().getSupportFragmentManager().findFragmentByTag("image").getView().findViewById(R.id.fragment_image_img);
        // Waits until the drawable is no longer the placeholder, which means the server's image
        // arrived.
        Backend.waitFor(() -> shown.getDrawable() != null && shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);

        FeedFragment feed = openFeed();
        // The server is stopped after page 1 has loaded, so the refresh below fails.
        backend.server.stop();
        item(feed.mRecyclerView, 0);
        // The pull down starts the refresh, and the fragment is removed before the failure is
        // handled.
        pull(feed.mSpringView, 300);
        feed.getFragmentManager().beginTransaction().remove(feed).commitNow();
        // The test passes if delivering the failure to the removed fragment throws nothing.
        Backend.settle(); // the failure comes to a fragment no longer added
    }
}
