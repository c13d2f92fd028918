/*
 * Shows one shop item, fetched from the server by the id in the launching intent, with its images
 * in a carousel, its reviews in a list and a box for posting a new review, plus edit and delete
 * buttons when the viewer owns the shop. onCreate reads the intent extras and the stored user id
 * and token, then wires the views. onResume starts a load when no item is held or shouldReFetch is
 * set, and a successful item load chains into a review load. Each network callback ends by
 * redrawing the item fields from _shopItem through displayShopItemInfo. A posted review reloads
 * the review list, and a confirmed delete closes the screen once the server reports success.
 */
package findu.mk.findu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ImageListener;

import findu.mk.findu.adapters.ItemReviewAdapter;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Review;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.models.User;
import findu.mk.findu.services.ReviewAPI;
import findu.mk.findu.services.ShopItemAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ShopItemActivity extends AppCompatActivity {

    /**
     * Pages are filled one at a time by the image listener from _shopItem's image paths; the page
     * count is set in displayShopItemInfo.
     */
    CarouselView mCarouselImage;

    ImageButton mBtnBack;
    ImageButton mBtnEdit;
    ImageButton mBtnDelete;

    Button mBtnOpenShop;
    TextView mTextShopName;

    HorizontalScrollView mScrollImages;
    LinearLayout mLinearImages;

    TextView mTextName;
    TextView mTextInfo;
    TextView mTextPrice;
    EditText mEditTextReview;
    RecyclerView mRecyclerReview;
    CardView mCardSend;

    TextView mTextReviewCount;


    /**
     * Starts true so the first onResume loads the item. It is cleared as soon as a fetch is
     * started, and set again before the editor opens and when a delete is confirmed, so the next
     * resume reloads.
     */
    boolean shouldReFetch = true;
    /**
     * Read from the intent before prepareView, which uses it to decide whether the edit and delete
     * buttons are shown.
     */
    boolean isMyShop = false;
    /**
     * Null until an item fetch returns status OK. postReview, sendDeleteItem and
     * displayShopItemInfo each check it for null before using it.
     */
    ShopItem _shopItem;

    /**
     * Both values come from the default shared preferences and are an empty string when nothing is
     * stored; the token is passed with every request made here.
     */
    private String sUserId;
    private String sAccessToken;
    private String sShopItemId = "";

    /**
     * This one list instance is handed to each review adapter; fetchReviews clears and refills it
     * in place.
     */
    private List<Review> _lstReview;
    private RecyclerView.Adapter _reviewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_item);

        sShopItemId = getIntent().getStringExtra(Static.SHOP_ITEM_ID);

        // Defaults to false when the extra is absent, which keeps the edit and delete buttons
        // hidden.
        isMyShop = getIntent().getBooleanExtra(Static.IS_MY_SHOP,false);

        // Must come after isMyShop is read, because prepareView chooses button visibility and
        // listeners from it.
        prepareView();
        getInfoInPrefs();

        // Only a message is shown here; no load starts for this id because onResume requires more
        // than ten characters.
        if(sShopItemId.length()<=0){
            Snackbar.make(mEditTextReview,"Item không tồn tại",Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads when nothing is held yet or a reload has been flagged.
        if(_shopItem ==null || shouldReFetch){
            // Ids of ten characters or fewer never start a fetch, so an empty id leaves the screen
            // blank.
            if(sShopItemId.length() > 10) {
                fetchShopItem();
                // The flag is cleared when the request is queued, not when it succeeds; a failed
                // first load is still retried on the next resume because _shopItem stays null.
                shouldReFetch =false;
            }
        }
    }

    private void prepareView(){
        mBtnBack = (ImageButton) findViewById(R.id.shopitem_button_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mBtnEdit = (ImageButton) findViewById(R.id.shopitem_button_edit);
        mBtnDelete = (ImageButton) findViewById(R.id.shopitem_button_delete);

        mTextShopName = (TextView) findViewById(R.id.shopitem_text_shop_name);
        mBtnOpenShop = (Button) findViewById(R.id.shopitem_button_open_shop);
        mBtnOpenShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shop profile only when the loaded item carries a shop with an id;
                // otherwise an error message is shown.
                if (_shopItem != null && _shopItem.getShop() != null && _shopItem.getShop().get_id() != null) {
                    Intent _shopProfile = new Intent(ShopItemActivity.this, ShopProfileActivity.class);
                    _shopProfile.putExtra(ShopProfileActivity.SHOP_ID_EXT, _shopItem.getShop().get_id());
                    startActivity(_shopProfile);
                } else {
                    Snackbar.make(mEditTextReview,"Lỗi, không tìm thấy shop",Snackbar.LENGTH_LONG).show();
                }

            }
        });

        // Owner mode: edit and delete are shown. In both branches the shop name and open-shop
        // button end up hidden.
        if(isMyShop){
            mBtnEdit.setVisibility(View.VISIBLE);
            mBtnDelete.setVisibility(View.VISIBLE);
            mTextShopName.setVisibility(View.GONE);
            mBtnOpenShop.setVisibility(View.GONE);

            mTextShopName.setText("");

            mBtnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent _intent = new Intent(ShopItemActivity.this,EditShopItemActivity.class);
                    _intent.putExtra(Static.SHOP_ITEM_IS_CREATE,false);
                    _intent.putExtra(Static.SHOP_ITEM_ID,sShopItemId);
                    // Set before the editor starts so that returning to this screen reloads the
                    // edited item in onResume.
                    shouldReFetch =true;
                    startActivity(_intent);
                }
            });

            mBtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    askDeleteShopItem();
                }
            });
        }else{
            mBtnEdit.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
            mTextShopName.setVisibility(View.GONE);
            mBtnOpenShop.setVisibility(View.GONE);
        }

        mTextName = (TextView) findViewById(R.id.shopitem_text_name);
        mTextPrice = (TextView) findViewById(R.id.shopitem_price);
        mTextReviewCount = (TextView) findViewById(R.id.shopitem_review);
        mTextInfo = (TextView) findViewById(R.id.shopitem_info);

        mScrollImages = (HorizontalScrollView) findViewById(R.id.shopitem_scroll_images);
        mLinearImages = (LinearLayout) findViewById(R.id.shopitem_linear_images);

        mCarouselImage = (CarouselView) findViewById(R.id.shopitem_carouselView);
        mCarouselImage.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                try {
                    // The URL is Static.SERVER_PATH followed by the item's image path. Any
                    // exception, such as a null item or image array, leaves the ImageView as it
                    // is.
                    Picasso.get().load(Static.SERVER_PATH + _shopItem.getImages()[position]).into(imageView);
                } catch (Exception e) {
                    // Image null, skip
                }
            }
        });
        mCarouselImage.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int position) {
                // The viewer receives every image path, the item name, and the tapped path as its
                // starting image.
                Intent _intent = new Intent(ShopItemActivity.this, ImageViewActivity.class);
                _intent.putExtra(Static.IMAGEVIEWER_PATHS, _shopItem.getImages());
                _intent.putExtra(Static.IMAGEVIEWER_NAME, _shopItem.getName());
                _intent.putExtra(Static.IMAGEVIEWER_START_ITEM, _shopItem.getImages()[position]);
                startActivity(_intent);
            }
        });

        mRecyclerReview = (RecyclerView) findViewById(R.id.shopitem_recycler_review);
        mEditTextReview = (EditText) findViewById(R.id.shopitem_edittext_compose_review);
        mCardSend = (CardView) findViewById(R.id.shopitem_card_save);
        mCardSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text marks the field with an error instead of sending.
                if (mEditTextReview.getText().length() <= 0) {
                    mEditTextReview.setError(getString(R.string.error_field_required));
                } else {
                    postReview();
                }
            }
        });
        //Show Review

        _lstReview = new ArrayList<>();
        // An empty adapter is attached at once so the list exists before the reviews arrive.
        _reviewAdapter = new ItemReviewAdapter(this, _lstReview);
        mRecyclerReview.setHasFixedSize(false);
        mRecyclerReview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerReview.setAdapter(_reviewAdapter);
        _reviewAdapter.notifyDataSetChanged();
    }

    private void getInfoInPrefs(){
        SharedPreferences _pref = PreferenceManager.getDefaultSharedPreferences(this);
        sUserId = _pref.getString(Static.MY_USERID,"");
        sAccessToken = _pref.getString(Static.ACCESS_TOKEN,"");
    }

    private void fetchShopItem(){
        Retrofit retrofit = ApiClient.getClient();
        ShopItemAPI _api = retrofit.create(ShopItemAPI.class);
        Call<FdResponse<ShopItem>> _call = _api.get(sAccessToken,sShopItemId);
        _call.enqueue(new Callback<FdResponse<ShopItem>>() {
            @Override
            public void onResponse(Call<FdResponse<ShopItem>> call, Response<FdResponse<ShopItem>> response) {
                // Non-200 codes, a status other than OK, and connection failures each show a
                // message. Only the OK path stores the item and starts fetchReviews, so reviews
                // are requested only once the item id is known.
                if (response.code() == 200) {
                    if (response.body().getStatus().equals("OK")) {
                        _shopItem = response.body().getContent();
                        fetchReviews();
                    } else {
                        Snackbar.make(mEditTextReview,response.body().getStatus()+" - "+response.body().getMessage(),Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(mEditTextReview,"HttpCode "+response.code(),Snackbar.LENGTH_LONG).show();
                }
                // Runs after every HTTP response, errors included, so the fields show whatever
                // _shopItem holds, which may be an earlier item or nothing.
                displayShopItemInfo();
            }

            @Override
            public void onFailure(Call<FdResponse<ShopItem>> call, Throwable t) {
                Snackbar.make(mEditTextReview,getString(R.string.error_connect_server),Snackbar.LENGTH_LONG).show();

            }
        });
    }

    private void fetchReviews(){
        Retrofit retrofit = ApiClient.getClient();
        ReviewAPI _api = retrofit.create(ReviewAPI.class);
        // Uses _shopItem's id; every caller runs only after _shopItem has been set.
        Call<FdResponse<List<Review>>> _call = _api.list(sAccessToken,_shopItem.getId());
        _call.enqueue(new Callback<FdResponse<List<Review>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<Review>>> call, Response<FdResponse<List<Review>>> response) {
                if (response.code() == 200) {
                    if (response.body().getStatus().equals("OK")) {
                        List<Review> lst = response.body().getContent();

                        // Cleared and refilled rather than replaced, so adapters that hold this
                        // list see the new contents.
                        _lstReview.clear();

                        for (Review item : lst) {
                            _lstReview.add(item);
                        }

                        ShopItemActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The label from R.string.review is followed by the count in
                                // parentheses; three reviews give the label then "(3)".
                                mTextReviewCount.setText(getString(R.string.review) + "(" + _lstReview.size() + ")");
                                // A fresh adapter over the same list is attached, and the old one
                                // is dropped.
                                _reviewAdapter = new ItemReviewAdapter(ShopItemActivity.this, _lstReview);
                                mRecyclerReview.setAdapter(_reviewAdapter);
                                _reviewAdapter.notifyDataSetChanged();
                            }
                        });

                    } else {
                        Snackbar.make(mEditTextReview,response.body().getStatus()+" - "+response.body().getMessage(),Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(mEditTextReview,"HttpCode "+response.code(),Snackbar.LENGTH_LONG).show();
                }
                displayShopItemInfo();
            }

            @Override
            public void onFailure(Call<FdResponse<List<Review>>> call, Throwable t) {
                Snackbar.make(mEditTextReview,getString(R.string.error_connect_server),Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Does nothing while no item is loaded. Null name, info or price becomes empty text, so values
     * from an earlier item do not remain.
     */
    private void displayShopItemInfo() {
        if (_shopItem != null) {

            if(_shopItem.getName() != null){
                mTextName.setText(_shopItem.getName());
            }else{
                mTextName.setText("");
            }

            if(_shopItem.getInfo() != null){
                mTextInfo.setText(_shopItem.getInfo());
            }else{
                mTextInfo.setText("");
            }

            if(_shopItem.getPrice() != null){
                mTextPrice.setText(_shopItem.getPrice());
            }else{
                mTextPrice.setText("");
            }

            if (_shopItem.getImages() != null && _shopItem.getImages().length > 0) {
                // Page count equals the number of image paths; three paths give three pages, each
                // loaded by the carousel's image listener.
                mCarouselImage.setPageCount(_shopItem.getImages().length);
                mCarouselImage.setVisibility(View.VISIBLE);
                mCarouselImage.setCurrentItem(0);

                // The horizontal image strip stays hidden whenever the item has images; the
                // carousel is used instead.
                mScrollImages.setVisibility(View.GONE);
            } else {
                // With a null or empty image array, the carousel and both strip views are hidden.
                mCarouselImage.setPageCount(0);
                mCarouselImage.setVisibility(View.GONE);
                mScrollImages.setVisibility(View.GONE);
                mLinearImages.setVisibility(View.GONE);
            }
        }
    }

    private void postReview() {
        // Before the item is loaded there is nothing to review; the text stays in the box.
        if (_shopItem == null) {
            Snackbar.make(mEditTextReview,"Item không tồn tại",Snackbar.LENGTH_LONG).show();
            return;
        }
        Review _sendReview = new Review();
        User _sendUser = new User();

        _sendUser.setId(sUserId);
        _sendReview.setUser(_sendUser);
        _sendReview.setContent(mEditTextReview.getText().toString());
        _sendReview.setNoStar(5);

        // The field is cleared only once the server has taken the review, so a failed post keeps
        // the text. The request carries the text copied just above.

        View view = this.getCurrentFocus();
        // The keyboard is hidden only when some view has focus, because the window token comes
        // from that view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


        Retrofit retrofit = ApiClient.getClient();
        ReviewAPI _api = retrofit.create(ReviewAPI.class);
        // The review is sent under the loaded item's id, using the stored access token.
        Call<FdResponse<Review>> _call = _api.add(sAccessToken, _shopItem.getId(), _sendReview);
        _call.enqueue(new Callback<FdResponse<Review>>() {
            @Override
            public void onResponse(Call<FdResponse<Review>> call, Response<FdResponse<Review>> response) {
                if (response.code() == 200) {
                    if (response.body().getStatus().equals("OK")) {
                        // The text is cleared only after the server accepts the review.
                        mEditTextReview.setText("");
                        Review _review = response.body().getContent();
                        // The list is reloaded from the server so it shows the new review.
                        fetchReviews();
                    } else {
                        Snackbar.make(mEditTextReview,response.body().getStatus()+" - "+response.body().getMessage(),Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(mEditTextReview,"HttpCode "+response.code(),Snackbar.LENGTH_LONG).show();
                }
                displayShopItemInfo();
            }

            @Override
            public void onFailure(Call<FdResponse<Review>> call, Throwable t) {
                Snackbar.make(mEditTextReview,getString(R.string.error_connect_server),Snackbar.LENGTH_LONG).show();
            }
        });
    }


    /**
     * One listener serves both dialog buttons; which tells them apart, and cancel does nothing.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    shouldReFetch = true;
                    sendDeleteItem();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    private void askDeleteShopItem(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The delete request is sent only after the user confirms the dialog's positive button.
        builder.setMessage(getString(R.string.ask_delete)).setPositiveButton(getString(R.string.delete), dialogClickListener)
                .setNegativeButton(getString(R.string.cancel), dialogClickListener).show();
    }

    /**
     * Sends the delete for the loaded item. The screen closes only when the code is 200, the
     * status is OK and the success flag is true. Every other outcome shows a message and keeps the
     * screen open.
     */
    private void sendDeleteItem() {
        if (_shopItem == null) {
            Snackbar.make(mTextName,"Item không tồn tại",Snackbar.LENGTH_LONG).show();
            return;
        }

        Retrofit retrofit = ApiClient.getClient();
        ShopItemAPI _api = retrofit.create(ShopItemAPI.class);
        Call<FdResponse<String>> _call = _api.delete(sAccessToken, _shopItem.getId());
        _call.enqueue(new Callback<FdResponse<String>>() {
            @Override
            public void onResponse(Call<FdResponse<String>> call, Response<FdResponse<String>> response) {
                if (response.code() == 200) {
                    if (response.body().getStatus().equals("OK")) {
                        if (response.body().getSuccess()) {
                            Toast.makeText(ShopItemActivity.this, getString(R.string.delete_success), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // Status OK but success false: the server's message alone is shown.
                            Snackbar.make(mTextName,response.body().getMessage(),Snackbar.LENGTH_LONG).show();
                        }

                    } else {
                        Snackbar.make(mTextName,response.body().getStatus()+" - "+response.body().getMessage(),Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(mTextName,"HttpCode "+response.code(),Snackbar.LENGTH_LONG).show();
                }
                // Runs after every HTTP response, like the other callbacks, redrawing the fields
                // from _shopItem.
                displayShopItemInfo();
            }

            @Override
            public void onFailure(Call<FdResponse<String>> call, Throwable t) {
                Snackbar.make(mTextName,getString(R.string.error_connect_server),Snackbar.LENGTH_LONG).show();

            }
        });
    }
}
