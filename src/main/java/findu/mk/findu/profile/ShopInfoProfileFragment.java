/*
 * Shows a shop's address, phone number and opening hours, with call, message and map buttons for
 * them. onCreate decodes the shop with Gson from a JSON string in the fragment arguments and reads
 * the access token from default shared preferences. onCreateView binds the views through
 * ButterKnife and fills each section, hiding the matching action button when the data is missing.
 * The click handlers read the same mShop and start an outside activity with a tel:, sms: or geo:
 * URI.
 */
package findu.mk.findu.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import findu.mk.findu.R;
import findu.mk.findu.models.Shop;
import findu.mk.findu.utils.Static;
import findu.mk.findu.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class ShopInfoProfileFragment extends Fragment {
    /**
     * Argument key whose value must be a Shop serialized as JSON; ShopItemProfileFragment uses the
     * same key string.
     */
    public static final String SHOP_ARGS = "SHOP_ARG";
    @BindView(R.id.fragment_shopInfoProfile_tvShopLocation)
    TextView tvShopLocation;
    @BindView(R.id.fragment_shopInfoProfile_tvShopTime)
    TextView tvShopTime;
    @BindView(R.id.fragment_shopInfoProfile_tvShopNumber)
    TextView tvShopNumber;
    @BindView(R.id.fragment_shopInfoProfile_tvShopTimeState)
    TextView tvShopTimeState;
    @BindView(R.id.fragment_shopInfoProfile_btnCall)
    CircleButton btnCall;
    @BindView(R.id.fragment_shopInfoProfile_btnMessage)
    CircleButton btnMessage;
    @BindView(R.id.fragment_shopInfoProfile_btnFindAddress)
    CircleButton btnFindAddress;
    /**
     * Decoded once in onCreate, then read by onCreateView and every click handler.
     */
    private Shop mShop;
    private String mAccessToken;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getInfoInPrefs();

        Bundle args = getArguments();
        // The "{}" default makes Gson build an empty Shop when the key is absent, so mShop itself
        // is not null afterwards.
        String data = args.getString(SHOP_ARGS, "{}");
        mShop = new Gson().fromJson(data, Shop.class);

    }

    private void getInfoInPrefs() {
        Context context = getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mAccessToken = prefs.getString(Static.ACCESS_TOKEN, "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_shop_info_profile, container, false);
        ButterKnife.bind(this, view);

        // The full address is read only when an address object exists; otherwise null falls into
        // the placeholder branch below.
        String address = mShop.getAddress() != null ? mShop.getAddress().getFull() : null;
        // With one argument, isNoneEmpty is true only for a non-null, non-empty string, so both
        // null and "" show the placeholder.
        if (StringUtils.isNoneEmpty(address)) {
            tvShopLocation.setText(address);
            btnFindAddress.setVisibility(View.VISIBLE);
        } else {
            tvShopLocation.setText(R.string.not_updated_yet);
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the time
            // state below.
            btnFindAddress.setVisibility(View.INVISIBLE);
        }

        String mobile = mShop.getMobile();
        if (StringUtils.isNoneEmpty(mobile)) {
            tvShopNumber.setText(mobile);
            // Call and message both use this number, so they are shown or hidden together.
            btnCall.setVisibility(View.VISIBLE);
            btnMessage.setVisibility(View.VISIBLE);
        } else {
            tvShopNumber.setText(R.string.not_updated_yet);
            btnCall.setVisibility(View.INVISIBLE);
            btnMessage.setVisibility(View.INVISIBLE);
        }

        // Both times are required; if only one is set, the section shows the placeholder and the
        // state label is taken out of the layout with GONE.
        if (mShop.getOpenTime() != null && mShop.getCloseTime() != null) {
            tvShopTime.setText(Utils.getDoorState(mShop, getContext()));
            // tvShopTimeState is handed to Utils.openStatus to fill, rather than set here.
            Utils.openStatus(mShop.getOpenTime(), mShop.getCloseTime(), getContext(), tvShopTimeState);
        } else {
            tvShopTime.setText(R.string.not_updated_yet);
            tvShopTimeState.setVisibility(View.GONE);
        }

        return view;
    }

    @OnClick(R.id.fragment_shopInfoProfile_btnCall)
    void onCall() {
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; a
        // SecurityException shows a short toast instead of crashing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("tel:" + mShop.getMobile()));
            getContext().startActivity(intent);
        } catch (SecurityException e) {
            Toast.makeText(getContext(), "Bạn chưa cho phép Xex gọi điện thoại", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.fragment_shopInfoProfile_btnMessage)
    void onMessage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // An sms: URI opens a messaging app addressed to the shop's number.
            intent.setData(Uri.parse("sms:" + mShop.getMobile()));
            getContext().startActivity(intent);
        } catch (SecurityException e) {
            Toast.makeText(getContext(), "Bạn chưa cho phép Xex gửi tin nhắn", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.fragment_shopInfoProfile_btnFindAddress)
    void onFindAddress() {
        // Centres the map on the shop at zoom 18 and pins the same point labelled with the name;
        // for example lat 21.0, long 105.8 and name "A" give geo:21.0,105.8?z=18&q=21.0,105.8(A).
        Uri gmmIntentUri = Uri.parse("geo:"
                + mShop.getLocation().getGpsLat() + ","
                + mShop.getLocation().getGpsLong()
                + "?z=18&q="
                + mShop.getLocation().getGpsLat()
                + ","
                + mShop.getLocation().getGpsLong()
                + "("
                + mShop.getName()
                + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Setting the package sends the intent straight to that maps app instead of showing a
        // chooser.
        mapIntent.setPackage("com.google.android.apps.maps");
        // Uses the fragment's own startActivity, while the call and message handlers go through
        // getContext().
        startActivity(mapIntent);
    }
}
