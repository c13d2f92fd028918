/*
 * Binds a list of shop items into card rows of a RecyclerView and opens ShopItemActivity when a
 * card is tapped. The list, the context and the isMyShop flag are fixed at construction.
 * onCreateViewHolder inflates shopitem_item and looks up its views once in ViewHolder, and
 * onBindViewHolder fills those views for one position each time a row is shown or recycled. A tap
 * sends the item's id and the isMyShop flag as intent extras.
 */
package findu.mk.findu.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import findu.mk.findu.R;
import findu.mk.findu.ShopItemActivity;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.utils.Static;

import java.util.List;

public class ShopItemAdapter extends RecyclerView.Adapter<ShopItemAdapter.ViewHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder; the adapter itself never copies or
     * changes it.
     */
    private List<ShopItem> lstItems;
    private Context context;
    /**
     * Passed on unchanged as the IS_MY_SHOP extra of every tap.
     */
    private Boolean isMyShop;

    public ShopItemAdapter(List<ShopItem> lstItems, Context context, Boolean isMyShop) {
        this.lstItems = lstItems;
        this.context = context;
        this.isMyShop = isMyShop;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopitem_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final ShopItem item = lstItems.get(position);
        viewHolder.mTextName.setText(item.getName());

        // Rows are recycled, so each text is set on both branches; without the empty-string case
        // the previous item's info or price would stay visible.
        if (item.getInfo() != null) {
            viewHolder.mTextInfo.setText(item.getInfo());
        } else {
            viewHolder.mTextInfo.setText("");
        }

        if (item.getPrice() != null) {
            viewHolder.mTextPrice.setText(item.getPrice());
        } else {
            viewHolder.mTextPrice.setText("");
        }

        // Only the first image is loaded, from Static.SERVER_PATH plus its path, center-cropped to
        // 200x200. With no images the row shows the placeholder.
        if (item.getImages() != null && item.getImages().length > 0) {
            Picasso.get()
                    .load(Static.SERVER_PATH + item.getImages()[0])
                    .resize(200, 200)
                    .centerCrop()
                    .into(viewHolder.mImage);
        } else {
            // Cancelling first stops a pending load started for an earlier item on this recycled
            // view from later replacing the placeholder.
            Picasso.get().cancelRequest(viewHolder.mImage);
            viewHolder.mImage.setImageResource(R.drawable.placeholder);
        }

        // A new listener is set on each bind, replacing the one from the view's previous item; it
        // captures the final item, so a tap opens the item this row currently shows.
        viewHolder.mTextCardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopItemActivity.class);
                intent.putExtra(Static.SHOP_ITEM_ID, item.getId());
                intent.putExtra(Static.IS_MY_SHOP, isMyShop);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lstItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView mTextName, mTextInfo, mTextPrice;
        public ImageView mImage;
        public CardView mTextCardItem;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTextName = itemView.findViewById(R.id.inlist_shopitem_name);
            mTextInfo = itemView.findViewById(R.id.inlist_shopitem_info);
            mTextPrice = itemView.findViewById(R.id.inlist_shopitem_price);
            mImage = itemView.findViewById(R.id.inlist_shopitem_image);
            mTextCardItem = itemView.findViewById(R.id.inlist_card_shopitem);
        }
    }
}
