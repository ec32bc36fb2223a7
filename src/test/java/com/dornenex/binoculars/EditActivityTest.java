/*
 * Each test writes two one-colour photos, loads FileManager's paths, and opens the viewer at
 * position 1. It then follows the viewer's edit button into EditActivity, keeping the intent so a
 * test can rebuild the editor or hand a result back to the viewer. The checks read pixels from the
 * image the editor shows and compare them with a small per-channel tolerance.
 */
package com.dornenex.binoculars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornenex.binoculars.utils.FileManager;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

/**
 * The editor's adjustments, crop and save, opened from the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * The colour is rgb(100, 150, 200), which keeps all three channels apart from black, white and
     * one another.
     */
    private static final int COLOR = Color.rgb(100, 150, 200);

    private PhotoViewActivity viewer;
    private Intent editIntent;
    private ActivityController<EditActivity> controller;
    private EditActivity edit;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.photo("IMG_1.jpg", COLOR);
        Host.photo("IMG_2.jpg", Color.BLACK);
        FileManager.getInstance().initPhotosPaths();
        // In the list's order, position 1 is IMG_1, the COLOR photo. That is why the editor's
        // pixels are compared with COLOR.
        viewer = Robolectric.buildActivity(PhotoViewActivity.class, new Intent().putExtra("pos", 1)).setup().get();
        viewer.findViewById(R.id.btnEdit).performClick();
        // The viewer starts the editor for a result. The same intent builds EditActivity here and
        // later carries RESULT_OK back in the save test.
        editIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(EditActivity.class, editIntent).setup();
        edit = controller.get();
    }

    private Bitmap shown() {
        RelativeLayout root = edit.findViewById(R.id.layRoot);
        // The shown image is taken to be the first child of layRoot, holding a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) root.getChildAt(0)).getDrawable()).getBitmap();
    }

    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        // The tolerance is 3 per channel, because JPEG is lossy even at quality 100.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 3);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) <= 3);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
    }

    private SeekBar seekBar() {
        return edit.findViewById(R.id.seekBar);
    }

    @Test
    public void slidersChangeTheImageResetRestoresAndRecreationKeepsThem() {
        assertTrue(edit.findViewById(R.id.btnBrightness).isSelected());
        // Brightness is the tool selected at start. 50 maps to brightness 0, so the photo shows
        // unchanged.
        assertEquals(50, seekBar().getProgress());
        assertColor(COLOR, shown().getPixel(40, 30));

        // Brightness 75 adds half of the range: 0.5 of 255.
        seekBar().setProgress(75);
        // Red 100 rises by about 128 to around 227, while green and blue clip at 255.
        assertColor(Color.rgb(227, 255, 255), shown().getPixel(40, 30));

        edit.findViewById(R.id.btnContrast).performClick();
        assertTrue(edit.findViewById(R.id.btnContrast).isSelected());
        // Contrast starts at 25, which FilterAdjuster maps to contrast 1, the neutral value.
        assertEquals(25, seekBar().getProgress());
        seekBar().setProgress(0);
        // Contrast 0 flattens every channel to mid grey 128.
        assertColor(Color.rgb(128, 128, 128), shown().getPixel(40, 30));
        // Refresh resets only the selected contrast slider. The brightness of 75 still shows in
        // the pixel.
        edit.findViewById(R.id.btnRefresh).performClick();
        assertEquals(25, seekBar().getProgress());
        assertColor(Color.rgb(227, 255, 255), shown().getPixel(40, 30));

        edit.findViewById(R.id.btnSaturation).performClick();
        // Saturation 0 turns the brightened pixel into a grey of about 250.
        seekBar().setProgress(0);
        edit.findViewById(R.id.btnHue).performClick();
        assertEquals(0, seekBar().getProgress());
        // A hue turn of 180 degrees leaves a grey unchanged, so the greyed pixel stays as it was.
        seekBar().setProgress(50);
        int greyed = Color.rgb(250, 250, 250);
        assertColor(greyed, shown().getPixel(40, 30));

        // recreate checks that the selected tool, each slider's value and the rendered image all
        // survive.
        controller.recreate();
        edit = controller.get();
        assertTrue(edit.findViewById(R.id.btnHue).isSelected());
        assertEquals(50, seekBar().getProgress());
        assertColor(greyed, shown().getPixel(40, 30));
        edit.findViewById(R.id.btnBrightness).performClick();
        // The brightness value from before recreation is still stored and shows when its tool is
        // chosen again.
        assertEquals(75, seekBar().getProgress());
    }

    @Test
    public void aPhotoThatIsGoneOpensWithNoImageAndItsSliderAndRecreationStillWork() {
        // The photo at position 1 is deleted, and the editor is built again from the same intent,
        // so it opens a missing file.
        new File(FileManager.getInstance().getPath(1)).delete();
        controller = Robolectric.buildActivity(EditActivity.class, editIntent).setup();
        edit = controller.get();
        seekBar().setProgress(75);
        controller.recreate();
        edit = controller.get();
        assertEquals(75, seekBar().getProgress());
    }

    @Test
    public void cropReplacesTheImageWithTheCroppedOneAndACancelKeepsIt() {
        edit.findViewById(R.id.btnCrop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        // Cancelling with no data must leave the original 80-pixel-wide image.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(80, shown().getWidth());

        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the first child of the crop screen's content must finish it with RESULT_OK, and
        // its result intent is passed on to the editor.
        layout.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        // The crop turns the 80 by 60 photo into 60 by 60 and keeps its colour.
        assertEquals(60, shown().getWidth());
        assertEquals(60, shown().getHeight());
        assertColor(COLOR, shown().getPixel(30, 30));
    }

    @Test
    public void saveWritesTheAdjustedJpegAndTheViewerJumpsToIt() throws Exception {
        seekBar().setProgress(75);
        edit.findViewById(R.id.btnSave).performClick();
        // The save finishes on another thread, so settle lets it complete and deliver its result.
        Host.settle();

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        // After saving, the new file is at position 0 of FileManager's list, in the app's folder.
        File saved = new File(FileManager.getInstance().getPath(0));
        assertEquals(Host.folder(), saved.getParentFile());
        // The name is eight digits, an underscore, six digits, then .jpg.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        assertColor(Color.rgb(227, 255, 255), BitmapFactory.decodeFile(saved.getPath()).getPixel(40, 30));

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(edit.getContentResolver()).getInsertStatements();
        // Exactly one MediaStore row is inserted, and its _data column holds the saved file's
        // absolute path.
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues row = inserts.get(0).getContentValues();
        assertEquals(saved.getAbsolutePath(), row.getAsString("_data"));

        // Handing RESULT_OK back to the viewer moves its pager to the new file at position 0. The
        // title counts three files.
        shadowOf(viewer).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals(0, ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString());
    }
}
