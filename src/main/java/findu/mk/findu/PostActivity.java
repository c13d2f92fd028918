/*
 * Builds a post from typed text and the images picked in Album. Each pick replaces mFiles and
 * refreshes the horizontal preview list. sendPost checks that something is there, builds the
 * multipart parts and calls FeedAPI.createFeed with the stored access token. It finishes only on
 * an OK reply.
 */
package findu.mk.findu;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import findu.mk.findu.adapters.PreviewImageAdapter;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Feed;
import findu.mk.findu.services.FeedAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * New post: a text and images picked with Album, sent as one multipart request (part "content"
 * for the text, one part "images" per file). Result code RESULT_FIRST_USER tells FeedFragment to
 * reload.
 */
public class PostActivity extends AppCompatActivity {

    EditText mEditTextContent;
    RecyclerView mRecyclerView;
    private PreviewImageAdapter mAdapter;
    /**
     * Current selection, passed to checkedList so the picker reopens with these files ticked. Each
     * pick replaces the list rather than changing it in place.
     */
    private ArrayList<AlbumFile> mFiles = new ArrayList<>();
    /**
     * Read once in onCreate; empty when no token is stored.
     */
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        accessToken = PreferenceManager.getDefaultSharedPreferences(this).getString(Static.ACCESS_TOKEN, "");

        mEditTextContent = findViewById(R.id.post_edittext_content);
        mRecyclerView = findViewById(R.id.post_rcv_images);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts on this list, but mFiles later points at each new result, so the
        // adapter must be handed that list with setFiles.
        mAdapter = new PreviewImageAdapter(mFiles);
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.post_button_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album.image(PostActivity.this).multipleChoice()
                        .checkedList(mFiles)
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(ArrayList<AlbumFile> result) {
                                mFiles = result;
                                // Both steps are needed: setFiles swaps in the new list and
                                // notifyDataSetChanged redraws the previews.
                                mAdapter.setFiles(mFiles);
                                mAdapter.notifyDataSetChanged();
                            }
                        })
                        .start();
            }
        });
        findViewById(R.id.post_button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPost();
            }
        });
    }

    private void sendPost() {
        String content = mEditTextContent.getText().toString();
        // A post needs non-blank text or at least one image. Text of only spaces with images
        // attached is sent as typed, untrimmed.
        if (content.trim().isEmpty() && mFiles.isEmpty()) {
            Snackbar.make(mEditTextContent, getString(R.string.post_empty), Snackbar.LENGTH_LONG).show();
            return;
        }
        // The content part is always sent, even empty when only images are posted.
        MultipartBody.Part contentPart = MultipartBody.Part.createFormData("content", content);
        // Sized to the selection; no images gives an empty array.
        MultipartBody.Part[] imageParts = new MultipartBody.Part[mFiles.size()];
        for (int i = 0; i < mFiles.size(); i++) {
            File file = new File(mFiles.get(i).getPath());
            // Every file goes under the same part name "images", keeping its own file name; its
            // bytes are read from the picked path when the request body is written.
            imageParts[i] = MultipartBody.Part.createFormData("images", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));
        }

        ApiClient.getClient().create(FeedAPI.class).createFeed(accessToken, contentPart, imageParts).enqueue(new Callback<FdResponse<Feed>>() {
            @Override
            public void onResponse(Call<FdResponse<Feed>> call, Response<FdResponse<Feed>> response) {
                if (response.code() == 200) {
                    FdResponse<Feed> body = response.body();
                    if (body.getStatus().equals("OK")) {
                        // Only an OK status closes the screen. Every other outcome keeps the typed
                        // text and picked images so the user can send again.
                        setResult(RESULT_FIRST_USER);
                        finish();
                    } else {
                        Snackbar.make(mEditTextContent, body.getStatus() + " - " + body.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // Shows the HTTP reason phrase of a non-200 reply.
                    Snackbar.make(mEditTextContent, response.message(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Feed>> call, Throwable t) {
                Snackbar.make(mEditTextContent, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
