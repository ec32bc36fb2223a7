/*
 * Stand-in for GPUImage 1.x, which no registry here serves. The real library renders with OpenGL;
 * this one applies the filters to the pixels on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    /**
     * Changes one pixel in place: red, green and blue from 0 to 1. This filter leaves it as it is.
     */
    void apply(float[] rgb) {
    }
}
