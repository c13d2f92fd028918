/*
 * Shows a shop's images in a two-column grid. onCreate reads the access token and rebuilds the
 * Shop from the JSON string in its arguments. onCreateView binds the RecyclerView and hands the
 * shop's image paths to ShopImageProfileAdapter. No request is made; the images come only from the
 * Shop passed in.
 */
package findu.mk.findu.profile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import findu.mk.findu.R;
import findu.mk.findu.models.Shop;
import findu.mk.findu.profile.adapters.ShopImageProfileAdapter;
import findu.mk.findu.utils.Static;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopImageProfileFragment extends Fragment {
    /**
     * Argument key under which the caller puts the Shop as JSON.
     */
    public static final String SHOP_ARGS = "SHOP_ARG";
    private Shop mShop;
    private String mAccessToken;

    @BindView(R.id.fragment_shopImageProfile_rcv)
    RecyclerView rcv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getInfoInPrefs();

        // A missing key parses as an empty object, giving a Shop with default field values whose
        // images may be null.
        String shopJson = getArguments().getString(SHOP_ARGS, "{}");
        mShop = new Gson().fromJson(shopJson, Shop.class);
    }

    private void getInfoInPrefs() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        mAccessToken = sp.getString(Static.ACCESS_TOKEN, "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_image_profile, container, false);
        ButterKnife.bind(this, view);

        // Two columns, so images fill the grid in rows of two.
        rcv.setLayoutManager(new GridLayoutManager(getContext(), 2));

        String imageArray[] = mShop.getImages();
        // A null image array becomes an empty list, so the adapter always gets a list here;
        // Arrays.asList wraps the array without copying it.
        List<String> images = imageArray != null ? Arrays.asList(imageArray) : new ArrayList<String>();
        ShopImageProfileAdapter adapter = new ShopImageProfileAdapter(images);
        rcv.setAdapter(adapter);

        return view;
    }

}
