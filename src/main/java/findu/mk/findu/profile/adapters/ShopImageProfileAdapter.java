/*
 * Shows a list of shop image paths as rows of images in a RecyclerView. The adapter reports the
 * list size and inflates one row layout per new holder. On each bind it hands the path at that
 * position to the holder, which loads it with Glide, center-cropped, with a placeholder until the
 * image arrives.
 */
package findu.mk.findu.profile.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import findu.mk.findu.R;
import findu.mk.findu.utils.Utils;

import java.util.List;

public class ShopImageProfileAdapter extends RecyclerView.Adapter<ShopImageProfileAdapter.ShopImageProfileViewHolder> {

    /**
     * The caller's list is kept as given, so a later change to it shows only after the adapter is
     * notified.
     */
    private final List<String> imagePaths;

    public ShopImageProfileAdapter(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @NonNull
    @Override
    public ShopImageProfileViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false: the parent supplies layout params, but RecyclerView attaches the
        // row itself.
        View view = layoutInflater.inflate(R.layout.fragment_item_shop_image_profile, viewGroup, false);
        return new ShopImageProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShopImageProfileViewHolder shopImageProfileViewHolder, int i) {
        shopImageProfileViewHolder.bind(imagePaths.get(i));
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    public class ShopImageProfileViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.fragment_itemShopImageProfile_img)
        ImageView imageView;

        public ShopImageProfileViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(String imagePath) {
            // Loading into the same view cancels the request it held before, so a recycled row
            // does not show the previous path's image.
            Glide.with(imageView)
                    .load(Utils.fixImageLink(imagePath))
                    .apply(new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder))
                    .into(imageView);
        }

    }
}
