/*
 * Stand-in for PhotoView, which no registry here serves: an ImageView that reports taps, with no
 * zoom.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /**
     * x and y are the tap's place as fractions of the view's width and height.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
