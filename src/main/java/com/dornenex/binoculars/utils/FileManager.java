/*
 * Keeps a process-wide singleton list of absolute file paths from the app's folder under the
 * public Pictures directory. initPhotosPaths rebuilds the list from disk in reverse name order,
 * addPhoto and addVideo insert at index 0, and deleteFile removes by index. Callers index into the
 * list directly, and filesChanged is a public flag raised when the list changes.
 */
package com.dornenex.binoculars.utils;

import android.os.Environment;
import android.util.Log;

import com.dornenex.binoculars.NVApplication;
import com.dornenex.binoculars.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileManager{

    private static FileManager instance = null;

    public static FileManager getInstance(){

        if (instance == null) {
            instance = new FileManager();
        }

        return instance;

    }

    private ArrayList<String> arrFiles = new ArrayList<>();
    public boolean filesChanged = false;

    public String getFilesPath(){

        return NVApplication.getContext().getApplicationContext().getFilesDir().toString();

    }



    /**
     * Removes every character that is not an ASCII letter or digit, so "a/b-1.jpg" becomes
     * "ab1jpg"; null returns "".
     */
    public static String createFileNameFromUrl(String url) {

        return url == null ? "" : url.replaceAll("[^a-zA-Z0-9]", "");

    }

    public FileManager(){

    }

    public void initPhotosPaths() {

        arrFiles.clear();

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), NVApplication.getContext().getString(R.string.folder_name));

        // When the folder is missing it is created and the list stays empty.
        if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs();
        else {

            File[] files = mediaStorageDir.listFiles();
            if (files != null) {

                for (File f : files) {

                    arrFiles.add(f.getAbsolutePath());

                }

            }

            // Sorts the paths in descending string order.
            Collections.sort(arrFiles, Collections.<String>reverseOrder());

        }
    }

    public void addPhoto(File filePath) {

        Log.d("FileManager","uri = " + filePath.toString());

        arrFiles.add(0, filePath.toString() );

    }

    public void addVideo(File filePath){

        Log.d("FileManager","uri = " + filePath.getAbsolutePath() );

        arrFiles.add(0, filePath.getAbsolutePath() );

    }

    public void deleteFile(int pos){

        filesChanged = true;

        arrFiles.remove(pos);

    }

    /**
     * Index 0 holds the most recently added entry.
     */
    public String getNewPhotoUri() {

        return getUriForPosition(0);

    }

    /**
     * Gets the uri for a file without actually reading the file from storage.
     * @param position position of the image.
     * @return the uri of the file.
     */
    public String getUriForPosition(int position) {
        // Returns null only for an empty list; any other out-of-range position throws
        // IndexOutOfBoundsException.
        if (arrFiles.isEmpty()) {
            return null;
        }

        return "file:///" + arrFiles.get(position);

    }

    public String getPath(int position) {
        if (arrFiles.isEmpty())
            return null;

        return arrFiles.get(position);
    }

    public int getFilesCount(){
        return arrFiles.size();
    }
}
