/*
 * Opens one android.hardware.Camera at a time, applies the saved white balance and exposure for
 * that camera, and passes it to a GPUImageView for preview. setGpuImageView must be called before
 * openCamera, and restoreState should run first so the camera id and the per-camera settings come
 * from preferences. switchCamera releases the current camera, moves to the next id modulo the
 * camera count, and reopens. Settings are kept in two maps keyed by camera id, but saveState and
 * restoreState persist only ids 0 and 1.
 */
package com.dornenex.binoculars.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraLoader {

    private Camera camera;
    /**
     * Stays 0 until restoreState or switchCamera changes it.
     */
    private int currentCameraId;
    /**
     * White balance per camera id; an empty string means leave the device default.
     */
    private final HashMap<Integer, String> currentWhiteBalances = new HashMap<>();
    private final HashMap<Integer, Integer> currentExposures = new HashMap<>();

    private Activity activity;
    private GPUImageView gpuImageView;

    public final int NumberOfCameras;

    public CameraLoader(Activity activity) {
        this.activity = activity;

        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public Camera getCamera(){
        return camera;
    }

    /**
     * Clears the preview callback before releasing. Setting camera to null makes repeat calls do
     * nothing and makes both support checks return false.
     */
    public void releaseCamera() {
        if(camera!=null) {

            camera.setPreviewCallback(null);
            camera.release();
            camera = null;

        }
    }

    public void switchCamera(){

        if(NumberOfCameras>1) {

            releaseCamera();

            // Example: with 2 cameras, id 1 becomes (1 + 1) % 2 = 0.
            currentCameraId = (currentCameraId + 1) % NumberOfCameras;

            openCamera();

        }

    }

    public void openCamera() {
        try {
            // If opening fails, a toast is shown and the method returns before any parameters or
            // preview are set up.
            camera = Camera.open(currentCameraId);
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to open the camera", Toast.LENGTH_LONG).show();
            return;
        }

        final Camera.Parameters cameraParameters = camera.getParameters();

        if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        // restoreState stores "" when nothing was saved, so an empty value leaves the device's own
        // white balance in place.
        if(supportWhiteBalance() && currentWhiteBalances.get(currentCameraId)!=null && !currentWhiteBalances.get(currentCameraId).isEmpty()) {
            cameraParameters.setWhiteBalance(currentWhiteBalances.get(currentCameraId));
        }

        // An exposure of 0 is skipped, leaving the device default unchanged.
        if(supportExposure() && currentExposures.get(currentCameraId)!=null && currentExposures.get(currentCameraId) != 0) {
            cameraParameters.setExposureCompensation(this.currentExposures.get(currentCameraId));
        }

        camera.setParameters(cameraParameters);

        final int orientation = getCameraDisplayOrientation(activity, currentCameraId);

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, cameraInfo);

        // Front camera previews are mirrored horizontally.
        final boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

        gpuImageView.getGPUImage().setUpCamera(camera, orientation, flipHorizontal, false);
    }

    /**
     * Converts the display rotation to degrees and combines it with the sensor mounting angle. A
     * back sensor at 90 with the display rotated 90 gives (90 - 90 + 360) % 360 = 0; a front
     * sensor at 270 with display rotation 90 gives (270 + 90) % 360 = 0.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Uses continuous video focus when the device supports it, and clears focus areas back to the
     * driver default. If no camera is open, the resulting exception is caught and logged.
     */
    public void changeToVideo(){

        try {

            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

            if (parameters.getMaxNumFocusAreas() > 0) {

                parameters.setFocusAreas(null);

            }
            camera.setParameters(parameters);

        }catch (Exception ex){

            ex.printStackTrace();

        }

    }

    /**
     * Mirrors changeToVideo but uses continuous picture focus.
     */
    public void changeToPhoto(){

        try {

            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            if (parameters.getMaxNumFocusAreas() > 0) {

                parameters.setFocusAreas(null);

            }
            camera.setParameters(parameters);

        }catch (Exception ex){

            ex.printStackTrace();

        }

    }

    /**
     * Returns true only when a camera is open and it reports at least one white balance mode.
     */
    public boolean supportWhiteBalance() {
        boolean support = false;
        if(camera!=null){

            try {

                Camera.Parameters cameraParameters = camera.getParameters();
                List<String> whiteList = cameraParameters.getSupportedWhiteBalance();
                if(whiteList!=null && whiteList.size()>0)
                    support = true;

            }catch (Exception ex){

                ex.printStackTrace();

            }

        }
        return support;
    }

    public boolean supportExposure() {
        boolean support = false;

        if(camera!=null) {
            try {

                Camera.Parameters cameraParameters = camera.getParameters();
                // Android reports 0 for both the minimum and the maximum when exposure
                // compensation is not supported.
                if(cameraParameters.getMinExposureCompensation() != 0 && cameraParameters.getMaxExposureCompensation() != 0)
                    support = true;

            }catch (Exception ex){

                ex.printStackTrace();

            }
        }
        return support;
    }

    /**
     * Run after restoreState, which fills ids 0 and 1 in both maps; the exposure values are
     * unboxed to int here. putString writes nothing for a null white balance.
     */
    public void saveState(Context con){
        UserDefaults.putString(con, "currentWhiteBalanceCam0", currentWhiteBalances.get(0));
        UserDefaults.putString(con, "currentWhiteBalanceCam1", currentWhiteBalances.get(1));
        UserDefaults.putInt(con, "currentExposureCam0", currentExposures.get(0));
        UserDefaults.putInt(con, "currentExposureCam1", currentExposures.get(1));

        UserDefaults.putInt(con, "currentCameraId", currentCameraId);
    }

    public void restoreState(Context con){
        currentWhiteBalances.put(0, UserDefaults.getString(con, "currentWhiteBalanceCam0", ""));
        currentWhiteBalances.put(1, UserDefaults.getString(con, "currentWhiteBalanceCam1", ""));
        currentExposures.put(0, UserDefaults.getInt(con, "currentExposureCam0", 0));
        currentExposures.put(1, UserDefaults.getInt(con, "currentExposureCam1", 0));

        // The defaults "" and 0 mean openCamera leaves those settings unchanged.
        currentCameraId = UserDefaults.getInt(con, "currentCameraId", 0);
    }

    /**
     * Only stores the value for the current camera; it takes effect the next time openCamera runs.
     */
    public void setCurrentWhiteBalance(String currentWhiteBalance) {
        currentWhiteBalances.put(currentCameraId, currentWhiteBalance);
    }

    public int getCurrentExposure(){
        // Ids above 1 are not restored, so they have no entry until an exposure is set.
        Integer currentExposure = currentExposures.get(currentCameraId);
        return currentExposure != null ? currentExposure : 0;
    }

    /**
     * Like the white balance setter, this stores the value, and openCamera applies it.
     */
    public void setCurrentExposure(int currentExposure) {
        this.currentExposures.put(currentCameraId, currentExposure);
    }
}
