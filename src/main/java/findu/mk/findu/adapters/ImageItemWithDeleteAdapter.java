/*
 * Shows a list of image paths as thumbnails, each with an optional delete button and a tap that
 * opens ImageViewActivity over the whole list. Picasso loads each path after passing it through
 * Utils.fixImageLink. The delete click does not change the list itself. It passes the path to
 * sendDeleteImageItem on the hosting activity, and it does this only when the context is
 * EditShopActivity or EditShopItemActivity. showDelete is fixed at construction and applies to
 * every row.
 */
package findu.mk.findu.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import findu.mk.findu.EditShopActivity;
import findu.mk.findu.EditShopItemActivity;
import findu.mk.findu.ImageViewActivity;
import findu.mk.findu.R;
import findu.mk.findu.utils.Static;
import findu.mk.findu.utils.Utils;

import java.util.List;

public class ImageItemWithDeleteAdapter extends RecyclerView.Adapter<ImageItemWithDeleteAdapter.ViewHolder> {

    private Context context;
    /**
     * Set only by the constructor and never changed afterwards, so showing or hiding delete
     * buttons takes a new adapter.
     */
    private boolean showDelete = false;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImage;
        public ImageButton mButton;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.imagelistwithdelete_image);
            mButton = itemView.findViewById(R.id.imagelistwithdelete_button);
        }
    }

    /**
     * Paths kept exactly as given. The whole list is also sent to the viewer when an image is
     * tapped.
     */
    private List<String> lstItems;

    public ImageItemWithDeleteAdapter(Context context, List<String> lstItems, boolean showDelete) {
        this.lstItems = lstItems;
        this.context = context;
        this.showDelete = showDelete;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item_with_delete, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final String path = lstItems.get(position);
        Picasso.get().load(Utils.fixImageLink(path)).into(holder.mImage);

        if (showDelete) {
            holder.mButton.setVisibility(View.VISIBLE);
            // The click reads the path back from the button's tag, so it acts on whatever path the
            // latest bind stored on this button.
            holder.mButton.setTag(path);
            holder.mButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both checks run independently. With any other context the click does
                            // nothing, and this adapter's list stays as it was.
                            if (context instanceof EditShopActivity)
                                ((EditShopActivity)context).sendDeleteImageItem((String) v.getTag());
                            if (context instanceof EditShopItemActivity)
                                ((EditShopItemActivity)context).sendDeleteImageItem((String) v.getTag());
                        }
                    }
            );
        } else {
            // GONE rather than INVISIBLE, so the button takes no space when deletion is off.
            holder.mButton.setVisibility(View.GONE);
        }

        holder.mImage.setAdjustViewBounds(true);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        holder.mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.mImage.setTag(path);
        holder.mImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImageViewActivity.class);
                        // The viewer gets every path plus the tapped one as the start item. For
                        // example, tapping the second of ["a","b","c"] sends all three paths and
                        // "b" as IMAGEVIEWER_START_ITEM.
                        intent.putExtra(Static.IMAGEVIEWER_PATHS, lstItems.toArray(new String[lstItems.size()]));
                        intent.putExtra(Static.IMAGEVIEWER_NAME, "---");
                        intent.putExtra(Static.IMAGEVIEWER_START_ITEM, v.getTag().toString());
                        context.startActivity(intent);
                    }
                }
        );

    }

    @Override
    public int getItemCount() {
        return lstItems.size();
    }
}
