/*
 * Each test grants both permissions and installs a back and a front camera through Host, then
 * builds MainActivity through resume. It reaches the loader's current Camera by reflection on the
 * cameraLoader field. That lets it check the parameters the camera really holds, and whether
 * earlier cameras were released, after each click or lifecycle step.
 */
package com.dornenex.binoculars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornenex.binoculars.utils.CameraLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.setUp();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Camera camera() {
        // The field has to keep the name cameraLoader, or this lookup fails.
        return ReflectionHelpers.<CameraLoader>getField(activity, "cameraLoader").getCamera();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void opensTheCameraIntoThePreviewAndReleasesItOnPause() {
        start();
        Camera camera = camera();
        // The back camera, id 0, is the one opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        // After release the loader holds no camera.
        assertNull(camera());
    }

    @Test
    public void withoutPermissionsAsksForThemAndOpensNoCamera() {
        // Only CAMERA is denied, yet the activity requests both permissions, CAMERA first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        assertNull(camera());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.btnWhiteBalance).getVisibility());
        // Pausing with no open camera must still work, since onResume restored state for saveState
        // to write.
        controller.pause();
    }

    @Test
    public void switchCyclesTheCameras() {
        start();
        Camera back = camera();
        click(R.id.btnSwitch);
        // Switching releases the camera in use before the next one opens.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.btnSwitch);
        // With two cameras, the switch wraps from id 1 back to 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aThirdCameraOpensWithTheDefaultExposure() {
        Host.addCamera(2, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        start();
        click(R.id.btnSwitch);
        click(R.id.btnSwitch);
        assertEquals(2, ShadowCamera.getLastOpenedCameraId());
        // Progress 6 over a -6 minimum means compensation 0.
        assertEquals(6, ((SeekBar) activity.findViewById(R.id.seekExposure)).getProgress());
        click(R.id.btnSwitch);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void whiteBalanceSetsTheNextSupportedValueOnTheReopenedCamera() {
        start();
        Camera before = camera();
        click(R.id.btnWhiteBalance);
        assertTrue(shadowOf(before).isReleased());
        // The next value after auto in Host's list is daylight, and the button shows it as its
        // text.
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, camera().getParameters().getWhiteBalance());
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, ((TextView) activity.findViewById(R.id.btnWhiteBalance)).getText());
    }

    @Test
    public void exposureSetsTheChosenCompensationOnTheReopenedCamera() {
        start();
        SeekBar seekBar = activity.findViewById(R.id.seekExposure);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // The shadow's camera spans -6..6 and starts at 0.
        assertEquals(12, seekBar.getMax());
        assertEquals(6, seekBar.getProgress());
        seekBar.setProgress(8);
        // setProgress does not fire the touch callbacks, so the listener's onStopTrackingTouch is
        // called directly.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Progress 8 plus the minimum of -6 gives compensation 2.
        assertEquals(2, camera().getParameters().getExposureCompensation());
    }

    @Test
    public void modeButtonSwitchesBetweenVideoAndPhotoFocus() {
        start();
        TextView mode = activity.findViewById(R.id.btnMode);
        click(R.id.btnMode);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera().getParameters().getFocusMode());
        assertEquals("Video", mode.getText().toString());
        click(R.id.btnSwitch);
        // After a switch, updateControls reapplies video focus to the new camera.
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera().getParameters().getFocusMode());
        click(R.id.btnMode);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
        assertEquals("Photo", mode.getText().toString());
    }

    @Test
    public void cameraSettingsSurviveAStop() {
        start();
        click(R.id.btnSwitch);
        click(R.id.btnWhiteBalance);
        SeekBar seekBar = activity.findViewById(R.id.seekExposure);
        seekBar.setProgress(3);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The activity is destroyed, so the next one gets its settings only from saveState and
        // restoreState.
        controller.pause().stop().destroy();

        // The camera forgets; the next start must set it all again.
        Camera front = Camera.open(1);
        front.getParameters().setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        front.getParameters().setExposureCompensation(0);
        front.release();
        start();
        // The restored camera is the front one that was chosen before.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, camera().getParameters().getWhiteBalance());
        // Progress 3 plus the minimum of -6 gives -3, which is set again on the freshly opened
        // camera.
        assertEquals(-3, camera().getParameters().getExposureCompensation());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.seekExposure)).getProgress());
    }
}
