/*
 * Stand-in for PhotoView, which no registry here serves: an ImageView that reports taps, with no
 * zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private OnPhotoTapListener onPhotoTapListener;

    public PhotoView(Context context) {
        super(context);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    /**
     * A touch that ends here is a tap; a drag that the pager takes over ends in a cancel instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onPhotoTapListener != null) {
            onPhotoTapListener.onPhotoTap(this, event.getX() / getWidth(), event.getY() / getHeight());
        }
        return true;
    }
}
