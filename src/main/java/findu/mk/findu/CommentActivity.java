/*
 * Shows the comments of one feed and lets the user post new ones. The feed arrives as JSON in the
 * intent, and the access token comes from the default shared preferences. onCreate binds the views
 * and wires the SpringView: pull-to-refresh goes to fetchComments, which restarts at page 1, and
 * pull-to-load-more goes to loadMoreItems(currentPage+1). The paging callback shares currentPage
 * and totalPages with those listeners and decides whether the footer stays enabled. Each text
 * change re-tints the send button, and a successful post appends the returned comment and clears
 * the input.
 */
package findu.mk.findu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.liaoinstan.springview.widget.SpringView;

import findu.mk.findu.adapters.CommentAdapter;
import findu.mk.findu.controls.LoadMoreFooter;
import findu.mk.findu.controls.LoadMoreHeader;
import findu.mk.findu.models.Comment;
import findu.mk.findu.models.CommentBodyContent;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Feed;
import findu.mk.findu.models.Pagination;
import findu.mk.findu.services.FeedAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentActivity extends AppCompatActivity {

    /**
     * Compared with the raw text length, so a single space already counts as sendable.
     */
    public static final int MIN_TEXT_LENGTH_TO_SEND = 1;
    /**
     * These four views are null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.activity_feedDetails_rcv) RecyclerView mRecyclerView;
    @BindView(R.id.activity_feedDetails_swipe) SpringView mSpringView;
    @BindView(R.id.activity_feedDetails_editTxtComment) EditText mEditTxtComment;
    @BindView(R.id.activity_feedDetails_btnSend) ImageButton mBtnSend;

    /**
     * Both start at 1, which means no further page. They are replaced by a reply that has
     * comments and reset by a refresh.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    /**
     * Empty when no token is stored, which makes fetchComments skip the network.
     */
    private String accessToken;
    /**
     * Its id keys both the page requests and the post request.
     */
    private Feed feed;
    private CommentAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra named "feedId" holds the whole feed serialized as JSON, not only an id.
        String json = intent.getStringExtra("feedId");
        Gson gson = new Gson();
        this.feed = gson.fromJson(json, Feed.class);

        // The token is read here so that the fetchComments call at the end of onCreate can use it.
        getInfoInPrefs();
        setContentView(R.layout.activity_comment);
        ButterKnife.bind(this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);
        // Starts empty; the same instance is later read back through mRecyclerView.getAdapter() in
        // sendComment.
        mAdapter = new CommentAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        mSpringView.setMovePara(0.5);
        mSpringView.setType(SpringView.Type.FOLLOW);
        mSpringView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                fetchComments();
            }

            @Override
            public void onLoadmore() {
                // Asks for the page after the last one a reply set; the footer is enabled only
                // while currentPage < totalPages.
                loadMoreItems(currentPage+1);
            }
        });
        mSpringView.setHeader(new LoadMoreHeader(this));
        mSpringView.setFooter(new LoadMoreFooter(this));
        mEditTxtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the icon keeps tracking canSendComment.
                setSendButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The first load takes the same path as a pull-to-refresh.
        fetchComments();
    }

    @OnClick(R.id.activity_feedDetails_btnSend)
    void onSendPressed(){
        if(canSendComment()){
            sendComment();
        }
    }
    @OnClick(R.id.activity_feedDetails_btnBack)
    void back(){
        onBackPressed();
        finish();
    }

    /**
     * Changes only the icon; the button stays clickable, and onSendPressed checks canSendComment
     * again.
     */
    private void setSendButtonStatus(){
        if(canSendComment()){
            mBtnSend.setImageResource(R.drawable.ic_send_blue_36dp);
        }else{
            mBtnSend.setImageResource(R.drawable.ic_send_black_36dp);
        }
    }

    private void getInfoInPrefs(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        accessToken = preferences.getString(Static.ACCESS_TOKEN, "");
    }

    private boolean canSendComment(){
        // The null check covers calls made before binding. Example: text "a" has length 1 >= 1, so
        // it is true; an empty field gives false.
        return mEditTxtComment != null && mEditTxtComment.getText().toString().length() >= MIN_TEXT_LENGTH_TO_SEND;
    }

    /**
     * Posts the text as a CommentBodyContent. On 200 the comment returned by the server is
     * appended and scrolled to. On any other status the response message is shown and the text is
     * kept for another try.
     */
    private void sendComment(){
        String commentContent = mEditTxtComment.getText().toString();
        FeedAPI feedAPI = ApiClient.getClient().create(FeedAPI.class);
        CommentBodyContent bodyContent = new CommentBodyContent();
        bodyContent.setContent(commentContent);
        Call<FdResponse<Comment>> request = feedAPI.sendComment(accessToken, feed.getId(), bodyContent);
        request.enqueue(new Callback<FdResponse<Comment>>() {
            @Override
            public void onResponse(Call<FdResponse<Comment>> call, Response<FdResponse<Comment>> response) {

                if(response.code() == 200){
                    Comment comment = response.body().getContent();
                    CommentAdapter adapter = (CommentAdapter) mRecyclerView.getAdapter();
                    adapter.addNewComment(comment);
                    adapter.notifyDataSetChanged();
                    // The index is looked up after adding; a negative result means the comment was
                    // not found, so no scroll happens.
                    int index = adapter.getIndexOfElement(comment);
                    if(index >= 0){
                        mRecyclerView.smoothScrollToPosition(index);
                    }
                    mEditTxtComment.setText("");
                    // Puts the icon back to black now that the field is empty.
                    setSendButtonStatus();
                }else{
                    Snackbar.make(mEditTxtComment, response.message(), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Comment>> call, Throwable t) {
                // On a network failure the typed text stays in the field.
                Snackbar.make(mEditTxtComment, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void fetchComments(){
        // Without a token, no request is made and the list is left as it is; a pull's indicator
        // is stopped.
        if(accessToken == null || accessToken.isEmpty()) {
            mSpringView.onFinishFreshAndLoad();
            return;
        }

        // Refresh clears first and restarts at page 1, so pages already shown are not appended
        // twice, and the page counts start over, as for an empty first page.
        mAdapter.clearComments();
        currentPage = 1;
        totalPages = 1;
        loadMoreItems(1);
    }

    /**
     * Requests one page. A non-empty page records its page and total, appends its comments and
     * scrolls to the first new one.
     */
    private void loadMoreItems(int pageIndex){
        FeedAPI feedAPI = ApiClient.getClient().create(FeedAPI.class);
        Call<FdResponse<Pagination<Comment>>> call = feedAPI.getComments(accessToken, feed.getId(), pageIndex);
        call.enqueue(new Callback<FdResponse<Pagination<Comment>>>() {
            @Override
            public void onResponse(Call<FdResponse<Pagination<Comment>>> call, Response<FdResponse<Pagination<Comment>>> response) {
                try{
                    if (response.code() == 200) {
                        Pagination<Comment> pagination = response.body().getContent();
                        // Returning inside try still runs the finally block, so the indicator
                        // stops and the footer is re-evaluated with the counters unchanged.
                        if(pagination == null) return;
                        List<Comment> comments = pagination.getDocs();
                        if(comments.isEmpty()) return;
                        // Example: a reply for page 2 of 5 sets currentPage 2 and totalPages 5, so
                        // the next load-more asks for page 3.
                        currentPage = pagination.getPage();
                        totalPages = pagination.getTotalPages();
                        mAdapter.addComments(comments);
                        mAdapter.notifyDataSetChanged();
                        // Scrolls to the first comment of the page just added.
                        mRecyclerView.smoothScrollToPosition(mAdapter.getIndexOfElement(comments.get(0)));
                    }else{
                        // Error responses usually carry no parsed body
                        String message = response.body() != null ? response.body().getMessage() : response.message();
                        Snackbar.make(mRecyclerView, message, Snackbar.LENGTH_LONG).show();
                    }
                }finally {
                    mSpringView.onFinishFreshAndLoad();
                    // Example: after a refresh whose first page is empty, both counters stay 1, so
                    // 1 < 1 is false and the footer is disabled.
                    mSpringView.setEnableFooter(currentPage < totalPages);
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Pagination<Comment>>> call, Throwable t) {
                // A failed call leaves both counters as they were, so the footer keeps its
                // previous state.
                mSpringView.onFinishFreshAndLoad();
                Snackbar.make(mRecyclerView, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
