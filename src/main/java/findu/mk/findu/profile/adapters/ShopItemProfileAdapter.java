/*
 * Lists a shop's items in a RecyclerView, one row per ShopItem with an image, the name and a
 * formatted price. The adapter sizes itself from the list and inflates the row layout for each new
 * holder. It passes the item at each position to the holder's bind, which fills the three views
 * that ButterKnife bound in the holder's constructor.
 */
package findu.mk.findu.profile.adapters;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import findu.mk.findu.R;
import findu.mk.findu.models.ShopItem;
import findu.mk.findu.utils.Utils;

import java.util.List;

public class ShopItemProfileAdapter extends RecyclerView.Adapter<ShopItemProfileAdapter.ShopItemProfileViewHolder> {

    /**
     * Held by reference, and must be non-null, since getItemCount reads its size.
     */
    private final List<ShopItem> shopItems;

    public ShopItemProfileAdapter(List<ShopItem> shopItems) {
        this.shopItems = shopItems;
    }

    @NonNull
    @Override
    public ShopItemProfileViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false, so RecyclerView, not the inflater, attaches the row to the
        // parent.
        View view = layoutInflater.inflate(R.layout.fragment_item_shop_items_profile, viewGroup, false);
        return new ShopItemProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShopItemProfileViewHolder shopItemProfileViewHolder, int i) {
        shopItemProfileViewHolder.bind(shopItems.get(i));
    }

    @Override
    public int getItemCount() {
        return shopItems.size();
    }

    public class ShopItemProfileViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.fragment_shopItemsProfile_imgItemAvatar)
        SimpleDraweeView imgItemAvatar;

        @BindView(R.id.fragment_shopItemsProfile_tvItemName)
        TextView tvItemName;

        @BindView(R.id.fragment_shopItemsProfile_tvItemPrice)
        TextView tvItemPrice;

        public ShopItemProfileViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(ShopItem item) {
            // Only the first image is shown; an item without images (MenuActivity adds such
            // items) shows none.
            String[] images = item.getImages();
            // Passing null clears the Fresco view, so a recycled row does not keep the image of
            // the item it showed before.
            imgItemAvatar.setImageURI(images != null && images.length > 0 ? Uri.parse(Utils.fixImageLink(images[0])) : null);

            tvItemName.setText(item.getName());

            // The price goes through Integer.valueOf before formatting, and the row's resources
            // are passed along for the currency format.
            tvItemPrice.setText(Utils.getCurrencyFormat(itemView.getResources(), Integer.valueOf(item.getPrice())));
        }
    }

}
