/*
 * Binds each Shop in the given list to a card showing its name, full address, distance from
 * curLocation and first image. Every bind resets these fields, so a recycled card shows nothing
 * left over from its previous shop. The tap listener is recreated on each bind and captures the
 * shop bound at that moment.
 */
package findu.mk.findu.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import findu.mk.findu.R;
import findu.mk.findu.ShopActivity;
import findu.mk.findu.models.Location;
import findu.mk.findu.models.Shop;
import findu.mk.findu.utils.Static;
import findu.mk.findu.utils.Utils;

import java.util.List;

/**
 * Shop list whose cards open ShopActivity for the tapped shop, passing its id under Static.SHOP_ID,
 * the key ShopActivity reads.
 */
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextName;
        public TextView mTextDistance;
        public TextView mTextAddress;
        public TextView mTextExtraData;
        public ImageView mImage;
        public CardView mTextCardItem;

        public ViewHolder(View v) {
            super(v);
            mTextName = v.findViewById(R.id.inlist_shop_name);
            mTextDistance = v.findViewById(R.id.inlist_shop_distance);
            mTextAddress = v.findViewById(R.id.inlist_shop_address);
            mTextExtraData = v.findViewById(R.id.inlist_shop_extra_data);
            mImage = v.findViewById(R.id.inlist_shop_image);
            mTextCardItem = v.findViewById(R.id.inlist_card_shop);

        }
    }

    private Context context;
    /**
     * Package-private and not copied, so getItemCount follows the caller's list.
     */
    List<Shop> _listShop;
    /**
     * Read on every bind with no null check, so the adapter needs a non-null location.
     */
    private Location curLocation;

    public ShopAdapter(Context context, List<Shop> listShop, Location curLocation) {
        this._listShop = listShop;
        this.curLocation = curLocation;
        this.context = context;
    }

    @Override
    public ShopAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_item, parent, false);
        ShopAdapter.ViewHolder vh = new ShopAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Shop shop = _listShop.get(position);
        holder.mTextName.setText(shop.getName());
        // Only the address object is checked for null. Its full text is shown exactly as returned.
        if (shop.getAddress() != null) {
            holder.mTextAddress.setText(shop.getAddress().getFull());
        } else {
            holder.mTextAddress.setText("");
        }
        // The distance text comes from Utils.calculatorDistance, given the current coordinates and
        // the shop's coordinates. shop.getLocation() has to be non-null here.
        holder.mTextDistance.setText(Utils.calculatorDistance(
                curLocation.getGpsLat(), curLocation.getGpsLong(),
                shop.getLocation().getGpsLat(), shop.getLocation().getGpsLong()));

        String[] mImages = shop.getImages();
        // Uses the first image at 200x200, center-cropped. Otherwise any pending request is
        // cancelled, so a load started for a previous shop in this recycled view cannot overwrite
        // the placeholder.
        if(mImages != null && mImages.length > 0) {
            Picasso.get().load(Utils.fixImageLink(mImages[0]))
                    .resize(200, 200).centerCrop().into(holder.mImage);
        } else {
            Picasso.get().cancelRequest(holder.mImage);
            holder.mImage.setImageResource(R.drawable.placeholder);
        }

        holder.mTextCardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Intent is built from the adapter's context, so startActivity runs on that
                // context.
                Intent myIntent = new Intent(context, ShopActivity.class);
                myIntent.putExtra(Static.SHOP_ID,shop.get_id());
                context.startActivity(myIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return _listShop.size();
    }


}
