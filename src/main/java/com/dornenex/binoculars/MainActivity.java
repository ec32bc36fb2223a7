/*
 * Runs the camera screen: onCreate binds a CameraLoader to the preview view and wires the buttons
 * and the exposure seek bar to it, onResume restores the loader's saved settings and opens the
 * camera only when every entry of PERMISSIONS is granted, and onPause saves the settings and
 * releases the camera. White balance and exposure changes go through reopenCamera, so the stored
 * value reaches a freshly opened camera. After each open, updateControls re-reads what that camera
 * supports. The activity keeps videoMode and minExposure for itself and pushes them back onto the
 * loader and the seek bar.
 */
package com.dornenex.binoculars;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornenex.binoculars.utils.CameraLoader;
import com.dornenex.binoculars.utils.FileManager;

import java.util.List;

/**
 * The camera screen: the preview through CameraLoader, with buttons for the gallery, the camera,
 * the focus mode and white balance, and a seek bar for exposure compensation.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Both are requested together. If any one of them is missing, onResume opens no camera.
     */
    private static final String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private CameraLoader cameraLoader;
    private TextView btnMode;
    private TextView btnWhiteBalance;
    private SeekBar seekExposure;
    /**
     * Only the activity holds the mode. updateControls reapplies it after every switch or reopen,
     * because a newly opened camera starts in the photo focus mode.
     */
    private boolean videoMode = false;
    /**
     * The offset between the seek bar, whose progress starts at 0, and the camera's compensation,
     * which can be negative. It is refreshed in updateControls whenever exposure is supported.
     */
    private int minExposure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        cameraLoader = new CameraLoader(this);
        cameraLoader.setGpuImageView(findViewById(R.id.preview));

        btnMode = findViewById(R.id.btnMode);
        btnWhiteBalance = findViewById(R.id.btnWhiteBalance);
        seekExposure = findViewById(R.id.seekExposure);

        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery reads FileManager's photo paths, so they are set up before it
                // starts. The tests do the same before building GalleryActivity directly.
                FileManager.getInstance().initPhotosPaths();
                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            }
        });

        findViewById(R.id.btnSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraLoader.switchCamera();
                // The other camera may support different white balance values or a different
                // exposure range, so the controls are read again.
                updateControls();
            }
        });

        btnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoMode = !videoMode;
                if (videoMode) {
                    cameraLoader.changeToVideo();
                } else {
                    cameraLoader.changeToPhoto();
                }
                btnMode.setText(videoMode ? R.string.video : R.string.photo);
            }
        });

        btnWhiteBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Camera.Parameters parameters = cameraLoader.getCamera().getParameters();
                List<String> values = parameters.getSupportedWhiteBalance();
                // Takes the value after the current one in the camera's list and wraps at the end.
                // With auto,daylight,cloudy-daylight and auto current, 0+1 gives daylight. From
                // cloudy-daylight, (2+1)%3 gives auto. A current value missing from the list gives
                // index -1, so the first value is chosen.
                String next = values.get((values.indexOf(parameters.getWhiteBalance()) + 1) % values.size());
                cameraLoader.setCurrentWhiteBalance(next);
                btnWhiteBalance.setText(next);
                reopenCamera();
            }
        });

        seekExposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts progress back into compensation: progress 8 with minExposure -6 gives
                // 2. This runs only when the touch ends, so a drag reopens the camera once, not at
                // every step.
                cameraLoader.setCurrentExposure(seekBar.getProgress() + minExposure);
                reopenCamera();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restored even without the permissions, so that onPause has values to save.
        cameraLoader.restoreState(this);

        // A single missing permission triggers a request for the whole list and skips opening the
        // camera.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The screen resumes again once the user has answered.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
                // With no camera open, the white balance button ends up hidden, as
                // MainActivityTest checks.
                updateControls();
                return;
            }
        }
        cameraLoader.openCamera();
        updateControls();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The saved settings are what the next onResume restores. That is how the chosen camera,
        // white balance and exposure outlive a destroyed activity.
        cameraLoader.saveState(this);
        cameraLoader.releaseCamera();
    }

    /**
     * White balance and exposure take effect when the camera opens.
     */
    private void reopenCamera() {
        cameraLoader.releaseCamera();
        // The old camera is released first, since an Android camera that is still held cannot be
        // opened again.
        cameraLoader.openCamera();
        updateControls();
    }

    private void updateControls() {
        // A camera opens with the photo focus mode.
        if (videoMode) {
            cameraLoader.changeToVideo();
        }
        // The button is hidden when there is no camera or the camera has no white balance support.
        btnWhiteBalance.setVisibility(cameraLoader.supportWhiteBalance() ? View.VISIBLE : View.GONE);

        if (cameraLoader.supportExposure()) {
            Camera.Parameters parameters = cameraLoader.getCamera().getParameters();
            minExposure = parameters.getMinExposureCompensation();
            // The bar spans the whole range from 0: with -6..6 the maximum is 12 and compensation
            // 0 sits at progress 6.
            seekExposure.setMax(parameters.getMaxExposureCompensation() - minExposure);
            seekExposure.setProgress(cameraLoader.getCurrentExposure() - minExposure);
            seekExposure.setVisibility(View.VISIBLE);
        } else {
            seekExposure.setVisibility(View.GONE);
        }
    }
}
