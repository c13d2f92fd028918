// Stand-in for CarouselView's ImageListener (com.synnapps.carouselview): fills each page's image.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
