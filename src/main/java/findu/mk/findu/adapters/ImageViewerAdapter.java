/*
 * A ViewPager adapter that shows each image path as a zoomable PhotoView page, loaded through
 * Picasso after Utils.fixImageLink. The inflated page view doubles as the key object.
 * instantiateItem adds it to the container and returns it, isViewFromObject tests identity against
 * it, and destroyItem removes it again.
 */
package findu.mk.findu.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import findu.mk.findu.R;
import findu.mk.findu.utils.Utils;

import java.util.List;

public class ImageViewerAdapter extends PagerAdapter {
    /**
     * The caller's list, which is not copied. getCount follows its size.
     */
    List<String> itemImages;
    Context context;

    public ImageViewerAdapter(Context context, List<String> itemImages) {
        this.itemImages = itemImages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching, because the page is added to the container by hand below.
        View view = inflater.inflate(R.layout.image_item, container, false);


        PhotoView myImageView = view.findViewById(R.id.imageview_photoview);
        Picasso.get().load(Utils.fixImageLink(itemImages.get(position))).into(myImageView);

        container.addView(view);

        return view;    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A reference comparison. The cast requires the key, which is the root of image_item, to
        // be a LinearLayout.
        return view == ((LinearLayout)object);
    }
}
