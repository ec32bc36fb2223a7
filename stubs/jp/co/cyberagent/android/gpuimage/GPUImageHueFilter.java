/*
 * Stand-in for GPUImage 1.x, which no registry here serves. The real library renders with OpenGL;
 * this one applies the filters to the pixels on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {

    private float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    /**
     * Rotates the colour by hue degrees in the YIQ colour space, where Y, the luma, stays.
     */
    @Override
    void apply(float[] rgb) {
        double angle = Math.toRadians(hue % 360);
        double y = 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2];
        double i = 0.596 * rgb[0] - 0.274 * rgb[1] - 0.322 * rgb[2];
        double q = 0.211 * rgb[0] - 0.523 * rgb[1] + 0.312 * rgb[2];
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double i2 = i * cos - q * sin;
        double q2 = i * sin + q * cos;
        rgb[0] = (float) (y + 0.956 * i2 + 0.621 * q2);
        rgb[1] = (float) (y - 0.272 * i2 - 0.647 * q2);
        rgb[2] = (float) (y - 1.106 * i2 + 1.703 * q2);
    }
}
