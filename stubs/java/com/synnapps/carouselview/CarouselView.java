// Stand-in for CarouselView (com.synnapps.carouselview): a ViewPager of ImageViews, one per page,
// each filled by the ImageListener; a tap on a page goes to the ImageClickListener.
package com.synnapps.carouselview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CarouselView extends FrameLayout {
    private final ViewPager pager;
    private ImageListener imageListener;
    private ImageClickListener imageClickListener;
    private int pageCount;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs are ignored, and this stub has no page indicator and no timer, so pages change
     * only by a swipe or by setCurrentItem; the library draws an indicator and, by default, turns
     * pages on its own.
     */
    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * Rebuilds the pages, so each is filled again by the ImageListener.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        pager.setAdapter(new ImagePagerAdapter());
    }

    public void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageListener != null) {
                imageListener.setImageForPosition(position, imageView);
            }
            imageView.setOnClickListener(v -> {
                if (imageClickListener != null) {
                    imageClickListener.onClick(position);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
