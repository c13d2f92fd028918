/*
 * Shows one shop, either the one whose id arrives in the intent or the signed-in user's own shop,
 * together with its items, tags, pictures, today's door state, reviews and favorite status, and
 * lets an owner change them. onCreate reads the intent extras, binds the views in initView,
 * applies owner or visitor visibility and loads the user id and access token from the default
 * shared preferences. onResume then fetches the shop only while dataFetched is false. Each
 * successful fetch stores the result in _shop and calls displayShopInfo, which redraws the header,
 * tags and gallery and then starts the review and favorite lookups; items load separately into the
 * shared shopItems list. Owner actions send a partial Shop through callUpdateShop, whose reply
 * replaces _shop and triggers another redraw, and every handler that opens another screen clears
 * dataFetched so that returning reloads everything.
 */
package findu.mk.findu;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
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

import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import findu.mk.findu.adapters.ItemReviewAdapter;
import findu.mk.findu.adapters.ShopItemAdapter;
import findu.mk.findu.models.Favorite;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.Review;
import findu.mk.findu.models.Shop;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.models.User;
import findu.mk.findu.services.FavAPI;
import findu.mk.findu.services.ReviewAPI;
import findu.mk.findu.services.ShopAPI;
import findu.mk.findu.services.ShopItemAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;
import findu.mk.findu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopActivity extends AppCompatActivity {

    //buttons
    ImageButton mBtnBack;
    /**
     * Shown only in owner mode; opens the shop editor for the loaded shop's id.
     */
    ImageButton mBtnEdit;
    Button mBtnCreate;
    /**
     * Asks to lock or unlock the shop; displayShopInfo picks its icon from the current locked
     * flag.
     */
    ImageButton mBtnLock;
    //find shop
    LinearLayout mLinearNoShop;
    /**
     * Belongs to the panel shown while no shop is loaded, as do the two buttons here.
     */
    Button mBtnLater;
    Button mBtnCreateShop;
    //single shop
    FlexboxLayout mLinearTag;
    LinearLayout mLinearEditItem;
    TextView mTextShopName;
    TextView mTextAddress;
    ImageView mImageShop;
    TextView mTextOpenTime;
    RecyclerView mRecyclerItem;
    /**
     * Its label always offers the opposite of the current door state, set in showTodayDoorState.
     */
    Button mBtnCloseToday;
    Button mBtnAddItemByImage;

    ImageButton mBtnCallShop;
    ImageButton mBtnSMSShop;
    ImageButton mBtnDirectionToShop;
    ImageButton mBtnLikeShop;

    /**
     * Extra-picture strip, shown by displayShopInfo only when the shop has more than one image.
     */
    HorizontalScrollView mScrollImages;
    LinearLayout mLinearImages;
    ImageView mImageLikeShop;
    //review
    TextView mTextReview;
    RecyclerView mRecyclerReview;
    EditText mEditTextReview;
    CardView mCardSend;


    /**
     * Swapped for a new adapter in switchToMyShop because the owner flag is passed at
     * construction; each adapter wraps the same shopItems list, so refilling that list and
     * notifying is enough to redraw.
     */
    RecyclerView.Adapter itemsAdapter;
    /**
     * Stays null until setUpSwipeAction first runs in owner mode; a non-null value means the swipe
     * handler is already attached.
     */
    ItemTouchHelper itemTouchHelper;
    /**
     * Read from the intent, defaulting to false; switchToMyShop can set it to true, and no shown
     * code sets it back.
     */
    Boolean isMyShop = false;
    /**
     * Decides whether a tap on the like button adds or deletes the favorite; set only from server
     * replies.
     */
    Boolean isMyFav = false;


    /**
     * Read from default preferences in getInfoInPrefs, falling back to an empty string.
     */
    private String sAccessToken;
    private String sUserId;
    /**
     * From the intent; when null or empty, onResume loads the shop by user id instead.
     */
    private String sShopId;
    /**
     * onResume fetches only while this is false; any handler that launches an editor resets it so
     * the screen reloads on return.
     */
    private boolean dataFetched = false;

    /**
     * Null until a fetch returns status OK; replaced wholesale by each callUpdateShop reply. Click
     * handlers read it directly, so they expect a shop to have been loaded.
     */
    private Shop _shop;
    /**
     * A single list created once in initView; getShopItems clears and refills it in place so every
     * adapter that wraps it sees the change.
     */
    private List<ShopItem> shopItems;

    /**
     * Like shopItems, one list cleared and refilled by fetchReviews.
     */
    private List<Review> _lstReview;
    private RecyclerView.Adapter _reviewAdapter;


    /**
     * Request code sent with the CALL_PHONE permission request in onCreate.
     */
    private static final int PERMISSION_CALL_PHONE = 10;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop);



        // Both extras are optional; a missing flag means visitor mode and a missing id means
        // loading the user's own shop.
        isMyShop = getIntent().getBooleanExtra(Static.IS_MY_SHOP, false);
        sShopId = getIntent().getStringExtra(Static.SHOP_ID);

        // initView must run first, because setupViewForShopOnwer changes the visibility of views
        // that initView looks up.
        initView();

        setupViewForShopOnwer();
        // Token and user id have to be loaded before onResume, which runs after onCreate and sends
        // them with the first request.
        getInfoInPrefs();



        //reviews
        _lstReview = new ArrayList<>();
        // The review list is set up here, after initView has found mRecyclerReview; fetchReviews
        // later sets a new adapter over the same list.
        _reviewAdapter = new ItemReviewAdapter(this, _lstReview);
        mRecyclerReview.setHasFixedSize(false);
        mRecyclerReview.setNestedScrollingEnabled(true);
        mRecyclerReview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerReview.setAdapter(_reviewAdapter);
        _reviewAdapter.notifyDataSetChanged();

        // Asks for CALL_PHONE when the screen opens if it has not been granted yet; the call
        // button itself catches a SecurityException.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    PERMISSION_CALL_PHONE);

        }

    }

    private void initView(){
        // Binds every view and sets its click handler; none of these handlers runs until the user
        // taps something, so they can read _shop and shopItems, which are filled in later.
        mBtnBack = (ImageButton) findViewById(R.id.shop_button_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnEdit = (ImageButton) findViewById(R.id.shop_button_edit);
        mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before leaving, so onResume reloads the shop after the editor closes.
                dataFetched = false;
                Intent intent = new Intent(ShopActivity.this, EditShopActivity.class);
                intent.putExtra(Static.SHOP_ID, _shop.get_id());
                startActivity(intent);
            }
        });

        mBtnLock = (ImageButton) findViewById(R.id.shop_button_lock);
        mBtnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askLockUnlockShop();
            }
        });


        mLinearNoShop = (LinearLayout) findViewById(R.id.shop_linear_noshop);
        mBtnLater = (Button) findViewById(R.id.shop_btn_go_back);
        mBtnCreateShop = (Button) findViewById(R.id.shop_btn_createShop);
        mBtnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnCreateShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Differs from the edit button only in passing no SHOP_ID extra.
                dataFetched = false;
                Intent intent = new Intent(ShopActivity.this, EditShopActivity.class);
                startActivity(intent);
            }
        });
        mLinearTag = (FlexboxLayout) findViewById(R.id.shop_linear_tags);
        mLinearTag.setVisibility(View.GONE);
        mLinearEditItem = (LinearLayout) findViewById(R.id.shop_linear_edit_item);

        mTextShopName = (TextView) findViewById(R.id.shop_text_name);
        mTextAddress = (TextView) findViewById(R.id.shop_text_address);
        mImageShop = (ImageView) findViewById(R.id.shop_image);
        mTextOpenTime = (TextView) findViewById(R.id.shop_text_open_hour);
        mRecyclerItem = (RecyclerView) findViewById(R.id.recycler_product);
        mBtnCloseToday = (Button) findViewById(R.id.shop_button_close_today);
        // A long press on the shop name opens the admin command dialog instead of a normal action.
        mTextShopName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                adminAskPass();
                return true;
            }
        });

        //create item
        mBtnCreate = (Button) findViewById(R.id.shop_button_create);
        mBtnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataFetched = false;
                Intent intent = new Intent(ShopActivity.this, EditShopItemActivity.class);
                // The create flag plus the shop id tell the item editor which shop the new item
                // belongs to.
                intent.putExtra(Static.SHOP_ITEM_IS_CREATE, true);
                intent.putExtra(Static.SHOP_ID, _shop.get_id());
                startActivity(intent);
            }
        });

        mBtnAddItemByImage = (Button)findViewById(R.id.shop_button_add_by_image);
        mBtnAddItemByImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataFetched = false;
                // Same pattern as item creation: clear dataFetched, pass the shop id, and reload
                // on return.
                Intent intent = new Intent(ShopActivity.this, MenuActivity.class);
                intent.putExtra(Static.SHOP_ID, _shop.get_id());
                startActivity(intent);
            }
        });

        mImageShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer only when at least one image exists; it gets the whole image
                // array and the shop name.
                if(_shop.getImages() != null && _shop.getImages().length > 0){
                    Intent intent = new Intent(ShopActivity.this, ImageViewActivity.class);
                    intent.putExtra(Static.IMAGEVIEWER_PATHS, _shop.getImages());
                    intent.putExtra(Static.IMAGEVIEWER_NAME, _shop.getName());
                    startActivity(intent);
                }
            }
        });
        mBtnCallShop = (ImageButton)findViewById(R.id.shop_button_call_shop);
        mBtnSMSShop = (ImageButton)findViewById(R.id.shop_button_sms_shop);
        mBtnDirectionToShop = (ImageButton)findViewById(R.id.shop_button_direction_to_shop);
        mBtnLikeShop = (ImageButton)findViewById(R.id.shop_button_like_shop);
        mBtnCallShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A SecurityException thrown by startActivity becomes a short toast instead of
                // ending the activity.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The URI is just the prefix plus the stored mobile string, for example mobile
                    // 12345678 gives tel:12345678.
                    intent.setData(Uri.parse("tel:" + _shop.getMobile()));
                    startActivity(intent);
                }catch (SecurityException se){
                    Toast.makeText(ShopActivity.this, "Bạn chưa cho phép Xex gọi điện thoại", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mBtnSMSShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Built the same way as the call URI, with the sms: prefix and the same mobile
                    // string.
                    intent.setData(Uri.parse("sms:" + _shop.getMobile()));
                    startActivity(intent);
                }catch (SecurityException se){
                    Toast.makeText(ShopActivity.this, "Bạn chưa cho phép Xex gửi tin nhắn", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mBtnDirectionToShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI centres the map on the shop and labels a pin with its name, for example
                // lat 10.5, long 106.7, name Cafe gives geo:10.5,106.7?z=18&q=10.5,106.7(Cafe). It
                // needs a non-null location, and displayShopInfo hides this button when the
                // location is null.
                Uri gmmIntentUri = Uri.parse("geo:"+_shop.getLocation().getGpsLat()+"," + _shop.getLocation().getGpsLong() + "?z=18&q=" + _shop.getLocation().getGpsLat()+","+_shop.getLocation().getGpsLong() + "(" + _shop.getName() + ")");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricts the intent to one maps package; startActivity throws
                // ActivityNotFoundException when nothing in that package handles it.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        mBtnLikeShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the state set by the last favorite reply; the icon changes only after the
                // server answers.
                if(isMyFav){
                    deleteFav();
                }else{
                    addToMyFav();
                }

            }
        });

        //header info
        mBtnCloseToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the flipped door state; the label changes once the reply is OK.
                setTodayDoorState();
            }
        });
        mScrollImages = (HorizontalScrollView)findViewById(R.id.shop_scroll_images);
        mLinearImages = (LinearLayout) findViewById(R.id.shop_linear_images);


        // Adapter is created with the current isMyShop value; switchToMyShop builds a replacement
        // when owner mode is turned on later.
        mRecyclerItem.setHasFixedSize(true);
        mRecyclerItem.setLayoutManager(new LinearLayoutManager(this));
        shopItems = new ArrayList<>();
        itemsAdapter = new ShopItemAdapter(shopItems, this, isMyShop);
        mRecyclerItem.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();

        mTextReview = (TextView)findViewById(R.id.shop_text_review);
        mRecyclerReview = (RecyclerView)findViewById(R.id.shop_recycler_review);
        mEditTextReview = (EditText)findViewById(R.id.shop_edittext_compose_review);
        mCardSend = (CardView)findViewById(R.id.shop_card_save);

        mCardSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box puts an error on the field and sends nothing.
                if(mEditTextReview.getText().length() <= 0){
                    mEditTextReview.setError(getString(R.string.error_field_required));
                }else {
                    postReview();
                }
            }
        });

        // typing the admin command into the review box also switches to owner mode
        mEditTextReview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Needs an exact match of the whole text; clearing the box fires this callback
                // again with an empty string, which does not match, so it does not loop.
                if(s.toString().equals("@@ilovefindu")){
                    mEditTextReview.setText("");
                    switchToMyShop();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    //Swipe delete
    private void setUpSwipeAction(){
        // attached once: the shop info is shown again after each fetch, update or mode switch
        if(isMyShop && itemTouchHelper == null){
            // No drag directions and only a left swipe, so rows can be swiped away but never
            // reordered.
            ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Returning false rejects every move, so no reordering happens.
                    return false;
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    // The superclass first draws the row moved by dX; the coloured band is then
                    // painted in the space the row has left.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

                    ColorDrawable colorDrawable = new ColorDrawable(
                            getResources().getColor(R.color.colorPrimaryDark)
                    );

                    View itemView = viewHolder.itemView;
                    // dX is negative during a left swipe, so the band runs from right plus dX to
                    // right; for example right 1080 and dX -200 gives 880 to 1080.
                    colorDrawable.setBounds(
                            itemView.getRight() + (int) dX,
                            itemView.getTop(),
                            itemView.getRight(),
                            itemView.getBottom());
                    colorDrawable.draw(c);

                    // The delete icon sits in the row's top-right corner inside a margin on each
                    // side; for example right 1080, icon width 96 and margin 40 gives left 944 and
                    // right 1040.
                    final Drawable deleteDrawable = ContextCompat.getDrawable(ShopActivity.this, R.drawable.ic_delete_white_36dp);
                    int margin = Utils.getSizeInDp(ShopActivity.this, 16);
                    deleteDrawable.setBounds(
                            viewHolder.itemView.getRight() - deleteDrawable.getIntrinsicWidth() - margin,
                            viewHolder.itemView.getTop() + margin,
                            viewHolder.itemView.getRight() - margin,
                            viewHolder.itemView.getTop() + deleteDrawable.getIntrinsicHeight() + margin);
                    deleteDrawable.draw(c);
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // getAdapterPosition returns NO_POSITION, which is -1, when the row is no
                    // longer bound, so negative values are skipped.
                    int position = viewHolder.getAdapterPosition();
                    if(position >= 0){
                        Log.d(Static.APP_TAG, ">>>>>>>>>>> Swiped Left " + shopItems.get(position).getName());
                        // The row is not removed locally; sendDeleteItem reloads the item list
                        // from the server after it replies.
                        sendDeleteItem(shopItems.get(position).getId());
                    }
                }
            };

            itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
            // Attaching once is enough for the RecyclerView's lifetime, since the adapter swap in
            // switchToMyShop keeps the same view.
            itemTouchHelper.attachToRecyclerView(mRecyclerItem);
        }
    }

    /**
     * Opens a free-text dialog; OK with the exact command switches to owner mode, and any other
     * input just closes the dialog.
     */
    private void adminAskPass(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText edittext = new EditText(this);
        builder.setMessage("Give me a command");
        builder.setTitle("Hi boss");

        // Set up the input
        builder.setView(edittext);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(edittext.getText().toString().equals("@@ilovefindu")){
                    switchToMyShop();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        builder.show();
    }

    /**
     * Sets the flag first because the visibility code, the new adapter and the tag redraw all read
     * it.
     */
    private void switchToMyShop(){
        isMyShop = true;
        setupViewForShopOnwer();
        // A new adapter is needed because the owner flag is fixed at construction; it wraps the
        // existing list, so no refetch is done.
        itemsAdapter = new ShopItemAdapter(shopItems, this, isMyShop);
        mRecyclerItem.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        // Redraws so tags become tappable for deletion and the add-tag button appears.
        displayShopInfo();
    }

    /**
     * Applies owner or visitor visibility; displayShopInfo sets some of the same views again once
     * a shop loads, and those later settings win.
     */
    private void setupViewForShopOnwer(){
        if(isMyShop){
            mBtnEdit.setVisibility(View.VISIBLE);
            mBtnLock.setVisibility(View.VISIBLE);
            // An id longer than six characters counts as a concrete shop; with no id, for example
            // when the user's own shop is loaded, item editing and contact buttons start hidden
            // until displayShopInfo runs.
            if(sShopId != null && sShopId.length() > 6){
                mLinearEditItem.setVisibility(View.VISIBLE);
                mBtnCreate.setVisibility(View.VISIBLE);

                mBtnCallShop.setVisibility(View.VISIBLE);
                mBtnSMSShop.setVisibility(View.VISIBLE);
                mBtnDirectionToShop.setVisibility(View.VISIBLE);
                mBtnLikeShop.setVisibility(View.VISIBLE);
            }else {
                mLinearEditItem.setVisibility(View.GONE);
                mBtnCreate.setVisibility(View.GONE);

                mBtnCallShop.setVisibility(View.GONE);
                mBtnSMSShop.setVisibility(View.GONE);
                mBtnDirectionToShop.setVisibility(View.GONE);
                mBtnLikeShop.setVisibility(View.GONE);
            }
            mBtnCloseToday.setVisibility(View.VISIBLE);
            // Attaches left swipe to delete, which only owners get.
            setUpSwipeAction();

        }else {
            // INVISIBLE keeps the edit button's space in the header, while GONE on the others
            // removes theirs.
            mBtnEdit.setVisibility(View.INVISIBLE);
            mBtnLock.setVisibility(View.GONE);
            mLinearEditItem.setVisibility(View.GONE);
            mBtnCreate.setVisibility(View.GONE);

            mBtnCallShop.setVisibility(View.VISIBLE);
            mBtnSMSShop.setVisibility(View.VISIBLE);
            mBtnDirectionToShop.setVisibility(View.VISIBLE);
            mBtnLikeShop.setVisibility(View.VISIBLE);
            mBtnCloseToday.setVisibility(View.GONE);
        }
    }

    /**
     * Empty strings are the fallback, so a missing login sends empty id and token values to the
     * API rather than failing here.
     */
    private void getInfoInPrefs(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sUserId = prefs.getString(Static.MY_USERID, "");
        sAccessToken = prefs.getString(Static.ACCESS_TOKEN, "");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // dataFetched is set right after the request is enqueued, not when it succeeds, so a
        // failed load is not repeated on the next resume.
        if(!dataFetched){
            // A non-empty intent id loads that shop; otherwise the shop is looked up by the stored
            // user id.
            if(sShopId != null && sShopId.length() > 0){
                getShopById();
            }else {
                getShopByUser();
            }
            dataFetched = true;
        }

    }

    /**
     * Needs HTTP 200 and body status OK before using the content; NOT_FOUND and other statuses
     * only show a snackbar.
     */
    private void getShopById(){
        ApiClient.getClient().create(ShopAPI.class).getById(sAccessToken, sShopId).enqueue(new Callback<FdResponse<Shop>>() {
            @Override
            public void onResponse(Call<FdResponse<Shop>> call, Response<FdResponse<Shop>> response) {
                if(response.code() == 200){
                    if(response.body().getStatus().equals("OK")){
                        _shop = response.body().getContent();


                        String[] url = _shop.getImages();
                        if(url != null && url.length > 0){
                            // The first image goes into the header; displayShopInfo adds the full
                            // strip only when there are more.
                            Picasso.get().load(Utils.fixImageLink(url[0])).into(mImageShop);
                        }
                        // Items load only after a shop with an id has arrived.
                        getShopItems(_shop.get_id());

                    }else if(response.body().getStatus().equals("NOT_FOUND")){
                        Snackbar.make(mTextAddress, "Shop của bạn chưa có thông tin, vui lòng cập nhập", Snackbar.LENGTH_LONG).show();
                    }else {
                        Snackbar.make(mTextAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else {
                    Snackbar.make(mTextAddress, "Http code: " + response.code(), Snackbar.LENGTH_LONG).show();
                }
                // Runs for every HTTP response, so without a shop the screen shows the no-shop
                // panel and placeholders; a network failure skips the redraw.
                displayShopInfo();
            }

            @Override
            public void onFailure(Call<FdResponse<Shop>> call, Throwable t) {
                Snackbar.make(mTextAddress, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Follows the same flow as getShopById, but looks up by user id, also skips a null first image
     * URL, and uses its own messages.
     */
    private void getShopByUser(){
        ApiClient.getClient().create(ShopAPI.class).getByUser(sAccessToken, sUserId).enqueue(new Callback<FdResponse<Shop>>() {
            @Override
            public void onResponse(Call<FdResponse<Shop>> call, Response<FdResponse<Shop>> response) {
                if(response.code() == 200){
                    if(response.body().getStatus().equals("OK")){
                        _shop = response.body().getContent();

                        String[] url = _shop.getImages();
                        if(url != null && url.length > 0 && url[0] != null){
                            Picasso.get().load(Utils.fixImageLink(url[0])).into(mImageShop);
                        }
                        // Same chaining as in getShopById: items are requested only for a loaded
                        // shop.
                        getShopItems(_shop.get_id());

                    }else if(response.body().getStatus().equals("NOT_FOUND")){
                        Snackbar.make(mTextAddress, getResources().getString(R.string.you_have_no_shop), Snackbar.LENGTH_LONG).show();
                    }else {
                        Snackbar.make(mTextAddress, response.body().getStatus() + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else {
                    Snackbar.make(mTextAddress, "Error code: " + response.code(), Snackbar.LENGTH_LONG).show();
                }
                // As in getShopById, a redraw follows any HTTP response, leaving the no-shop panel
                // in view when _shop is still null.
                displayShopInfo();
            }

            @Override
            public void onFailure(Call<FdResponse<Shop>> call, Throwable t) {
                Snackbar.make(mTextAddress, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Refills shopItems in place so that whichever adapter is current sees the new rows.
     */
    private void getShopItems(String shopId){
        ApiClient.getClient().create(ShopItemAPI.class).list(sAccessToken, shopId).enqueue(new Callback<FdResponse<List<ShopItem>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<ShopItem>>> call, Response<FdResponse<List<ShopItem>>> response) {
                if(response.code() == 200){
                    // Cleared before the status check, so a non-OK reply leaves an empty item
                    // list.
                    shopItems.clear();
                    if(response.body().getStatus().equals("OK")){
                        List<ShopItem> items = response.body().getContent();
                        // Copies each item into the existing list rather than replacing it,
                        // because the adapters keep a reference to this list.
                        for (ShopItem i : items){
                            shopItems.add(i);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                itemsAdapter.notifyDataSetChanged();
                            }
                        });
                    }else {
                        // the list was emptied above
                        itemsAdapter.notifyDataSetChanged();
                        Snackbar.make(mEditTextReview, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else {
                    // A non-200 reply leaves the current list untouched.
                    Snackbar.make(mEditTextReview, "Httpcode: " + response.code(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<List<ShopItem>>> call, Throwable t) {
                Snackbar.make(mEditTextReview, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns early while no shop id is known; called from displayShopInfo after each redraw of a
     * loaded shop.
     */
    private void checkIsMyFav(){
        if(_shop == null || _shop.get_id() == null){
            return;
        }
        ApiClient.getClient().create(FavAPI.class).hasItem(sAccessToken, sUserId, _shop.get_id()).enqueue(new Callback<FdResponse<Boolean>>() {
            @Override
            public void onResponse(Call<FdResponse<Boolean>> call, Response<FdResponse<Boolean>> response) {
                if(response.code() == 200){
                    if(response.body().getStatus().equals("OK")){
                        // The content Boolean sets isMyFav and picks the filled or outlined heart
                        // icon.
                        if(response.body().getContent()){
                            isMyFav = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mBtnLikeShop.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
                                }
                            });

                        }else {
                            isMyFav = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mBtnLikeShop.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
                                }
                            });
                        }
                    }else {
                        Snackbar.make(mTextAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else {
                    Snackbar.make(mTextAddress, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Boolean>> call, Throwable t) {
                Snackbar.make(mTextAddress, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The favorite record holds the shop id and the tag "shop"; the local state flips only after
     * an OK reply.
     */
    private void addToMyFav(){
        final Favorite fav = new Favorite();
        fav.setItemId(_shop.get_id());
        fav.setTag("shop");
        ApiClient.getClient().create(FavAPI.class).addFav(sAccessToken, sUserId, fav).enqueue(new Callback<FdResponse<Favorite>>() {
            @Override
            public void onResponse(Call<FdResponse<Favorite>> call, Response<FdResponse<Favorite>> response) {
                if(response.code() == 200){
                    if(response.body().getStatus().equals("OK")){

                        isMyFav = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBtnLikeShop.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
                            }
                        });
                    }else {
                        Snackbar.make(mTextAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else {
                    Snackbar.make(mTextAddress, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Favorite>> call, Throwable t) {
                Snackbar.make(mTextAddress, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Removes the favorite by shop id; on OK, isMyFav becomes false and the outlined icon returns.
     */
    private void deleteFav(){
        ApiClient.getClient().create(FavAPI.class).deleteFav(sAccessToken, sUserId, _shop.get_id()).enqueue(new Callback<FdResponse<String>>() {
            @Override
            public void onResponse(Call<FdResponse<String>> call, Response<FdResponse<String>> response) {
                if(response.code() == 200){
                    if(response.body().getStatus().equals("OK")){
                        isMyFav = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBtnLikeShop.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
                            }
                        });

                    }else {
                        Snackbar.make(mTextAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else {
                    Snackbar.make(mTextAddress, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<String>> call, Throwable t) {
                Snackbar.make(mTextAddress, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Checks three levels in turn: HTTP 200, status OK, then the success flag, and shows a message
     * at each level.
     */
    private void sendDeleteItem(String itemId){
        ApiClient.getClient().create(ShopItemAPI.class).delete(sAccessToken, itemId).enqueue(new Callback<FdResponse<String>>() {
            @Override
            public void onResponse(Call<FdResponse<String>> call, Response<FdResponse<String>> response) {
                if(response.code() == 200){
                    if(response.body().getStatus().equals("OK")){
                        if(response.body().getSuccess()){
                            Snackbar.make(mRecyclerItem, getResources().getString(R.string.delete_completed), Snackbar.LENGTH_SHORT).show();
                        }else {
                            Snackbar.make(mRecyclerItem, response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }else {
                        Snackbar.make(mRecyclerItem, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else {
                    Snackbar.make(mRecyclerItem, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                }
                // The item list is reloaded after every HTTP response, so a swiped row either
                // disappears or is drawn back; a network failure skips the reload.
                getShopItems(_shop.get_id());
            }

            @Override
            public void onFailure(Call<FdResponse<String>> call, Throwable t) {
                Snackbar.make(mRecyclerItem, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Picks the opposite of the current state: "closed", ignoring case and surrounding spaces,
     * becomes "open", and anything else, including null or empty, becomes "closed". For example "
     * Closed " gives open.
     */
    private void setTodayDoorState(){
        // Only the door state is set on this fresh Shop, so the request carries just that field.
        final Shop shop = new Shop();
        if(_shop.getTodayDoorState() != null && _shop.getTodayDoorState().length() > 0 && _shop.getTodayDoorState().toLowerCase().trim().equals("closed")){
            shop.setTodayDoorState("open");
        }else {
            shop.setTodayDoorState("closed");
        }
        ApiClient.getClient().create(ShopAPI.class).setTodayDoorState(sAccessToken, _shop.get_id(), shop).enqueue(new Callback<FdResponse<Boolean>>() {
            @Override
            public void onResponse(Call<FdResponse<Boolean>> call, Response<FdResponse<Boolean>> response) {
                if(response.code() == 200){
                    if(response.body().getStatus().equals("OK")){
                        // The local copy changes only after an OK reply, then the label and text
                        // are refreshed.
                        _shop.setTodayDoorState(shop.getTodayDoorState());
                        showTodayDoorState();
                    }else {
                        Snackbar.make(mTextAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else {
                    Snackbar.make(mTextAddress, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Boolean>> call, Throwable t) {
                Snackbar.make(mTextAddress, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Does nothing before a shop is loaded; otherwise sets the button to the opposite action and
     * the text from Utils.getDoorState.
     */
    private void showTodayDoorState(){
        if(_shop == null){
            return;
        }
        if(_shop.getTodayDoorState() != null
                && _shop.getTodayDoorState().length() > 0
                && _shop.getTodayDoorState().toLowerCase().trim().equals("closed")){
            // A closed shop offers "open today", and any other state offers "close today".
            mBtnCloseToday.setText(getResources().getString(R.string.open_today));
        }else {
            mBtnCloseToday.setText(getResources().getString(R.string.close_today));
        }
        mTextOpenTime.setText(Utils.getDoorState(_shop, this));
    }


    /**
     * Starts from placeholders and the no-shop panel, so a null _shop leaves exactly that state
     * and only a loaded shop overwrites them.
     */
    private void displayShopInfo(){

        mTextShopName.setText(getString(R.string.not_set_yet));
        mTextAddress.setText(getString(R.string.not_set_yet));
        mTextOpenTime.setText(getString(R.string.not_set_yet));

        mLinearNoShop.setVisibility(View.VISIBLE);
        // Edit stays hidden until a shop is present; later lines show it again for owners.
        mBtnEdit.setVisibility(View.GONE);

        if(_shop != null){
            mLinearNoShop.setVisibility(View.GONE);
            // An empty name keeps the placeholder; getName is expected to be non-null here.
            if(_shop.getName().length()>0){
                mTextShopName.setText(_shop.getName());
            }
            if(_shop.getAddress() != null){
                mTextAddress.setText(_shop.getAddress().getFull());
            }
            // Directions need coordinates, so the button shows only when a location exists.
            if(_shop.getLocation() != null){
                mBtnDirectionToShop.setVisibility(View.VISIBLE);
            }else {
                mBtnDirectionToShop.setVisibility(View.GONE);
            }

            // Fewer than eight characters counts as no number, for example a seven-digit value
            // hides both buttons; INVISIBLE keeps their spaces in the layout.
            if(_shop.getMobile() == null || _shop.getMobile().length() < 8){
                mBtnCallShop.setVisibility(View.INVISIBLE);
                mBtnSMSShop.setVisibility(View.INVISIBLE);
            }else {
                mBtnCallShop.setVisibility(View.VISIBLE);
                mBtnSMSShop.setVisibility(View.VISIBLE);
            }

            // A locked shop shows the open-lock icon, meaning the button will unlock it.
            if(_shop.getLocked()){
                mBtnLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock_open_white_24dp));
            }else {
                mBtnLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock_white_24dp));
            }

            showTodayDoorState();

            //show hide tags
            mLinearTag.removeAllViews();
            // 28dp turned into pixels with the display density; for example density 2.0 gives 56
            // px.
            int iTagHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());

            if(_shop.getTags() != null){
                for (String tag : _shop.getTags()){
                    TextView text = new TextView(this);
                    text.setText(tag);
                    text.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, iTagHeight);
                    // 4dp is used for the margin on every side except the right, and also for the
                    // padding on all sides.
                    int iMarginInDp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                    params.setMargins(iMarginInDp, iMarginInDp, 0, iMarginInDp);
                    text.setLayoutParams(params);
                    text.setPadding(iMarginInDp, iMarginInDp, iMarginInDp, iMarginInDp);
                    text.setBackground(ContextCompat.getDrawable(this, R.drawable.tag_inshop));
                    // Only owners can tap a tag to be asked about deleting it; the tapped view's
                    // own text names the tag.
                    if(isMyShop){
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String sTag = ((TextView)v).getText().toString();
                                askDeleteTag(sTag);
                            }
                        });
                    }

                    mLinearTag.addView(text);
                }

                //add more button
                if(isMyShop){
                    // Because this sits inside the tags null check, a shop whose tags are null
                    // shows no add-tag button.
                    Button btn = new Button(ShopActivity.this);
                    btn.setText("+Thẻ");
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, iTagHeight);
                    // 0dp converts to 0 px, so the add button has no margin or padding.
                    int iMarginInDp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    params.setMargins(iMarginInDp, iMarginInDp, 0, iMarginInDp);
                    btn.setLayoutParams(params);
                    btn.setPadding(iMarginInDp, iMarginInDp, iMarginInDp, iMarginInDp);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAddTag();
                        }
                    });

                    mLinearTag.addView(btn);
                }
            }

            // Owner controls are set again here after the shop loads, overriding what
            // setupViewForShopOnwer chose.
            if(isMyShop){
                mLinearEditItem.setVisibility(View.VISIBLE);
                mBtnLock.setVisibility(View.VISIBLE);
                mBtnCreate.setVisibility(View.VISIBLE);
                mBtnEdit.setVisibility(View.VISIBLE);

            }else {
                mLinearEditItem.setVisibility(View.GONE);
                mBtnLock.setVisibility(View.GONE);
                mBtnCreate.setVisibility(View.GONE);
                mBtnEdit.setVisibility(View.GONE);
            }

            // The strip appears only for two or more images, since a single image is already in
            // the header.
            if(_shop.getImages() != null && _shop.getImages().length > 1){
                mScrollImages.setVisibility(View.VISIBLE);
                mLinearImages.setVisibility(View.VISIBLE);
                mLinearImages.removeAllViews();

                for (String sUrl : _shop.getImages()){
                    // Null URLs are skipped, so the strip can have fewer views than the array has
                    // entries.
                    if(sUrl != null){
                        ImageView iv = new ImageView(this);
                        Picasso.get().load(Utils.fixImageLink(sUrl)).into(iv);
                        iv.setAdjustViewBounds(true);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        iv.setPadding(0,0, Utils.getSizeInDp(this, 2), 0);
                        // The URL is stored on the view so a tap can tell the viewer which picture
                        // to open first.
                        iv.setTag(sUrl);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ShopActivity.this, ImageViewActivity.class);
                                intent.putExtra(Static.IMAGEVIEWER_PATHS, _shop.getImages());
                                intent.putExtra(Static.IMAGEVIEWER_NAME, _shop.getName());
                                intent.putExtra(Static.IMAGEVIEWER_START_ITEM, v.getTag().toString());
                                startActivity(intent);
                            }
                        });

                        mLinearImages.addView(iv);
                    }
                }

            }else {
                mScrollImages.setVisibility(View.GONE);
                mLinearImages.setVisibility(View.GONE);
            }

            // Every redraw of a loaded shop reloads reviews and favorite state, including those
            // after each callUpdateShop reply.
            setUpSwipeAction();
            fetchReviews();
            checkIsMyFav();

        }
    }

    /**
     * The message depends on the current locked flag; confirming sends the inverted flag through
     * callUpdateShop.
     */
    private void askLockUnlockShop(){
        String sTitle = "Findu market";
        String sMessage = "Bạn muốn tạm khoá shop? Sau khi khoá, mọi người sẽ không tìm thấy shop của bạn nữa.";
        if(_shop.getLocked()){
            sMessage = "Bạn muốn mở khoá shop?";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(sTitle)
                .setMessage(sMessage)
                .setPositiveButton("Vâng", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callToggleLockShop();
                    }
                })
                .setNegativeButton("Trở lại", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Empty input is ignored; otherwise the raw text goes to callApiAddTag.
     */
    private void showAddTag(){
        final EditText tagEditText = new EditText(this);
        String sTitle = "Thêm tag";
        String sMessage = "";
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(sTitle)
                .setMessage(sMessage)
                .setView(tagEditText)
                .setPositiveButton("Thêm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(tagEditText.getText().toString().length() > 0){
                            // The text may hold several tags separated by commas; they are split
                            // there.
                            callApiAddTag(tagEditText.getText().toString());
                        }
                    }
                })
                .setNegativeButton("Hủy", null)
                .create();
        dialog.show();
    }

    /**
     * Confirming sends a copy of the tag list without this tag.
     */
    private void askDeleteTag(final String deleteTag){
        String sTitle = "Xoá thẻ";
        String sMessage = "Bạn muốn xoá thẻ:"+deleteTag+"?";
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(sTitle)
                .setMessage(sMessage)
                .setPositiveButton("Xoá", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callApiDeleteTag(deleteTag);
                    }
                })
                .setNegativeButton("Trở lại", null)
                .create();
        dialog.show();
    }

    /**
     * Sends a partial Shop with only the id and the inverted locked flag, and the reply replaces
     * _shop.
     */
    private void callToggleLockShop(){
        Shop shop = new Shop();
        shop.setId(_shop.get_id());
        shop.setLocked(!_shop.getLocked());
        callUpdateShop(shop);
    }

    private void callApiDeleteTag(String tag){
        Shop shop = new Shop();
        shop.setId(_shop.get_id());
        // The new tag array comes from Utils.removeElementFromStringArray on the current tags;
        // _shop itself is not changed until the reply.
        shop.setTags(Utils.removeElementFromStringArray(_shop.getTags(), tag));
        callUpdateShop(shop);
    }

    private void callApiAddTag(String sTag){
        Shop shop = new Shop();
        shop.setId(_shop.get_id());
        // String.split keeps spaces, so "a, b" gives "a" and " b" before they are merged with the
        // current tags.
        shop.setTags(Utils.mergeTwoTagArray(_shop.getTags(), sTag.split(",")));
        callUpdateShop(shop);
    }


    private void callUpdateShop(final Shop shop){
        // Every owner edit goes through here with the id set on the partial Shop body; the second
        // argument is a single space.
        ApiClient.getClient().create(ShopAPI.class).update(sAccessToken, " ", shop).enqueue(new Callback<FdResponse<Shop>>() {
            @Override
            public void onResponse(Call<FdResponse<Shop>> call, Response<FdResponse<Shop>> response) {
                if(response.code() == 200){
                    if(response.body().getStatus().equals("OK")){
                        // The server's copy replaces _shop, and the redraw then reloads reviews
                        // and favorite state.
                        _shop = response.body().getContent();
                        Snackbar.make(mBtnBack, "Xong", Snackbar.LENGTH_LONG).show();
                        displayShopInfo();
                    }else {
                        Snackbar.make(mBtnBack, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else {
                    Snackbar.make(mBtnBack, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Shop>> call, Throwable t) {
                // Unlike the other handlers, this shows the throwable's own message.
                Snackbar.make(mBtnBack, "Error: " +t.getMessage(), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The text stays in the box until the server confirms, so a failed post can be sent again.
     */
    private void postReview(){
        // before the shop is loaded there is nothing to review; the text stays in the box
        if(_shop == null){
            Snackbar.make(mTextAddress, "Lỗi, không tìm thấy shop", Snackbar.LENGTH_LONG).show();
            return;
        }

        Review review = new Review();
        // The review carries only the user id, and the star count is always 5.
        User user = new User();
        user.setId(sUserId);
        review.setUser(user);
        review.setContent(mEditTextReview.getText().toString());
        review.setNoStar(5);
        // the box is cleared once the review is taken, so a failed post keeps the text
        View view = this.getCurrentFocus();
        // Hides the keyboard using the focused view's window token; with nothing focused it is
        // left alone.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        ApiClient.getClient().create(ReviewAPI.class).add(sAccessToken, _shop.get_id(), review).enqueue(new Callback<FdResponse<Review>>() {
            @Override
            public void onResponse(Call<FdResponse<Review>> call, Response<FdResponse<Review>> response) {
                if(response.code() == 200){
                    if(response.body().getStatus().equals("OK")){
                        mEditTextReview.setText("");
                        // An OK reply clears the box and reloads the list so the new review shows.
                        fetchReviews();
                    }else {
                        Snackbar.make(mTextAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else {
                    Snackbar.make(mTextAddress, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<Review>> call, Throwable t) {
                Snackbar.make(mTextAddress, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Needs a loaded shop, since it reads _shop's id; it is called from displayShopInfo after a
     * shop is present and from postReview after a successful post.
     */
    private void fetchReviews(){
        ApiClient.getClient().create(ReviewAPI.class).list(sAccessToken, _shop.get_id()).enqueue(new Callback<FdResponse<List<Review>>>() {
            @Override
            public void onResponse(Call<FdResponse<List<Review>>> call, Response<FdResponse<List<Review>>> response) {
                if(response.code() == 200){
                    if(response.body().getStatus().equals("OK")){

                        List<Review> list = response.body().getContent();
                        // Cleared and refilled in place; the same list backs every review adapter.
                        _lstReview.clear();
                        for (Review i : list){
                            _lstReview.add(i);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The header shows the label with the count in brackets; for
                                // example three reviews give the label followed by "(3)".
                                mTextReview.setText(getString(R.string.review) + "(" +_lstReview.size() + ")");
                                // A new adapter is set over the same list on every refresh.
                                _reviewAdapter = new ItemReviewAdapter(ShopActivity.this, _lstReview);
                                mRecyclerReview.setAdapter(_reviewAdapter);
                                _reviewAdapter.notifyDataSetChanged();
                            }
                        });

                    }else {
                        Snackbar.make(mTextAddress, response.body().getStatus() + " - " + response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }else {
                    Snackbar.make(mTextAddress, "HttpCode " + response.code(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<List<Review>>> call, Throwable t) {
                Snackbar.make(mTextAddress, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }



}
