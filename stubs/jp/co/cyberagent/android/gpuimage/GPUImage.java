/*
 * Stand-in for GPUImage 1.x, which no registry here serves. The real library renders with OpenGL;
 * this one applies the filters to the pixels on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    void setImage(Bitmap image) {
        this.image = image;
    }

    void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    boolean hasImage() {
        return image != null;
    }

    /**
     * A new bitmap: the image with the filter applied to each pixel, alpha kept.
     */
    public Bitmap getBitmapWithFilterApplied() {
        int width = image.getWidth(), height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] rgb = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            rgb[0] = Color.red(pixel) / 255f;
            rgb[1] = Color.green(pixel) / 255f;
            rgb[2] = Color.blue(pixel) / 255f;
            filter.apply(rgb);
            pixels[i] = Color.argb(Color.alpha(pixel), channel(rgb[0]), channel(rgb[1]), channel(rgb[2]));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255);
    }

    /**
     * Starts the camera's preview. The rotation and flips are the renderer's, and this stand-in
     * draws no frames.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        camera.startPreview();
    }
}
