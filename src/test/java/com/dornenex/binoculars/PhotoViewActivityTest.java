/*
 * Drives the photo viewer under Robolectric the way a user reaches it: each test opens the
 * gallery, clicks a grid cell and builds PhotoViewActivity from the intent the gallery started for
 * a result. setUp writes two images and a video and reloads the FileManager singleton, whose path
 * list the gallery, the viewer and the asserts all read, so its order decides what each position
 * shows. The helpers find a page by kind, send a raw touch and confirm a delete while stepping the
 * main looper and the pager's scroll, and the tests check the title, bars, intents and where the
 * pager lands.
 */
package com.dornenex.binoculars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dornenex.binoculars.utils.FileManager;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The viewer, share, delete and play. The folder holds, newest name first,
 * VID_3.mp4, IMG_2.jpg and IMG_1.jpg.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    private File img1, img2, video;
    private PhotoViewActivity viewer;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        img1 = Host.photo("IMG_1.jpg", Color.RED);
        img2 = Host.photo("IMG_2.jpg", Color.GREEN);
        video = Host.video("VID_3.mp4");
        // Reloading after the files exist puts all three in the list, newest name first: position
        // 0 is VID_3.mp4, 1 is IMG_2.jpg and 2 is IMG_1.jpg.
        FileManager.getInstance().initPhotosPaths();
    }

    /**
     * Opens the viewer as the gallery does for a tapped cell.
     */
    private void open(int position) throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Host.settle();
        RecyclerView grid = gallery.findViewById(R.id.recView);
        // The grid must have bound a holder for this position by now;
        // findViewHolderForAdapterPosition gives null otherwise, and this line would throw.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img).performClick();
        // The viewer is started for a result, so its intent is taken from that queue; the result
        // later carries newPosition back.
        Intent intent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        pager = viewer.findViewById(R.id.viewPager);
        Host.settle();
    }

    private String title() {
        return ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString();
    }

    /**
     * Returns the first attached child of the type, which need not be the current page; the tests
     * only need one page of that kind, and the video page is told apart as a FrameLayout.
     */
    private <T extends View> T page(Class<T> type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    private void deleteAndConfirm() throws Exception {
        viewer.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Frames of the display move the pager on to its neighbour until it rests.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            pager.computeScroll();
        }
        // A last idle runs what was posted once the scroll has stopped, so the asserts see the
        // final page and title.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        // Both events share one down time at the same point, with the up 50 ms later, so the pair
        // reads as a tap, not a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void viewerOpensAtTheTappedFileAndTogglesItsBars() throws Exception {
        open(1);
        assertEquals(1, pager.getCurrentItem());
        // The title is the position plus one over the count: position 1 of 3 reads 2/3.
        assertEquals("2/3", title());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnEdit).getVisibility());

        tap(page(PhotoView.class));
        assertEquals(View.GONE, viewer.findViewById(R.id.layBar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.bottomBar).getVisibility());
        tap(page(PhotoView.class));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layBar).getVisibility());

        pager.setCurrentItem(0, false);
        assertEquals("1/3", title());
        assertEquals(View.GONE, viewer.findViewById(R.id.btnEdit).getVisibility());

        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Back reports the page the viewer ended on, 0 after the move above, not the 1 it was
        // opened at.
        assertEquals(0, shadowOf(viewer).getResultIntent().getIntExtra("newPosition", -1));
    }

    @Test
    public void shareSendsTheFileThroughTheProvider() throws Exception {
        open(1);
        viewer.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dornenex.binoculars.provider", uri.getAuthority());
        try (InputStream in = viewer.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(img2.toPath()), in.readAllBytes());
        }
        assertEquals(View.GONE, viewer.findViewById(R.id.layBar).getVisibility());
    }

    @Test
    public void deleteRemovesTheFileAndMovesToTheNextOne() throws Exception {
        open(1);
        deleteAndConfirm();
        assertFalse(img2.exists());
        assertEquals(2, FileManager.getInstance().getFilesCount());
        // The pager stays at 1, where IMG_1.jpg has moved up from 2; the count is now 2, so the
        // title reads 2/2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(img1.getAbsolutePath(), FileManager.getInstance().getPath(1));
        assertEquals("2/2", title());
    }

    @Test
    public void deleteOnTheLastPageMovesBackAndOfTheLastFileCloses() throws Exception {
        open(2);
        deleteAndConfirm();
        assertFalse(img1.exists());
        // Deleting the last of three pages moves back to 1, the new last page; the next delete
        // leaves only the video, and deleting that empties the list and finishes the viewer.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", title());

        deleteAndConfirm();
        assertFalse(img2.exists());
        assertEquals("1/1", title());
        deleteAndConfirm();
        assertFalse(video.exists());
        assertEquals(0, FileManager.getInstance().getFilesCount());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void playOpensTheVideoThroughTheProvider() throws Exception {
        open(0);
        FrameLayout videoPage = page(FrameLayout.class);
        ((ViewGroup) videoPage).getChildAt(1).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("com.dornenex.binoculars.provider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith(video.getName()));
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
