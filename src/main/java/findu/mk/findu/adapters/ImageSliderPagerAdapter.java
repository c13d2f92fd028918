/*
 * A ViewPager adapter that builds one page per image path and loads each image with Glide,
 * center-cropped, showing a placeholder until it arrives. Each inflated page view is also the key
 * object returned from instantiateItem. That is why isViewFromObject compares the view with the
 * key, and why destroyItem removes that same object from the container.
 */
package findu.mk.findu.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import findu.mk.findu.R;
import findu.mk.findu.utils.Utils;

import java.util.List;

public class ImageSliderPagerAdapter extends PagerAdapter {
    private final List<String> imagePaths;
    private final Context context;

    public ImageSliderPagerAdapter(Context context, List<String> imagePaths) {
        this.imagePaths = imagePaths;
        this.context = context;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The inflater comes from the constructor's context rather than from the container.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the page is added to the container explicitly below.
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        ImageView imageView = view.findViewById(R.id.fragment_image_img);
        Glide.with(imageView)
                .load(Utils.fixImageLink(imagePaths.get(position)))
                .apply(new RequestOptions().centerCrop()
                        .placeholder(R.drawable.placeholder))
                .into(imageView);

        // PagerAdapter leaves adding the page to the adapter, and the view must be in the
        // container by the time it is returned as the key.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of fragment_image to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }
}
