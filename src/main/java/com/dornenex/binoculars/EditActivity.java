/*
 * Shows the photo at the intent's "pos" index from FileManager, or its cropped copy, in a
 * GPU-rendered view, lets one seek bar tune brightness, contrast, saturation and hue, and writes
 * the filtered result as a JPEG under the public Pictures folder, then registers it with the media
 * store. onCreate builds one four-filter group whose adjusters the bar drives, and the selected
 * tab button decides which filter and which progress field the bar maps to. Views must be found
 * and the group built before initListeners, because initListeners decodes the photo and setBitmap
 * attaches mFilter to the new view. Progress values, the selected tab and the source URI survive
 * recreation through the saved-instance bundle, and saving runs on an AsyncTask that hands its
 * callback back to the main thread.
 */
package com.dornenex.binoculars;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornenex.binoculars.utils.FileManager;
import com.dornenex.binoculars.utils.GPUImageFilterTools;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditActivity extends AppCompatActivity {

    private GPUImageView img;
    private Uri sourceUri;
    private Bitmap originalBitmap;
    private SeekBar seekBar;
    private RelativeLayout layRoot;
    /**
     * Display size in pixels, read in onCreate before initListeners so setBitmap can fit the image
     * to it.
     */
    private int screenWidth, screenHeight;
    /**
     * Per-filter seek bar positions; these defaults match the reset values the tab buttons set
     * (50, 25, 50, 0).
     */
    private int brightnessProgress = 50;
    private int contrastProgress = 25;
    private int saturationProgress = 50;
    private int hueProgress = 0;
    /**
     * Selected tab: 0 brightness, 1 contrast, 2 saturation, 3 hue; other values select no tab on
     * restore.
     */
    private int selectedButtonTag = 0;
    /**
     * Progress the refresh button returns the bar to, set by whichever tab was clicked last.
     */
    private int resetValue;
    /**
     * Shared filter group, reattached to each new GPUImageView so adjustments persist when the
     * bitmap is replaced.
     */
    private GPUImageFilterGroup mFilter;

    private GPUImageFilterTools.FilterAdjuster brightnessFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster contrastFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster saturationFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster hueFilterAdjuster;

    private TextView btnBrightness;
    private TextView btnContrast;
    private TextView btnSaturation;
    private TextView btnHue;
    private TextView btnCrop;

    private View layProgress;

    private int position;

    public void initScreenSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("brightnessProgress", brightnessProgress);
        outState.putInt("contrastProgress", contrastProgress);
        outState.putInt("saturationProgress", saturationProgress);
        outState.putInt("hueProgress", hueProgress);
        outState.putInt("selectedButtonTag", selectedButtonTag);
        // After a crop sourceUri points at the crop output, so saving it makes recreation reload
        // the cropped image rather than the original.
        if (sourceUri != null) {
            outState.putParcelable("sourceUri", sourceUri);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit);
        position = 0;
        // Without extras the first FileManager entry, index 0, is edited.
        if (getIntent() != null && getIntent().getExtras() != null) {
            position = getIntent().getIntExtra("pos", 0);
        }

        if (savedInstanceState != null) {
            brightnessProgress = savedInstanceState.getInt("brightnessProgress", brightnessProgress);
            contrastProgress = savedInstanceState.getInt("contrastProgress", contrastProgress);
            saturationProgress = savedInstanceState.getInt("saturationProgress", saturationProgress);
            hueProgress = savedInstanceState.getInt("hueProgress", hueProgress);
            selectedButtonTag = savedInstanceState.getInt("selectedButtonTag", selectedButtonTag);
            sourceUri = savedInstanceState.getParcelable("sourceUri");
        }

        initScreenSize();
        connectViews();

        // Group order is brightness, contrast, saturation, hue, which is the order the filters are
        // applied in.
        GPUImageBrightnessFilter bFilter = new GPUImageBrightnessFilter();
        GPUImageContrastFilter cFilter = new GPUImageContrastFilter(1f);
        GPUImageSaturationFilter sFilter = new GPUImageSaturationFilter();
        GPUImageHueFilter hFilter = new GPUImageHueFilter(0f);

        brightnessFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(bFilter);
        contrastFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(cFilter);
        saturationFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(sFilter);
        hueFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(hFilter);

        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(bFilter);
        filters.add(cFilter);
        filters.add(sFilter);
        filters.add(hFilter);
        // Must exist before initListeners, since setBitmap there calls img.setFilter(mFilter).
        mFilter = new GPUImageFilterGroup(filters);

        initListeners();

        if (savedInstanceState != null) {
            // performClick restores the tab selection and bar position, but the bar listener is
            // only attached further down, so it does not reach the filters; the explicit adjust
            // calls that follow apply the restored values.
            switch (selectedButtonTag) {
                case 0:
                    btnBrightness.performClick();
                    break;
                case 1:
                    btnContrast.performClick();
                    break;
                case 2:
                    btnSaturation.performClick();
                    break;
                case 3:
                    btnHue.performClick();
                    break;
                default:
                    break;
            }

            brightnessFilterAdjuster.adjust(brightnessProgress);
            contrastFilterAdjuster.adjust(contrastProgress);
            saturationFilterAdjuster.adjust(saturationProgress);
            hueFilterAdjuster.adjust(hueProgress);
            // No view exists when the photo could not be decoded.
            if (img != null) {
                img.requestRender();
            }
        } else {
            // On a fresh start brightness is selected; no adjust call is made here, so the filters
            // keep their constructed settings until the bar moves.
            btnBrightness.performClick();
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Click handlers select exactly one tab, so exactly one filter and its stored
                // progress are updated per change.
                if (btnBrightness.isSelected()) {
                    brightnessFilterAdjuster.adjust(progress);
                    brightnessProgress = progress;
                } else if (btnContrast.isSelected()) {
                    contrastFilterAdjuster.adjust(progress);
                    contrastProgress = progress;
                } else if (btnSaturation.isSelected()) {
                    saturationFilterAdjuster.adjust(progress);
                    saturationProgress = progress;
                } else if (btnHue.isSelected()) {
                    hueFilterAdjuster.adjust(progress);
                    hueProgress = progress;
                }

                // img stays null when the photo could not be decoded, so the bar still updates
                // state but there is nothing to redraw.
                if (img != null) {
                    img.requestRender();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    @Override
    public void onBackPressed() {
        // Also reached after a successful save, since the save callback finishes through
        // onBackPressed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    private void connectViews() {
        btnBrightness = findViewById(R.id.btnBrightness);
        btnContrast = findViewById(R.id.btnContrast);
        btnSaturation = findViewById(R.id.btnSaturation);
        btnHue = findViewById(R.id.btnHue);
        btnCrop = findViewById(R.id.btnCrop);
        seekBar = findViewById(R.id.seekBar);
        layRoot = findViewById(R.id.layRoot);
        layProgress = findViewById(R.id.layProgress);

    }

    private void initListeners() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name has one-second resolution, e.g. 20240101_120000.jpg; two saves in the
                // same second get the same name and the second write replaces the first file.
                String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
                // Rotation 0 skips the rotation step in SaveTask; the callback runs on the main
                // thread through SaveTask's handler.
                saveToPictures(getString(R.string.folder_name), name, 0, new GPUImageView.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(File file) {

                        FileManager.getInstance().addPhoto(file);
                        try {
                            ContentValues image = new ContentValues();
                            image.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                            image.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                            image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                            // The bucket id is the hash of the lower-cased full file path, and the
                            // display name is the lower-cased file name.
                            image.put(
                                    MediaStore.Images.ImageColumns.BUCKET_ID,
                                    file.toString().toLowerCase(Locale.US).hashCode());
                            image.put(
                                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                                    file.getName().toLowerCase(Locale.US));
                            // Raw "_data" column holding the absolute path, so the gallery entry
                            // points at the written file.
                            image.put("_data", file.getAbsolutePath());

                            ContentResolver cr = getContentResolver();
                            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Tells the calling activity a new photo was written, then leaves the
                        // editor.
                        setResult(RESULT_OK);
                        onBackPressed();
                    }
                });
            }
        });
        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving the bar fires its listener, which writes resetValue into the current
                // filter and its progress field.
                seekBar.setProgress(resetValue);
            }
        });

        if (sourceUri == null) {
            // Fresh starts resolve the FileManager path to a content URI through the app's
            // FileProvider authority; restored or cropped URIs are kept.
            sourceUri = FileProvider.getUriForFile(this, "com.dornenex.binoculars.provider", new File(FileManager.getInstance().getPath(position)));
        }
        try {
            // On an IOException, or when decoding yields null and setBitmap does nothing, img
            // stays null and the editor shows no image.
            originalBitmap = decodeUri(sourceUri);
            setBitmap(originalBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        btnBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBrightness.setSelected(true);
                btnContrast.setSelected(false);
                btnSaturation.setSelected(false);
                btnHue.setSelected(false);
                resetValue = 50;
                // If the value changes, setProgress fires the listener, which reapplies this
                // filter's own stored value, so switching tabs never changes the image.
                seekBar.setProgress(brightnessProgress);
                selectedButtonTag = 0;
            }
        });
        btnContrast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBrightness.setSelected(false);
                btnContrast.setSelected(true);
                btnSaturation.setSelected(false);
                btnHue.setSelected(false);
                resetValue = 25;
                seekBar.setProgress(contrastProgress);
                selectedButtonTag = 1;
            }
        });
        btnSaturation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBrightness.setSelected(false);
                btnContrast.setSelected(false);
                btnSaturation.setSelected(true);
                btnHue.setSelected(false);
                resetValue = 50;
                seekBar.setProgress(saturationProgress);
                selectedButtonTag = 2;
            }
        });
        btnHue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBrightness.setSelected(false);
                btnContrast.setSelected(false);
                btnSaturation.setSelected(false);
                btnHue.setSelected(true);
                resetValue = 0;
                seekBar.setProgress(hueProgress);
                selectedButtonTag = 3;
            }
        });

        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every crop writes to the same file in the external storage root, replacing the
                // previous crop output.
                Uri destinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp00_avatar.jpg"));
                UCrop.Options options = new UCrop.Options();
                options.setActiveWidgetColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
                options.setToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.orange));
                options.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_orange));
                // UCrop returns through onActivityResult with UCrop.REQUEST_CROP.
                UCrop.of(sourceUri, destinationUri)
                        .withOptions(options)
                        .start(EditActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed crops are ignored and the current image stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    Uri resultUri = UCrop.getOutput(data);
                    try {
                        originalBitmap = decodeUri(resultUri);
                        setBitmap(originalBitmap);
                        // Set only after a successful decode, so later crops and restores start
                        // from the cropped image.
                        sourceUri = resultUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private Bitmap decodeUri(Uri selectedImage) throws IOException {
        // The stream is closed by try-with-resources; a missing source surfaces as an IOException
        // and undecodable data as a null bitmap.
        try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
            return BitmapFactory.decodeStream(in, null, null);
        }
    }

    private void setBitmap(Bitmap bmp) {
        if (bmp != null) {
            float imgHeight, imgWidth;
            float x = 0, y = 0;
            // Integer halving before the float conversion; only the aspect ratio matters, because
            // the size is rescaled to the screen below.
            imgWidth = bmp.getWidth() / 2;
            imgHeight = bmp.getHeight() / 2;

            float p;
            // Landscape: fit height and center horizontally, e.g. screen 1920x1080 with a
            // 4000x3000 photo gives 2000x1500, p = 1080/1500 = 0.72, view 1440x1080, x =
            // (1920-1440)/2 = 240.
            if (screenWidth > screenHeight) {
                p = screenHeight / imgHeight;
                imgWidth = imgWidth * p;
                imgHeight = screenHeight;
                x = (screenWidth - imgWidth) / 2;
                if (x < 0) {
                    x = 0;
                }
            } else {
                // Portrait: fit width and center vertically, e.g. screen 1080x1920 with 3000x4000
                // gives 1500x2000, p = 0.72, view 1080x1440, y = 240; a taller image clamps y to 0
                // and overflows the bottom.
                p = screenWidth / imgWidth;
                imgHeight = imgHeight * p;
                imgWidth = screenWidth;
                y = (screenHeight - imgHeight) / 2;
                if (y < 0) {
                    y = 0;
                }
            }
            // Only one GPUImageView is kept; the old one is dropped before the new bitmap gets its
            // own view.
            if (img != null) {
                layRoot.removeView(img);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) imgWidth, (int) imgHeight);

            img = new GPUImageView(this);
            // Index 0 draws the image first, beneath the other children of layRoot.
            layRoot.addView(img, 0, lp);

            img.setX(x);
            img.setY(y);
            img.setImage(bmp);
            img.setFilter(mFilter);
        }
    }

    public void saveToPictures(String folderName, String fileName, int rotation, GPUImageView.OnPictureSavedListener listener) {
        // The overlay is hidden again in SaveTask.onPostExecute, whether or not the save
        // succeeded.
        layProgress.setVisibility(View.VISIBLE);
        new SaveTask(folderName, fileName, rotation, listener).execute();
    }

    /**
     * Renders the filtered bitmap off the main thread, writes it to disk and posts the listener
     * back through a handler.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {

        private final String mFolderName;
        private final String mFileName;
        private final GPUImageView.OnPictureSavedListener mListener;
        private final Handler mHandler;
        private final int mWidth;
        private final int mHeight;
        private final int mRotation;

        public SaveTask(String folderName, String fileName, int rotation, GPUImageView.OnPictureSavedListener listener) {
            this(folderName, fileName, 0, 0, rotation, listener);
        }

        public SaveTask(String folderName, String fileName, int width, int height,
                        int rotation, GPUImageView.OnPictureSavedListener listener) {
            mFolderName = folderName;
            mFileName = fileName;
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
            mListener = listener;
            // Created on the thread that builds the task, here the main thread, so posted
            // callbacks run there.
            mHandler = new Handler();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Renders the current bitmap through the filter group, so the saved file carries
                // the current adjustments at the bitmap's own size.
                Bitmap result = img.getGPUImage().getBitmapWithFilterApplied();
                // Rotates by mRotation degrees into a new bitmap; the save button passes 0, which
                // skips this step.
                if (mRotation != 0) {
                    // Create a matrix for the manipulation
                    Matrix matrix = new Matrix();
                    // Rotate the bitmap
                    matrix.postRotate(mRotation);

                    // Recreate the new Bitmap
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(),
                            matrix, true);
                }
                saveImage(mFolderName, mFileName, result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        private void saveImage(String folderName, String fileName, Bitmap image) {
            // Target is Pictures/folderName/fileName; mkdirs creates the app folder on first save.
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final File file = new File(path, folderName + "/" + fileName);

            try {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // JPEG at quality 100.
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                if (mListener != null) {
                    // Posted to the main thread because the listener touches the media store, sets
                    // the result and finishes the activity.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onPictureSaved(file);
                        }
                    });
                }
            } catch (IOException e) {
                // On a write failure the listener is never called and the activity stays open.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground, on success or failure alike.
            layProgress.setVisibility(View.GONE);
        }
    }
}
