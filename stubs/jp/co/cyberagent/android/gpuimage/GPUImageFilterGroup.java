/*
 * Stand-in for GPUImage 1.x, which no registry here serves. The real library renders with OpenGL;
 * this one applies the filters to the pixels on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    /**
     * Runs the filters in the list's order; like a frame buffer, each result is clamped to 0..1.
     */
    @Override
    void apply(float[] rgb) {
        for (GPUImageFilter filter : filters) {
            filter.apply(rgb);
            for (int i = 0; i < 3; i++) {
                rgb[i] = Math.max(0f, Math.min(1f, rgb[i]));
            }
        }
    }
}
