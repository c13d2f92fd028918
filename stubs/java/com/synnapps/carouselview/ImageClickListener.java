// Stand-in for CarouselView's ImageClickListener (com.synnapps.carouselview): a tap on a page.
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
