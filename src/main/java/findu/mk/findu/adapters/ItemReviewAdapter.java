/*
 * Shows reviews as cards with the author's name, avatar, content and last-update time. The
 * constructor copies the given list and keeps only the reviews that have a user, so every bound
 * review has a non-null getUser. Each bind then fills every field, falling back to empty text or a
 * default icon when a value is missing.
 */
package findu.mk.findu.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import findu.mk.findu.R;
import findu.mk.findu.models.Review;
import findu.mk.findu.utils.Static;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ItemReviewAdapter extends RecyclerView.Adapter<ItemReviewAdapter.ViewHolder> {

    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextUserName;
        public ImageView mImageUserAvatar;
        public TextView mTextContent;
        public TextView mTextLastUpdate;
        public CardView mCardItem;

        public ViewHolder(View v) {
            super(v);
            mTextUserName       = v.findViewById(R.id.inlist_review_username);
            mImageUserAvatar    = v.findViewById(R.id.inlist_review_avatar);
            mTextContent        = v.findViewById(R.id.inlist_review_content);
            mTextLastUpdate     = v.findViewById(R.id.inlist_review_time);
            mCardItem           = v.findViewById(R.id.inlist_review_card);
        }
    }

    /**
     * The adapter's own filtered copy, so later changes to the caller's list do not show here.
     */
    private List<Review> lstItems;
    private Boolean isMyShop;

    public ItemReviewAdapter(Context context, List<Review> lstItems) {
        this.context = context;
        // For example, 3 reviews of which one has a null user give 2 rows.
        this.lstItems = new ArrayList<>();
        for (Review item : lstItems) {
            if (item.getUser() != null)
                this.lstItems.add(item);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Review item = lstItems.get(position);
        if (item.getUser() != null && item.getUser().getFullname() != null) {
            holder.mTextUserName.setText(item.getUser().getFullname());
        } else {
            holder.mTextUserName.setText("");
        }

        if (item.getContent() != null)
            holder.mTextContent.setText(item.getContent());
        else
            holder.mTextContent.setText("");

        if (item.getLastUpdated() != null) {
            // Formats hours and minutes, then day, month and two-digit year, using the device's
            // default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yy");
            holder.mTextLastUpdate.setText(sdf.format(item.getLastUpdated()));
        } else {
            holder.mTextLastUpdate.setText("");
        }

        // Only the avatar needs a check here, because the constructor's filter guarantees getUser
        // is non-null. The avatar path is appended to Static.SERVER_PATH rather than passed
        // through Utils.fixImageLink.
        if (item.getUser().getAvatar() != null) {
            Picasso.get().load(Static.SERVER_PATH + item.getUser().getAvatar()).resize(60, 60).centerCrop().into(holder.mImageUserAvatar);
        } else {
            // Cancelling any pending load stops an avatar fetched for an earlier review in this
            // recycled view from replacing the default icon.
            Picasso.get().cancelRequest(holder.mImageUserAvatar);
            holder.mImageUserAvatar.setImageResource(R.drawable.ic_pets_32dp);
        }

        holder.mCardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    @Override
    public int getItemCount() {
        return lstItems.size();
    }


}
