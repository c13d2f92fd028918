/*
 * Binds a list of ImageShopItem objects to editable rows, each with a name field, a price field
 * and a checkbox, and writes the user's edits straight back into the item objects in that list.
 * onCreateViewHolder inflates a row once, and onBindViewHolder rewires the row's listeners each
 * time a recycled row is shown for another position. Each ViewHolder keeps the two TextWatchers it
 * last attached, so the next bind can detach them before it sets new text. The checkbox listener
 * is cleared for the same reason. Edits change the caller's list in place, and the adapter makes
 * no notify call.
 */
package findu.mk.findu.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import findu.mk.findu.R;
import findu.mk.findu.models.ImageShopItem;

import java.util.List;

public class ImageItemAdapter extends RecyclerView.Adapter<ImageItemAdapter.ViewHolder> {

    private Context context;

    /**
     * Caches the row's views, which are looked up once for each inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public EditText mTextName;
        public CheckBox mCheckSelected;
        public EditText mTextPrice;
        public CardView mTextCardItem;
        // The watchers of the item the row is bound to, removed when it is bound to another.
        public TextWatcher mNameWatcher, mPriceWatcher;

        public ViewHolder(View v) {
            super(v);
            mTextName       = v.findViewById(R.id.inlist_imageitem_name);
            mCheckSelected  = v.findViewById(R.id.inlist_imageitem_checkbox);
            mTextPrice     = v.findViewById(R.id.inlist_imageitem_price);
            mTextCardItem   = v.findViewById(R.id.inlist_card_imageitem);

        }
    }

    /**
     * The caller's list, not a copy. Rows read and write its ImageShopItem objects directly, and
     * getItemCount follows its size.
     */
    private List<ImageShopItem> lstItems;

    public ImageItemAdapter(List<ImageShopItem> lstItems, Context context) {
        this.lstItems = lstItems;
        this.context = context;
    }

    @Override
    public ImageItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopitem_image_item, parent, false);
        ImageItemAdapter.ViewHolder vh = new ImageItemAdapter.ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the listeners created below capture this position's item. They stay
        // attached only until the holder is bound again.
        final ImageShopItem item = lstItems.get(position);
        // The previous item's listeners are detached first, so setting this item's values does not
        // write them into the previous item.
        holder.mTextName.removeTextChangedListener(holder.mNameWatcher);
        holder.mTextPrice.removeTextChangedListener(holder.mPriceWatcher);
        // Clearing the listener before setChecked stops setChecked from firing the old listener
        // and flipping the previous item's checked flag.
        holder.mCheckSelected.setOnCheckedChangeListener(null);
        holder.mTextName.setText(item.getName());
        // A null price shows as an empty field. The explicit empty setText is needed because a
        // recycled row would otherwise keep the last item's price.
        if (item.getPrice() != null) {
            holder.mTextPrice.setText(item.getPrice());
        } else {
            holder.mTextPrice.setText("");
        }

        holder.mCheckSelected.setChecked(item.isChecked());
        holder.mCheckSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setChecked(isChecked);
            }
        });
        // The watcher is stored on the holder as well as attached, so the next onBindViewHolder
        // has the reference it needs to remove it.
        holder.mNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing here
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the whole field text as the item's name. For example, typing
                // "ab" calls setName("a") and then setName("ab").
                item.setName(s.toString());
            }
        };
        // Attached only after the setText above, so loading the item's own name does not echo back
        // through setName.
        holder.mTextName.addTextChangedListener(holder.mNameWatcher);

        holder.mPriceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing here
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The price is stored as the raw field text, so any string, including an empty
                // one, reaches setPrice.
                item.setPrice(s.toString());
            }
        };
        holder.mTextPrice.addTextChangedListener(holder.mPriceWatcher);

    }


    @Override
    public int getItemCount() {
        return lstItems.size();
    }


}
