/*
 * Shows a list of posts in a RecyclerView using two row layouts: posts without content images use
 * the plain layout, and posts with images use a layout with an image pager and a dot indicator.
 * getItemViewType picks the type per post, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder calls bind. bind draws the post and wires the like, comment and avatar clicks.
 * Each holder reads the user id and access token from default shared preferences once when it is
 * created; these decide whether a post counts as liked and authorise the like and unlike calls. A
 * like result is written back into the adapter's list through replaceFeed.
 */
package findu.mk.findu.adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.rd.PageIndicatorView;
import com.sackcentury.shinebuttonlib.ShineButton;

import findu.mk.findu.CommentActivity;
import findu.mk.findu.R;
import findu.mk.findu.ShopProfileActivity;
import findu.mk.findu.UserProfileActivity;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Feed;
import findu.mk.findu.models.User;
import findu.mk.findu.services.FeedAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.MomentUtils;
import findu.mk.findu.utils.Static;
import findu.mk.findu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

    /**
     * The numbers are the view-type ids handed to RecyclerView; getItemViewType returns them and
     * onCreateViewHolder turns them back into a layout through of.
     */
    public enum FeedViewType {
        SIMPLE(0), // no images
        SINGLE(1); // has images

        private final int type;

        FeedViewType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Scans the values for a matching number; any unknown number falls back to SIMPLE, so
         * of(1) gives SINGLE and of(5) gives SIMPLE.
         */
        public static FeedViewType of(int type) {
            for (FeedViewType value : FeedViewType.values()) {
                if (value.getType() == type) {
                    return value;
                }
            }

            return SIMPLE;
        }
    }

    /**
     * Base for both row holders. As an inner class of the adapter, its subclasses can reach the
     * adapter's list through replaceFeed from their network callbacks.
     */
    public abstract class FeedViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both fields are filled once in the constructor and are empty strings when the preference
         * keys are absent.
         */
        private String sAccessToken;
        private String sUserId;

        protected FeedViewHolder(View itemView) {
            super(itemView);

            // Preferences are read only here, so a holder keeps the id and token it saw when it
            // was created for as long as RecyclerView reuses it.
            getInfoInPrefs(itemView.getContext());
        }

        private void getInfoInPrefs(Context context) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

            sUserId = settings.getString(Static.MY_USERID, "");
            sAccessToken = settings.getString(Static.ACCESS_TOKEN, "");
        }

        /**
         * A post counts as liked when any user in its likes list has the stored user id; a null
         * likes list counts as not liked.
         */
        protected boolean isLiked(Feed feed) {
            List<User> users = feed.getLikes();
            if (users != null) {
                for (User user : users) {
                    if (user.getId().equals(sUserId)) {
                        return true;
                    }
                }
            }

            return false;
        }

        protected String getAccessToken() {
            return sAccessToken;
        }

        protected String getUserId() {
            return sUserId;
        }

        public abstract void bind(Feed feed);
    }

    public class SimpleFeedViewHolder extends FeedViewHolder {
        private Feed currentFeed;

        public SimpleFeedViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * currentFeed is set before the listeners are attached. The listeners read currentFeed at
         * click time rather than the feed passed in, so they use the copy a like response may have
         * swapped in. Each bind replaces the previous listeners on the recycled views.
         */
        public void bind(Feed feed) {
            currentFeed = feed;
            updateFeed(currentFeed);

            itemView.findViewById(R.id.fragment_likeAndComment_viewLike).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeClicked();
                }
            });

            itemView.findViewById(R.id.fragment_likeAndComment_viewComment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = itemView.getContext();
                    Intent intent = new Intent(context, CommentActivity.class);
                    // The whole post is serialised to JSON with Gson and passed under the extra
                    // named "feedId".
                    intent.putExtra("feedId", new Gson().toJson(currentFeed));

                    context.startActivity(intent);
                }
            });

            // Tapping the like button itself runs the same toggle as tapping the surrounding like
            // area.
            itemView.findViewById(R.id.fragment_likeAndComment_imgLiked).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeClicked();
                }
            });

            itemView.findViewById(R.id.fragment_item_feed_imgAvatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts with a shop open that shop's profile by shop id; other posts open the
                    // author's profile by user id.
                    if(currentFeed.getShop() != null){
                        Intent intent = new Intent(itemView.getContext(), ShopProfileActivity.class);
                        intent.putExtra(ShopProfileActivity.SHOP_ID_EXT, currentFeed.getShop().get_id());
                        itemView.getContext().startActivity(intent);

                    }else {
                        Intent intent = new Intent(itemView.getContext(), UserProfileActivity.class);
                        intent.putExtra(UserProfileActivity.USER_ID_EXT, currentFeed.getUser().getId());
                        itemView.getContext().startActivity(intent);
                    }
                }
            });
        }

        /**
         * Sends unlike when the post is already liked, otherwise like, based on the local copy. A
         * 200 response whose status is "OK" puts the server's copy of the clicked post in its
         * place in the adapter's list and, if the row still shows that post, into currentFeed,
         * and redraws it. Any other status is ignored. A non-200 response shows the HTTP message, and
         * a network failure shows the generic connection error.
         */
        private void onLikeClicked() {
            // The clicked post is captured so the callback can tell whether this row was rebound
            // to another post while the request was in flight.
            final Feed clicked = currentFeed;
            // Like or unlike is decided from the local copy before the request is sent, using the
            // preference user id.
            final boolean liked = isLiked(currentFeed);

            FeedAPI api = ApiClient.getClient().create(FeedAPI.class);
            (liked ? api.unlike(getAccessToken(), currentFeed.getId()) : api.like(getAccessToken(), currentFeed.getId()))
                    .enqueue(new Callback<FdResponse<Feed>>() {
                        @Override
                        public void onResponse(Call<FdResponse<Feed>> call, Response<FdResponse<Feed>> response) {
                            if (response.code() == 200) {
                                FdResponse<Feed> fdResponse = response.body();
                                if (fdResponse == null) {
                                    return;
                                }

                                if ("OK".equals(fdResponse.getStatus())) {
                                    replaceFeed(clicked, fdResponse.getContent());
                                    // Identity comparison: if the row now shows a different post,
                                    // only the list entry is replaced and the row is not redrawn
                                    // with a stale post.
                                    if (currentFeed == clicked) {
                                        currentFeed = fdResponse.getContent();
                                        updateFeed(currentFeed);
                                    }
                                }
                            } else {
                                Snackbar.make(itemView, response.message(), Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<FdResponse<Feed>> call, Throwable t) {
                            Snackbar.make(itemView, itemView.getResources().getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
                        }
                    });
        }

        /**
         * The avatar comes from the shop's first image for shop posts and from the author's avatar
         * otherwise. A shop with no images leaves imageUrl empty, and a null or empty value shows
         * the pet icon.
         */
        private void updateFeed(Feed feed) {
            SimpleDraweeView avatar = itemView.findViewById(R.id.fragment_item_feed_imgAvatar);
            String imageUrl = "";
            if(feed.getShop() != null){
                if(feed.getShop().getImages() != null && feed.getShop().getImages().length > 0){
                    imageUrl = feed.getShop().getImages()[0];
                }
            }else {
                imageUrl = feed.getUser().getAvatar();
            }
            if (imageUrl == null || imageUrl.isEmpty()) {
                avatar.setActualImageResource(R.drawable.ic_pets_32dp);
            } else {
                avatar.setImageURI(Utils.fixImageLink(imageUrl));
            }

            TextView tvShopName = itemView.findViewById(R.id.fragment_item_feed_tvShopName);
            if(feed.getShop() != null)
                tvShopName.setText(feed.getShop().getName());
            else
                tvShopName.setText(feed.getUser().getFullname());

            TextView tvMoment = itemView.findViewById(R.id.fragment_item_feed_tvMoment);
            // The time shown is relative to the post's updated date, not its creation date.
            tvMoment.setText(MomentUtils.momentFromNow(itemView.getResources(), feed.getUpdatedDate()));

            TextView tvText = itemView.findViewById(R.id.fragment_item_feed_tvText);
            tvText.setText(feed.getContent().getText());

            TextView tvNumLikes = itemView.findViewById(R.id.fragment_likeAndComment_tvNumLikes);
            // Like and comment counts are the sizes of the post's lists, so they change only when
            // a fresh copy of the post is drawn.
            tvNumLikes.setText(Integer.toString(feed.getLikes().size()));

            TextView tvNumComments = itemView.findViewById(R.id.fragment_likeAndComment_tvNumComments);
            tvNumComments.setText(Integer.toString(feed.getComments().size()));

            ShineButton imgLiked = itemView.findViewById(R.id.fragment_likeAndComment_imgLiked);
            boolean liked = isLiked(feed);
            // The button is changed only when its state differs from the post's, so redrawing a
            // row whose like state is unchanged leaves the button alone.
            if (liked != imgLiked.isChecked()) {
                imgLiked.setChecked(liked, true);
            }
        }
    }

    /**
     * Holder for posts with content images: the same click wiring and like flow as
     * SimpleFeedViewHolder, on the view ids of the image layout, plus an image pager with a dot
     * indicator.
     */
    public class SingleFeedViewHolder extends FeedViewHolder {
        private Feed currentFeed;

        public SingleFeedViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(Feed feed) {
            currentFeed = feed;
            updateFeed(currentFeed);

            itemView.findViewById(R.id.fragment_likeAndComment_viewLike).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeClicked();
                }
            });

            itemView.findViewById(R.id.fragment_likeAndComment_viewComment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = itemView.getContext();
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra("feedId", new Gson().toJson(currentFeed));

                    context.startActivity(intent);
                }
            });

            itemView.findViewById(R.id.fragment_likeAndComment_imgLiked).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeClicked();
                }
            });

            itemView.findViewById(R.id.fragment_itemFeedWithSingleImage_imgAvatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currentFeed.getShop() != null){
                        Intent intent = new Intent(itemView.getContext(), ShopProfileActivity.class);
                        intent.putExtra(ShopProfileActivity.SHOP_ID_EXT, currentFeed.getShop().get_id());
                        itemView.getContext().startActivity(intent);

                    }else {
                        Intent intent = new Intent(itemView.getContext(), UserProfileActivity.class);
                        intent.putExtra(UserProfileActivity.USER_ID_EXT, currentFeed.getUser().getId());
                        itemView.getContext().startActivity(intent);
                    }
                }
            });
        }

        /**
         * The same request and callback flow as the plain holder; here a redraw after a response
         * also rebuilds the image pager.
         */
        private void onLikeClicked() {
            final Feed clicked = currentFeed;
            final boolean liked = isLiked(currentFeed);

            FeedAPI api = ApiClient.getClient().create(FeedAPI.class);
            (liked ? api.unlike(getAccessToken(), currentFeed.getId()) : api.like(getAccessToken(), currentFeed.getId()))
                    .enqueue(new Callback<FdResponse<Feed>>() {
                        @Override
                        public void onResponse(Call<FdResponse<Feed>> call, Response<FdResponse<Feed>> response) {
                            if (response.code() == 200) {
                                FdResponse<Feed> fdResponse = response.body();
                                if (fdResponse == null) {
                                    return;
                                }

                                if ("OK".equals(fdResponse.getStatus())) {
                                    replaceFeed(clicked, fdResponse.getContent());
                                    // As in the plain holder, the row is redrawn only if it still
                                    // shows the clicked post.
                                    if (currentFeed == clicked) {
                                        currentFeed = fdResponse.getContent();
                                        updateFeed(currentFeed);
                                    }
                                }
                            } else {
                                Snackbar.make(itemView, response.message(), Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<FdResponse<Feed>> call, Throwable t) {
                            Snackbar.make(itemView, itemView.getResources().getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
                        }
                    });
        }

        private void updateFeed(Feed feed) {
            SimpleDraweeView avatar = itemView.findViewById(R.id.fragment_itemFeedWithSingleImage_imgAvatar);
            String imageUrl = "";
            if(feed.getShop() != null) {
                if (feed.getShop().getImages() != null && feed.getShop().getImages().length > 0) {
                    imageUrl = feed.getShop().getImages()[0];
                }
            }else {
                imageUrl = feed.getUser().getAvatar();
            }
            // StringUtils.isNotEmpty treats both null and an empty string as missing, so either
            // shows the pet icon, the same rule as in the plain holder.
            if (StringUtils.isNotEmpty(imageUrl)) {
                avatar.setImageURI(Utils.fixImageLink(imageUrl));
            } else {
                avatar.setActualImageResource(R.drawable.ic_pets_32dp);
            }

            TextView tvUserName = itemView.findViewById(R.id.fragment_itemFeedWithSingleImage_tvUserName);
            if(feed.getShop() != null)
                tvUserName.setText(feed.getShop().getName());
            else
                tvUserName.setText(feed.getUser().getFullname());

            TextView tvText = itemView.findViewById(R.id.fragment_itemFeedWithSingleImage_tvText);
            tvText.setText(feed.getContent().getText());

            TextView tvMoment = itemView.findViewById(R.id.fragment_itemFeedWithSingleImage_tvMoment);
            tvMoment.setText(MomentUtils.momentFromNow(itemView.getResources(), feed.getUpdatedDate()));

            TextView tvNumLikes = itemView.findViewById(R.id.fragment_likeAndComment_tvNumLikes);
            tvNumLikes.setText(Integer.toString(feed.getLikes().size()));

            TextView tvNumComments = itemView.findViewById(R.id.fragment_likeAndComment_tvNumComments);
            tvNumComments.setText(Integer.toString(feed.getComments().size()));

            ShineButton imgLiked = itemView.findViewById(R.id.fragment_likeAndComment_imgLiked);
            boolean liked = isLiked(feed);
            if (liked != imgLiked.isChecked()) {
                imgLiked.setChecked(liked, true);
            }

            // getItemViewType sends only posts with a non-null, non-empty image list to this
            // layout; the list is still read from the post handed to updateFeed on every redraw.
            List<String> images = feed.getContent().getImages();
            ViewPager viewPager = itemView.findViewById(R.id.fragment_itemFeedWithSingleImage_viewPager);
            // Each redraw installs a new pager adapter over a copy of the image list, so later
            // changes to the post's own list do not reach the pager.
            viewPager.setAdapter(new ImageSliderPagerAdapter(itemView.getContext(), new ArrayList<>(images)));
            // Keeps one page on each side of the current one loaded.
            viewPager.setOffscreenPageLimit(1);

            final PageIndicatorView indicatorView = itemView.findViewById(R.id.fragment_itemFeedWithSingleImage_pageIndicatorView);

            if (images.size() == 0) {
                // INVISIBLE hides the dots but keeps their space in the layout.
                indicatorView.setVisibility(View.INVISIBLE);
            } else {
                indicatorView.setCount(images.size());
                // Starts the indicator on the first dot, with its dot count equal to the number of
                // images.
                indicatorView.setSelected(0);

                // Keeps the dot indicator in step with the swiped page; the listener of an earlier
                // redraw of this row is dropped first.
                viewPager.clearOnPageChangeListeners();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        indicatorView.setSelected(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }

        /**
         * Walks down the chain of ContextWrapper base contexts until it reaches an
         * AppCompatActivity; returns null if the chain ends without one.
         */
        private AppCompatActivity getActivity(@NonNull View view) {
            Context context = view.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof AppCompatActivity) {
                    return (AppCompatActivity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }

    /**
     * The caller's list, shared by reference; see the constructor.
     */
    private List<Feed> feeds;

    /**
     * Keeps the caller's list by reference. addMoreFeeds and clearFeeds change it without
     * notifying the RecyclerView, and a like toggle puts the server's copy of the post into it.
     */
    public FeedAdapter(List<Feed> feeds) {
        this.feeds = feeds;
    }

    /**
     * Appends at the end, so positions already shown keep their indexes.
     */
    public void addMoreFeeds(List<Feed> newFeeds) {
        feeds.addAll(newFeeds);
    }

    public void clearFeeds() {
        feeds.clear();
    }

    /**
     * Returns -1 when the post is not in the list; the match uses Feed.equals.
     */
    public int getIndexOfElement(Feed feed) {
        return feeds.indexOf(feed);
    }

    /** Puts fresh in the list where feed stands; a feed no longer in the list is left out. */
    private void replaceFeed(Feed feed, Feed fresh) {
        // A post removed or cleared while a like request was in flight gives -1 here and is
        // skipped.
        int index = getIndexOfElement(feed);
        if (index >= 0) {
            feeds.set(index, fresh);
        }
    }

    @NonNull
    @Override
    public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // FeedViewType.of maps the id back; the default branch covers SIMPLE and any unknown id.
        switch (FeedViewType.of(viewType)) {
            case SINGLE: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_item_feed_with_images, parent, false);
                return new SingleFeedViewHolder(view);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_item_feed, parent, false);
                return new SimpleFeedViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FeedViewHolder holder, int position) {
        // position must be within the list; the holder type chosen for this position already
        // matches the post's image state.
        Feed feed = feeds.get(position);
        holder.bind(feed);
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getContent must be non-null. Images null or empty give SIMPLE (0); a list with one image
        // URL gives SINGLE (1).
        Feed feed = feeds.get(position);

        if (feed.getContent().getImages() == null || feed.getContent().getImages().size() == 0) {
            return FeedViewType.SIMPLE.getType();
        } else {
            return FeedViewType.SINGLE.getType();
        }
    }
}
