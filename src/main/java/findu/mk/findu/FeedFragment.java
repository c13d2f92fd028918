/*
 * Shows a paged feed in a list with pull-to-refresh and pull-to-load-more, and opens PostActivity
 * from a button. The access token is read from the default shared preferences in onCreate, and
 * read again in onResume while it is still empty; fetchFeeds does nothing without it. Each fetch
 * runs one asynchronous Retrofit call, appends the returned page to the adapter, and records the
 * page numbers that decide whether loading more stays enabled. A refresh, a late-arriving token
 * and a RESULT_FIRST_USER return from PostActivity all clear the list and load page 1 again.
 */
package findu.mk.findu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.markushi.ui.CircleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liaoinstan.springview.widget.SpringView;

import findu.mk.findu.adapters.FeedAdapter;
import findu.mk.findu.controls.LoadMoreFooter;
import findu.mk.findu.controls.LoadMoreHeader;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Feed;
import findu.mk.findu.models.Pagination;
import findu.mk.findu.services.FeedAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedFragment extends Fragment {

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    /**
     * Created empty in onCreateView; fetch results are appended to it and never replace it.
     */
    private FeedAdapter mAdapter;
    /**
     * Both page numbers are overwritten by each non-empty response, and their comparison in the
     * finally block turns the load-more footer on or off.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    /**
     * Empty rather than null when no token is stored, which blocks all fetching.
     */
    private String accessToken;
    @BindView(R.id.fragment_feed_rcv)
    RecyclerView mRecyclerView;
    @BindView(R.id.fragment_feed_springView)
    SpringView mSpringView;
    @BindView(R.id.fragment_feed_btnCreatePost)
    CircleButton mCreatePostBtn;

    /**
     * Matched in onActivityResult to recognise the return from PostActivity.
     */
    private static final int RQ_POST_ACTIVITY_CODE = 0;

    public FeedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getInfoInPrefs();
    }

    private void getInfoInPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        accessToken = prefs.getString(Static.ACCESS_TOKEN, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        // Fills the bound fields and wires the button click, so it must run before any of them is
        // used below.
        ButterKnife.bind(this, view);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new FeedAdapter(new ArrayList<Feed>());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mSpringView.setMovePara(0.5f);//阻尼系数
        mSpringView.setType(SpringView.Type.FOLLOW);
        mSpringView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before fetching page 1 keeps refreshed items from being appended after
                // the old ones.
                mAdapter.clearFeeds();
                fetchFeeds(1);
            }

            @Override
            public void onLoadmore() {
                // Asks for the page after the last one received, e.g. 3 after page 2 arrived.
                fetchFeeds(currentPage + 1);
            }
        });
        mSpringView.setHeader(new LoadMoreHeader(getContext()));
        mSpringView.setFooter(new LoadMoreFooter(getContext()));
        // First load; with no token it returns at once, and onResume retries once a token is
        // found.
        fetchFeeds(1);
        return view;
    }

    @OnClick(R.id.fragment_feed_btnCreatePost)
    public void onCreatePostClick() {
        Intent i = new Intent(getContext(), PostActivity.class);
        startActivityForResult(i, RQ_POST_ACTIVITY_CODE);
    }


    private void fetchFeeds(int toPage) {
        if(accessToken == null || accessToken.isEmpty()) {
            return;
        }
        FeedAPI api = ApiClient.getClient().create(FeedAPI.class);
        Call<FdResponse<Pagination<Feed>>> call = api.getFeeds(accessToken, toPage);
        call.enqueue(new Callback<FdResponse<Pagination<Feed>>>() {
            @Override
            public void onResponse(Call<FdResponse<Pagination<Feed>>> call, Response<FdResponse<Pagination<Feed>>> response) {

                try {
                    if(response.code() == 200) {
                        FdResponse<Pagination<Feed>> fdResponse = response.body();
                        // Early returns still pass through the finally block, so the spinner
                        // stops.
                        if(fdResponse.getContent() == null) {
                            return;
                        }
                        Pagination<Feed> pagFeeds = fdResponse.getContent();
                        List<Feed> feeds = pagFeeds.getDocs();
                        // An empty page returns before the counters change, so the footer is
                        // decided from the previous page numbers.
                        if (feeds.isEmpty())
                            return;
                        currentPage = pagFeeds.getPage();
                        totalPages = pagFeeds.getTotalPages();
                        mAdapter.addMoreFeeds(feeds);
                        mAdapter.notifyDataSetChanged();
                        // Scrolls to the first new item, e.g. index 10 when page 2 follows a page
                        // of 10 items.
                        mRecyclerView.smoothScrollToPosition(mAdapter.getIndexOfElement(feeds.get(0)));
                    } else {
                        // An error reply has no parsed body: its HTTP message is shown.
                        Snackbar.make(mRecyclerView, response.message(), Snackbar.LENGTH_LONG).show();
                    }
                } finally {
                    // Runs on every path of onResponse, including the early returns, so loading
                    // indicators never stay open after a reply.
                    mSpringView.onFinishFreshAndLoad();
                    // Load-more stays enabled only while pages remain, e.g. page 3 of 3 disables
                    // it.
                    mSpringView.setEnableFooter(currentPage < totalPages);
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Pagination<Feed>>> call, Throwable t) {
                // The user may have left the screen while the request was under way.
                if (!isAdded()) return;
                mSpringView.onFinishFreshAndLoad();
                Snackbar.make(mRecyclerView, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prefs are reread only while no token is held, so the first token found triggers a fresh
        // load; later resumes do not refetch.
        if(StringUtils.isEmpty(accessToken)) {
            getInfoInPrefs();
            if(StringUtils.isNotEmpty(accessToken)) {
                mAdapter.clearFeeds();
                fetchFeeds(1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_FIRST_USER from PostActivity reloads the feed from page 1.
        if(requestCode == RQ_POST_ACTIVITY_CODE && resultCode == Activity.RESULT_FIRST_USER) {
            // Clearing first avoids duplicating items already shown when page 1 is loaded again.
            mAdapter.clearFeeds();
            fetchFeeds(1);
        }
    }
}
