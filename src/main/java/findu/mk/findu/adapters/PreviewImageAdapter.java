/*
 * Shows previews of AlbumFile entries, loading each file's path with Glide and center-cropping it.
 * Binding is delegated to the holder's bind method. setFiles only swaps the backing list and does
 * not notify the RecyclerView, so the caller has to call a notify method before the change
 * appears.
 */
package findu.mk.findu.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yanzhenjie.album.AlbumFile;

import findu.mk.findu.R;

import java.util.List;

public class PreviewImageAdapter extends RecyclerView.Adapter<PreviewImageAdapter.PreviewImageViewHolder> {

    /**
     * The caller's list, not a copy. getItemCount follows its size.
     */
    private List<AlbumFile> files;

    public PreviewImageAdapter(List<AlbumFile> files) {
        this.files = files;
    }

    @NonNull
    @Override
    public PreviewImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item_image_preview, parent, false);
        return new PreviewImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewImageViewHolder holder, int position) {
        holder.bind(files.get(position));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Replaces only the reference. The rows shown do not change until the RecyclerView is
     * notified.
     */
    public void setFiles(List<AlbumFile> files) {
        this.files = files;
    }

    public static class PreviewImageViewHolder extends RecyclerView.ViewHolder {

        public PreviewImageViewHolder(View view) {
            super(view);
        }

        public void bind(AlbumFile file) {
            // The image view is looked up on every bind instead of being cached in the holder.
            ImageView img = itemView.findViewById(R.id.fragment_item_imagePreview_img);

            Glide.with(itemView.getContext())
                    .load(file.getPath())
                    .apply(new RequestOptions().centerCrop())
                    .into(img);
        }
    }
}
