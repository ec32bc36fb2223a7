/*
 * Stand-in for GPUImage 1.x, which no registry here serves. The real library renders with OpenGL;
 * this one applies the filters to the pixels on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    /**
     * Scales each channel's distance from mid-grey.
     */
    @Override
    void apply(float[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = (rgb[i] - 0.5f) * contrast + 0.5f;
        }
    }
}
