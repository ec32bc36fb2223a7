/*
 * Each test creates files in the app's folder through Host, starts GalleryActivity, and calls
 * settle so the background thumbnail and metadata work posts its results. The test then inspects
 * laid-out cells. Other tests follow the gallery's buttons to the more-apps screen and to the
 * interstitial broadcast.
 */
package com.dornenex.binoculars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenex.binoculars.utils.FileManager;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The gallery grid, the more-apps list and the interstitial on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    private static GalleryActivity startGallery() throws InterruptedException {
        FileManager.getInstance().initPhotosPaths();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Thumbnails and video lengths arrive from other threads, so the main looper runs their
        // posted work here.
        Host.settle();
        return gallery;
    }

    private static View cell(GalleryActivity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recView);
        // This works only for positions that have a laid-out view holder. For any other position
        // the call returns null.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void galleryButtonShowsTheFolderNewestNameFirst() throws Exception {
        Host.photo("IMG_1.jpg", Color.RED);
        Host.photo("IMG_2.jpg", Color.GREEN);
        // An empty file is enough for the gallery to show it as a video cell.
        Host.video("VID_3.mp4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnGallery).performClick();
        // The click itself loads FileManager's paths, so startGallery's call is not needed here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        Host.settle();

        RecyclerView grid = gallery.findViewById(R.id.recView);
        GridLayoutManager manager = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, manager.getSpanCount());
        // Newest name first puts VID_3 at 0, IMG_2 at 1 and IMG_1 at 2.
        assertEquals(View.VISIBLE, cell(gallery, 0).findViewById(R.id.iconVideo).getVisibility());
        assertEquals(View.GONE, cell(gallery, 1).findViewById(R.id.iconVideo).getVisibility());
        assertEquals(View.GONE, cell(gallery, 1).findViewById(R.id.txtLength).getVisibility());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) cell(gallery, 1).findViewById(R.id.img)).getDrawable()).getBitmap();
        // Cell 1 is IMG_2, so its thumbnail must be green.
        assertTrue(Color.green(thumbnail.getPixel(5, 5)) > 200 && Color.red(thumbnail.getPixel(5, 5)) < 50);
        // 10 px between neighbouring columns, none at the outer edges.
        assertEquals(0, manager.getLeftDecorationWidth(cell(gallery, 0)));
        // Ten px split over three columns in integer steps gives uneven left|right pairs such as
        // 0|7, 3|4 and 6|0, so only the sums at each gap are checked.
        assertEquals(10, manager.getRightDecorationWidth(cell(gallery, 0)) + manager.getLeftDecorationWidth(cell(gallery, 1)));
        assertEquals(10, manager.getRightDecorationWidth(cell(gallery, 1)) + manager.getLeftDecorationWidth(cell(gallery, 2)));
        assertEquals(0, manager.getRightDecorationWidth(cell(gallery, 2)));
        assertTrue(gallery.findViewById(R.id.adView) instanceof AdView);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void videoCellsShowTheirLength() throws Exception {
        File minute = Host.video("VID_1.mp4");
        File hour = Host.video("VID_2.mp4");
        Host.video("VID_3.mp4");
        // 65000 ms is 1 min 5 s, and 3725400 ms is 1 h 2 min 5.4 s, which reads as 01:02:05.
        duration(minute, "65000");
        duration(hour, "3725400");

        GalleryActivity gallery = startGallery();
        // Position 0 is VID_3, which has no duration, so it shows 00:00. Lengths under an hour
        // drop the hour field.
        assertEquals("00:00", length(gallery, 0));
        assertEquals("01:02:05", length(gallery, 1));
        assertEquals("01:05", length(gallery, 2));
    }

    private static void duration(File video, String millis) {
        // Robolectric matches metadata by DataSource, so the file Uri built here has to equal the
        // one the retriever receives.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("file:///" + video.getAbsolutePath())), MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
    }

    private static String length(GalleryActivity gallery, int position) {
        return ((TextView) cell(gallery, position).findViewById(R.id.txtLength)).getText().toString();
    }

    @Test
    public void aTurnedScreenShowsFiveColumns() throws Exception {
        // The rotation is set before the gallery starts, so the grid picks 5 columns at creation
        // instead of 3.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        GalleryActivity gallery = startGallery();
        RecyclerView grid = gallery.findViewById(R.id.recView);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void closingShowsTheInterstitial() throws Exception {
        GalleryActivity gallery = startGallery();
        // No interstitial has been shown before the close button is pressed.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        gallery.findViewById(R.id.btnClose).performClick();
        // Broadcasts through LocalBroadcastManager are delivered from the main looper, so it has
        // to run before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
        // The applications of earlier tests in this JVM still listen too: only that it came is checked.
        assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void moreAppsListsTheSixAppsAndOpensTheirMarketPage() throws Exception {
        GalleryActivity gallery = startGallery();
        gallery.findViewById(R.id.btnMoreApps).performClick();
        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();

        ListView list = more.findViewById(R.id.listView);
        // Row 0 is checked field by field: its texts, its icon resource, and the three screenshots
        // in its nested list.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Night Camera (Photo & Video)", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Example Studio", ((TextView) row.findViewById(R.id.txtDevName)).getText().toString());
        assertEquals("Photography", ((TextView) row.findViewById(R.id.txtCategory)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.txtDesc)).getText().toString().startsWith("The application takes"));
        assertEquals(R.drawable.m01, shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        RecyclerView screenshots = row.findViewById(R.id.recView);
        assertEquals(3, screenshots.getAdapter().getItemCount());

        row.findViewById(R.id.btnSeeMore).performClick();
        Intent market = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // See more starts an ACTION_VIEW intent on the market details Uri for that app's package
        // id.
        assertEquals("market://details?id=com.dornenex.nvcamphotoandvideo", market.getDataString());
    }
}
