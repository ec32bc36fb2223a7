/*
 * Shows the media files listed by the FileManager singleton in a full-screen pager, starting at
 * the index passed in the "pos" extra. Paths ending in jpg or png become zoomable photo pages, and
 * any other path becomes a thumbnail with a centred play button that opens the file in an outside
 * video viewer. Deletion happens in two steps: the confirm dialog scrolls to a neighbouring page
 * and records the index, and the scroll listener removes the file only after the pager goes idle.
 * Edit results arrive in onActivityResult, and Back returns the current index as "newPosition".
 * Tapping a page shows or hides the top and bottom bars.
 */
package com.dornenex.binoculars;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornenex.binoculars.utils.FileManager;

import java.io.File;
import java.util.Locale;

public class PhotoViewActivity extends AppCompatActivity {

    private MediaPagerAdapter adapter;
    private TextView txtTitle;
    private ViewPager pager;
    private View layBar;
    private ImageView btnEdit;
    private View bottomBar;
    /**
     * Set by the delete dialog and cleared by the scroll-idle handler; with deletePos it holds a
     * pending deletion until the pager stops moving.
     */
    private boolean needReload = false;
    private int deletePos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_view);

        txtTitle = findViewById(R.id.txtTitle);
        layBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);
        btnEdit = findViewById(R.id.btnEdit);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pager = findViewById(R.id.viewPager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTitleText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // The deletion waits until the pager has settled on the neighbour chosen
                        // in delete(), so the list never shrinks while the pager is still
                        // scrolling.
                        if (needReload){

                            needReload = false;

                            // Removes the file from disk and its entry from the shared list, which
                            // shifts every later index down by one.
                            deleteFile(deletePos);

                            // Because getItemPosition returns POSITION_NONE, every page is rebuilt
                            // against the shortened list.
                            adapter.notifyDataSetChanged();
                            // Example: with 5 files, deleting index 2 first scrolls to 3; after
                            // removal, the former index 3 is now index 2, so the same file stays
                            // on screen with no animation.
                            pager.setCurrentItem(deletePos, false);
                            // Reads the pager's actual index rather than deletePos, so the title
                            // follows wherever the pager really landed.
                            updateTitleText(pager.getCurrentItem());

                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }

            }
        });
        pager.setAdapter(adapter = new MediaPagerAdapter());

        // Falls back to the first item when the activity starts without extras.
        int pos = 0;
        if(getIntent() != null && getIntent().getExtras() != null)
            pos = getIntent().getIntExtra("pos", 0);
        // Sets the title directly, since selecting index 0 on a pager that is already at 0 raises
        // no page-selected event.
        updateTitleText(pos);

        pager.setCurrentItem(pos);

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });

        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PhotoViewActivity.this, EditActivity.class);
                intent.putExtra("pos", pager.getCurrentItem());
                // Only resultCode is checked on return, so the code 100 is not used to tell
                // results apart.
                startActivityForResult(intent,100);

            }
        });

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    /**
     * Shows the edit button only for paths that end in "jpg" or "png" (a case-sensitive suffix
     * check) and sets a 1-based "n/total" title, so index 2 of 5 files shows "3/5". The list must
     * hold an entry at pos, because getPath returns null on an empty list.
     */
    private void updateTitleText(int pos) {

        String path = FileManager.getInstance().getPath(pos);

        if(path.endsWith("jpg") || path.endsWith("png")) {
            btnEdit.setVisibility(View.VISIBLE);
        } else {
            btnEdit.setVisibility(View.GONE);
        }

        txtTitle.setText(String.format(Locale.US,"%d/%d", pos + 1, FileManager.getInstance().getFilesCount()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings back the bars that share() hid, for example when the user returns from the share
        // chooser.
        showBars();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode,resultCode,data);

        if(resultCode == RESULT_OK){


            // Raises the shared flag so other readers of FileManager know the list changed.
            FileManager.getInstance().filesChanged = true;
            adapter.notifyDataSetChanged();
            // Index 0 is where addPhoto and addVideo insert new entries.
            pager.setCurrentItem(0);
            // onPageSelected does not fire when the pager already shows index 0.
            updateTitleText(0);

        }

    }

    /**
     * Hides the bars, builds a content URI for the current file, and picks the image or video MIME
     * type from the file suffix.
     */
    private void share() {

        hideBars();

        String path = FileManager.getInstance().getPath(pager.getCurrentItem());

        File file = new File(path);
        // FileProvider.getUriForFile throws IllegalArgumentException if the file is outside the
        // paths configured for that authority.
        Uri shareURI = FileProvider.getUriForFile(this,
                "com.dornenex.binoculars.provider", file);

        if (path.endsWith("jpg") || path.endsWith("png")) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, shareURI);
            startActivity(Intent.createChooser(share, "Share Image"));

        } else {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, shareURI);
            startActivity(Intent.createChooser(share, "Share Video"));

        }
    }

    /**
     * Asks for confirmation before deleting, with the dialog text saying "photo" or "video" based
     * on the same suffix rule used elsewhere.
     */
    private void delete() {

        String path = FileManager.getInstance().getPath(pager.getCurrentItem());

        String item = "video";

        if(path.endsWith("jpg") || path.endsWith("png")) {

            item = "photo";

        }


        new AlertDialog.Builder(this)
                .setTitle("Delete " + item)
                .setMessage("Are you sure you want to delete this " + item + "?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        int pos = pager.getCurrentItem();

                        // With only one file there is no neighbour to scroll to, so the file is
                        // deleted right away and the activity closes.
                        if (FileManager.getInstance().getFilesCount() == 1) {

                            deleteFile(pos);
                            finish();

                        } else {

                            // Removal is deferred to the scroll-idle handler in onCreate; here the
                            // pager only moves away from the doomed page.
                            needReload = true;
                            deletePos = pos;

                            // The last page steps back and any other page steps forward. With 3
                            // files, index 2 moves to 1, and index 0 moves to 1.
                            if(pos==FileManager.getInstance().getFilesCount()-1){

                                pager.setCurrentItem(pos - 1);

                            }else{

                                pager.setCurrentItem(pos + 1);

                            }

                        }
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Deletes the file from storage and then drops its list entry.
     */
    private void deleteFile(int pos){

        String path = FileManager.getInstance().getPath(pos);

        File file = new File(path);

        // The boolean result is not checked, so the list entry below is removed either way.
        file.delete();

        FileManager.getInstance().deleteFile(pos);

    }

    @Override
    public void onBackPressed() {

        Intent intent=new Intent();

        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        intent.putExtra("newPosition",pager.getCurrentItem());
        setResult(RESULT_OK,intent);

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));

        super.onBackPressed();

    }

    /**
     * Uses the top bar's visibility alone to decide the bars' state.
     */
    private void toggleViewVisible() {
        if(layBar.getVisibility() == View.VISIBLE )
            hideBars();
        else
            showBars();
    }

    /**
     * The white background goes with the visible bars, and hideBars switches it to black.
     */
    private void showBars() {
        layBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        pager.setBackgroundColor(Color.WHITE);
    }

    private void hideBars() {
        layBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        pager.setBackgroundColor(Color.BLACK);
    }


    /**
     * Builds pages on demand from the shared FileManager list, reading the count live so any
     * change shows after notifyDataSetChanged.
     */
    private class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return FileManager.getInstance().getFilesCount();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            View itemView;

            String fileUri = FileManager.getInstance().getUriForPosition(position);

            // Photo pages add themselves to the container inside this branch, and video pages are
            // added at the end of the else branch.
            if (fileUri.endsWith("jpg") || fileUri.endsWith("png")) {

                PhotoView photoView = new PhotoView(container.getContext());

                ImageLoader.getInstance().displayImage(fileUri, photoView);

                photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView view, float x, float y) {
                        toggleViewVisible();
                    }
                });

                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                itemView = photoView;
            } else {

                FrameLayout layout = new FrameLayout(container.getContext());
                itemView = layout;

                ImageView img = new ImageView(container.getContext());
                ImageView imgPlay = new ImageView(container.getContext());
                imgPlay.setImageResource(R.drawable.ic_play);

                layout.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ImageLoader.getInstance().displayImage(fileUri, img);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;

                imgPlay.setLayoutParams(params);

                layout.addView(imgPlay);

                // The tag holds the plain path so the click handler can build a content URI from
                // it.
                imgPlay.setTag(FileManager.getInstance().getPath(position));
                imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            File file = new File((String) v.getTag());
                            Uri photoURI = FileProvider.getUriForFile(PhotoViewActivity.this,
                                    "com.dornenex.binoculars.provider",
                                    file);
                            Intent intent = new Intent(Intent.ACTION_VIEW, photoURI);
                            intent.setDataAndType(photoURI, "video/*");
                            // Lets the receiving viewer read the content URI without holding
                            // storage permission itself.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }});

                // Taps on the background toggle the bars, while the play button handles its own
                // clicks.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleViewVisible();
                    }
                });

                container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Every page is treated as gone on each data change, because a deletion shifts the index
         * of every later file.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
