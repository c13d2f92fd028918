/*
 * Shows a list of shops as cards, each with its name, full address and first image, and opens
 * ShopProfileActivity for the tapped shop. onCreateViewHolder inflates fav_shop_item, and the
 * ViewHolder finds its views once. onBindViewHolder then fills those views from the shop at that
 * position. The list is kept by reference from the constructor, and the stored context is the one
 * used to start the profile screen.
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
import findu.mk.findu.ShopProfileActivity;
import findu.mk.findu.models.Shop;
import findu.mk.findu.utils.Utils;

import java.util.List;

public class FavShopAdapter extends RecyclerView.Adapter<FavShopAdapter.ViewHolder> {

    /**
     * The caller's list, read on each bind and count; outside changes to it show only after the
     * caller notifies the adapter.
     */
    List<Shop> _listShop;
    private Context context;


    /**
     * Finds the five views once at creation, so later binds of a recycled row reuse them without
     * another lookup.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextName;
        public TextView mTextAddress;
        public TextView mTextExtraData;
        public ImageView mImage;
        public CardView mTextCardItem;

        public ViewHolder(View itemView) {
            super(itemView);

            mTextName = (TextView)itemView.findViewById(R.id.inlist_fav_shop_name);
            mTextAddress = (TextView)itemView.findViewById(R.id.inlist_fav_shop_address);
            mTextExtraData= (TextView)itemView.findViewById(R.id.inlist_fav_shop_extra_data);
            mImage = (ImageView) itemView.findViewById(R.id.inlist_fav_shop_image);
            mTextCardItem = (CardView) itemView.findViewById(R.id.inlist_card_fav_shop);

        }
    }


    public FavShopAdapter(Context context, List<Shop> list_shop) {
        _listShop = list_shop;
        this.context = context;
    }

    @Override
    public FavShopAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_shop_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FavShopAdapter.ViewHolder holder, int position) {
        Shop _shop = _listShop.get(position);

        holder.mTextName.setText(_shop.getName());

        // Address and image are optional; without them a recycled row is reset to empty text and
        // the placeholder, so it shows nothing of the shop it held before.
        if(_shop.getAddress() != null) {
            holder.mTextAddress.setText(_shop.getAddress().getFull());
        } else {
            holder.mTextAddress.setText("");
        }

        if(_shop.getImages() != null && _shop.getImages().length > 0) {
            // Loads only the first image, through Utils.fixImageLink, resized to 200 by 200 pixels
            // and centre-cropped to fill the view.
            Picasso.get().load(Utils.fixImageLink(_shop.getImages()[0])).resize(200,200).centerCrop().into(holder.mImage);
        } else {
            // Cancels any load still pending for this view, so an image requested for the row's
            // previous shop cannot arrive later and overwrite the placeholder.
            Picasso.get().cancelRequest(holder.mImage);
            holder.mImage.setImageResource(R.drawable.placeholder);
        }

        // open the shop profile on click
        holder.mTextCardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ShopProfileActivity.class);
                // Only the shop id is passed, under ShopProfileActivity.SHOP_ID_EXT. Each bind
                // replaces the listener, so a recycled card opens the shop it now shows.
                intent.putExtra(ShopProfileActivity.SHOP_ID_EXT, _shop.get_id());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return _listShop.size();
    }
}
