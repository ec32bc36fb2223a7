/*
 * Checks helpers beneath the screens under Robolectric against numbers read back: FilterAdjuster's
 * 0..100 slider mapping, measured by filtering a one-pixel bitmap through GPUImageView;
 * GridSpacingItemDecoration's offsets, taken from a real three-column GridLayoutManager layout;
 * and FileManager's singleton path list, reloaded from the folder and then changed by adding and
 * deleting.
 */
package com.dornenex.binoculars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dornenex.binoculars.utils.FileManager;
import com.dornenex.binoculars.utils.GPUImageFilterTools.FilterAdjuster;
import com.dornenex.binoculars.utils.GridSpacingItemDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The rules under the screens: the editor's slider mapping, the grid's spacing and the file list.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static final int COLOR = Color.rgb(100, 150, 200);

    private Context context;

    @Before
    public void setUp() {
        Host.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * adjust sets the filter's value before the view gets it; setFilter renders, and the one pixel
     * read back is the whole result.
     */
    private int adjusted(GPUImageFilter filter, int percent) {
        new FilterAdjuster(filter).adjust(percent);
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        pixel.eraseColor(COLOR);
        GPUImageView view = new GPUImageView(context);
        view.setImage(pixel);
        view.setFilter(filter);
        return view.getGPUImage().getBitmapWithFilterApplied().getPixel(0, 0);
    }

    @Test
    public void filterAdjusterIsNeutralAtTheResetValuesAndSpansEachRange() {
        assertEquals(COLOR, adjusted(new GPUImageBrightnessFilter(), 50));
        // For COLOR a shift reaches black only below -0.784 (blue 200/255) and white only above
        // +0.608 (red 100/255), so the ends show reach, while 50 must be exactly neutral.
        assertEquals(Color.BLACK, adjusted(new GPUImageBrightnessFilter(), 0));
        assertEquals(Color.WHITE, adjusted(new GPUImageBrightnessFilter(), 100));

        // The constructor's value is overwritten: 25 gives contrast 1. The points fit 0..100 onto
        // 0..4: at 0 each channel goes to 0.5 × 255, rounded to 128; at 100 red is (0.392 − 0.5) ×
        // 4 + 0.5 = 0.069, or 18, and blue clamps at 255.
        assertEquals(COLOR, adjusted(new GPUImageContrastFilter(2f), 25));
        assertEquals(Color.rgb(128, 128, 128), adjusted(new GPUImageContrastFilter(1f), 0));
        assertEquals(Color.rgb(18, 218, 255), adjusted(new GPUImageContrastFilter(1f), 100));

        assertEquals(COLOR, adjusted(new GPUImageSaturationFilter(), 50));
        // Saturation spans 0..2: at 0 each channel becomes the luminance 0.2125 × 0.392 + 0.7154 ×
        // 0.588 + 0.0721 × 0.784 = 0.561, or 143; at 100 red is 0.561 + (0.392 − 0.561) × 2 =
        // 0.224, or 57.
        assertEquals(Color.rgb(143, 143, 143), adjusted(new GPUImageSaturationFilter(), 0));
        assertEquals(Color.rgb(57, 157, 255), adjusted(new GPUImageSaturationFilter(), 100));

        // Both ends give the colour back from a start of 90 degrees, so they land on whole turns;
        // the middle must turn it.
        assertEquals(COLOR, adjusted(new GPUImageHueFilter(90f), 0));
        assertEquals(COLOR, adjusted(new GPUImageHueFilter(90f), 100));
        assertFalse(COLOR == adjusted(new GPUImageHueFilter(0f), 50));
    }

    /**
     * Left, top, right and bottom offsets of the six cells of a 3-column grid.
     */
    private int[][] offsets(boolean includeEdge) {
        RecyclerView grid = new RecyclerView(context);
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        grid.setLayoutManager(manager);
        grid.addItemDecoration(new GridSpacingItemDecoration(3, 12, includeEdge));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        // At 300 by 300 all six 50-pixel cells fit in two rows, so children 0..5 are the six cells
        // in order.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 300);
        int[][] offsets = new int[6][];
        for (int i = 0; i < 6; i++) {
            View cell = grid.getChildAt(i);
            offsets[i] = new int[]{manager.getLeftDecorationWidth(cell), manager.getTopDecorationHeight(cell),
                    manager.getRightDecorationWidth(cell), manager.getBottomDecorationHeight(cell)};
        }
        return offsets;
    }

    @Test
    public void gridSpacingGivesEqualGapsWithAndWithoutTheEdges() {
        int[][] inner = offsets(false);
        // Without edges the columns get left|right 0|8, 4|4 and 8|0: each gap sums to 8 + 4 = 12,
        // and only the second row has a top. With edges they get 12|4, 8|8 and 4|12: 12 outside,
        // 12 between, a top on the first row and a bottom on every cell.
        int[][] expectedInner = {{0, 0, 8, 0}, {4, 0, 4, 0}, {8, 0, 0, 0}, {0, 12, 8, 0}, {4, 12, 4, 0}, {8, 12, 0, 0}};
        int[][] edged = offsets(true);
        int[][] expectedEdged = {{12, 12, 4, 12}, {8, 12, 8, 12}, {4, 12, 12, 12}, {12, 0, 4, 12}, {8, 0, 8, 12}, {4, 0, 12, 12}};
        for (int i = 0; i < 6; i++) {
            assertEquals(Arrays.toString(expectedInner[i]), Arrays.toString(inner[i]));
            assertEquals(Arrays.toString(expectedEdged[i]), Arrays.toString(edged[i]));
        }
    }

    @Test
    public void fileListIsNewestNameFirstTakesAdditionsAtTheTopAndDeletes() throws Exception {
        FileManager files = FileManager.getInstance();
        File folder = Host.folder();
        folder.delete();
        files.initPhotosPaths();
        // initPhotosPaths makes the missing folder again, and an empty list answers position 0
        // with null rather than throwing.
        assertTrue(folder.isDirectory());
        assertEquals(0, files.getFilesCount());
        assertNull(files.getUriForPosition(0));

        File a = Host.photo("a.jpg", COLOR);
        File b = Host.photo("b.png", COLOR);
        File c = Host.video("c.mp4");
        files.initPhotosPaths();
        assertEquals(c.getAbsolutePath(), files.getPath(0));
        assertEquals(b.getAbsolutePath(), files.getPath(1));
        assertEquals("file:///" + a.getAbsolutePath(), files.getUriForPosition(2));

        File saved = new File(folder, "0.jpg");
        files.addPhoto(saved);
        assertEquals("file:///" + saved, files.getNewPhotoUri());
        // Clearing the flag first shows deleteFile sets it. After addPhoto the list is 0.jpg,
        // c.mp4, b.png, a.jpg, so deleting position 1 drops c.mp4, leaving 3 with b.png at 1.
        files.filesChanged = false;
        files.deleteFile(1);
        assertTrue(files.filesChanged);
        assertEquals(3, files.getFilesCount());
        assertEquals(b.getAbsolutePath(), files.getPath(1));
    }
}
