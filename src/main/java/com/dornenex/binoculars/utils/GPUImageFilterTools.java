/*
 * Turns a 0..100 seek bar value into a setting on a GPUImage filter. FilterAdjuster keeps one
 * filter, and adjust picks the setter by the filter's runtime type, mapping the percentage
 * linearly through range.
 */
package com.dornenex.binoculars.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class GPUImageFilterTools {

    /**
     * Maps a 0..100 seek bar value onto the filter's own range: brightness -1..1, contrast 0..4,
     * saturation 0..2, hue 0..360 degrees. Neutral values are at 50, 25, 50 and 0.
     */
    public static class FilterAdjuster {

        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * A filter of any other type is left untouched.
         */
        public void adjust(int percent) {
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 4f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percent, 0f, 360f));
            }
        }

        private static float range(int percent, float start, float end) {
            // Linear map: contrast at 25 gives 4*25/100+0 = 1, and brightness at 75 gives
            // 2*75/100-1 = 0.5. The percentage is not clamped, so 120 would give values beyond
            // end.
            return (end - start) * percent / 100f + start;
        }
    }
}
