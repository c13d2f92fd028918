/*
 * Lists shops as home-screen cards. Each card shows the name, like count, address, first image,
 * the shop's items whose names contain the keyword, the distance from the current location and an
 * open or closed label. Every bind resets each of these fields for the shop it shows, because
 * holders are recycled across positions. A card tap opens ShopProfileActivity with the shop's id,
 * but only while the view passed in as recyclerView is fully opaque. Distance and opening status
 * text come from Utils helpers.
 */
package findu.mk.findu.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import findu.mk.findu.R;
import findu.mk.findu.ShopProfileActivity;
import findu.mk.findu.models.Location;
import findu.mk.findu.models.Shop;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.utils.Static;
import findu.mk.findu.utils.Utils;

import java.util.List;

public class ItemInHomeAdapter extends RecyclerView.Adapter<ItemInHomeAdapter.ViewHolder> {

    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextName;
        public TextView mTextOpen;
        public TextView mTextDistance;
        public TextView mTextAddress;
        public ImageView mImage;
        public LinearLayout mLayoutItems;
        public TextView mTextNumOfLike;
        public CardView mTextCardItem;

        public ViewHolder(View v) {
            super(v);
            mTextName       = v.findViewById(R.id.inlist_shopitem_name);
            mTextOpen       = v.findViewById(R.id.inlist_home_shop_open_now);
            mTextDistance   = v.findViewById(R.id.inlist_home_shop_distance);
            mTextAddress    = v.findViewById(R.id.inlist_home_shop_address_full);
            mImage          = v.findViewById(R.id.inlist_shopitem_image);
            mLayoutItems    = v.findViewById(R.id.inlist_home_shop_linear_items);
            mTextCardItem   = v.findViewById(R.id.card_shop_item);
            mTextNumOfLike  = v.findViewById(R.id.inlist_home_shop_num_of_like);
        }
    }

    private List<Shop> lstItems;
    /**
     * When this is null, every row hides its distance instead of computing one.
     */
    private Location curLocation;
    /**
     * Matched with String.contains, which is case-sensitive. An empty keyword matches every item
     * name.
     */
    private String keyword = "";
    private Boolean isMyShop;
    /**
     * Only its alpha is read, and only at click time.
     */
    private View recyclerView;

    public ItemInHomeAdapter(Context context, List<Shop> lstItems, Location curLocation, String keyword, View recyclerView) {
        this.lstItems = lstItems;
        this.context = context;
        this.curLocation = curLocation;
        this.keyword = keyword;
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Shop shop = lstItems.get(position);
        holder.mTextName.setText(shop.getName());

        // Concatenation converts the like count to a String before it is displayed.
        holder.mTextNumOfLike.setText("" + shop.getNumOfLike());

        if (shop.getAddress() != null && shop.getAddress().getFull() != null) {
            holder.mTextAddress.setText(shop.getAddress().getFull());
        } else {
            holder.mTextAddress.setText("");
        }

        // Only the first image is used, resized to 200x200 and center-cropped. With no images, any
        // pending load into this recycled view is cancelled first, so a late result cannot replace
        // the placeholder.
        if(shop.getImages() != null && shop.getImages().length > 0) {
            Picasso.get().load(Utils.fixImageLink(shop.getImages()[0])).resize(200, 200).centerCrop().into(holder.mImage);
        } else {
            Picasso.get().cancelRequest(holder.mImage);
            holder.mImage.setImageResource(R.drawable.placeholder);
        }

        holder.mTextCardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(Static.APP_TAG, ">>>>>>> Alpha: " + recyclerView.getAlpha());
                // A tap is logged but otherwise ignored unless the alpha is at least 1. For
                // example, an alpha of 0.5 opens nothing.
                if (recyclerView.getAlpha() >= 1) {
                    Intent myIntent = new Intent(context, ShopProfileActivity.class);
                    myIntent.putExtra(ShopProfileActivity.SHOP_ID_EXT, shop.get_id());
                    context.startActivity(myIntent);
                }
            }
        });


        // Clearing first stops a recycled holder from stacking the previous shop's item lines on
        // top of this shop's.
        holder.mLayoutItems.removeAllViews();
        if (shop.getItems() != null) {
            for (ShopItem item : shop.getItems()) {
                // For example, the keyword "tea" keeps "green tea" but not "Tea".
                if (item.getName().contains(keyword)) {
                    TextView textView = new TextView(context);
                    // Each line has the form " •  [price]  name". The size returned by
                    // Utils.getSizeInDp for 2 is used as padding on all four sides.
                    textView.setText(" •  [" + item.getPrice() + "]  " + item.getName());
                    int padding = Utils.getSizeInDp(context, 2);
                    textView.setPadding(padding, padding, padding, padding);
                    holder.mLayoutItems.addView(textView);
                }
            }
        }

        if(this.curLocation != null) {
            holder.mTextDistance.setText(Utils.calculatorDistance(
                    this.curLocation.getGpsLat(), this.curLocation.getGpsLong(),
                    shop.getLocation().getGpsLat(), shop.getLocation().getGpsLong()));
            holder.mTextDistance.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the distance's space in the layout while hiding it.
            holder.mTextDistance.setVisibility(View.INVISIBLE);
        }

        // The status label is shown only when both the opening and closing times are present.
        // Otherwise it is hidden but keeps its space.
        if (shop.getOpenTime() != null && shop.getCloseTime() != null) {
            holder.mTextOpen.setVisibility(View.VISIBLE);

                    // A todayDoorState of exactly "open" or "closed" overrides the hours. Any
                    // other value, or a null or empty one, falls back to Utils.openStatus, which
                    // is given the hours and the label to fill.
                    if (shop.getTodayDoorState() != null && shop.getTodayDoorState().length() > 0) {
                        if (shop.getTodayDoorState().equals("open")) {
                            holder.mTextOpen.setText(context.getResources().getString(R.string.now_open));
                            holder.mTextOpen.setTextColor(context.getResources().getColor(R.color.colorDarkGreen));
                        } else if (shop.getTodayDoorState().equals("closed")) {
                            holder.mTextOpen.setText(context.getResources().getString(R.string.now_closed));
                            holder.mTextOpen.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        } else {
                            Utils.openStatus(shop.getOpenTime(), shop.getCloseTime(), context, holder.mTextOpen);
                        }
                    } else {
                        Utils.openStatus(shop.getOpenTime(), shop.getCloseTime(), context, holder.mTextOpen);
                    }


        } else {
            holder.mTextOpen.setVisibility(View.INVISIBLE);
        }


    }


    @Override
    public int getItemCount() {
        return lstItems.size();
    }


}
