/*
 * Shows the app's saved photos and videos as a square-cell grid, with 3 columns when the display
 * is upright and 5 when it is rotated 90 or 270 degrees. FileManager's singleton supplies the item
 * count and each item's URI. onCreate restores the saved scroll position, builds the grid and its
 * adapter, and sets up the exit shared-element callback. Tapping a cell starts PhotoViewActivity
 * with a "photo" transition. On return, onActivityReenter stores the reported position in
 * newSharedPos, and onMapSharedElements uses it once to pick the view the transition returns to.
 * onResume rebinds everything when FileManager's filesChanged flag is set.
 */
package com.dornenex.binoculars;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornenex.binoculars.utils.FileManager;
import com.dornenex.binoculars.utils.GridSpacingItemDecoration;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity
{
	/**
	 * Bundle key under which the first fully visible grid position is saved and restored.
	 */
	private static String LASTPOS = "lastPos";

	/**
	 * Scroll target saved across recreation; -1 until a value is restored or saved.
	 */
	private int lastFirstVisiblePosition = -1;
	/**
	 * Position reported back by PhotoViewActivity; -1 means no pending shared-element remap.
	 */
	private int newSharedPos = -1;

	/**
	 * Column count, also used to size cells, so it must be set before the adapter creates holders.
	 */
	private int spanCount = 3;
	private int screenWidth;

	/**
	 * One retriever shared by every video cell bind and released in onDestroy.
	 */
	private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	private GridLayoutManager manager;
	private GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_gallery);

		// Must run before the adapter exists, because RegularViewHolder divides screenWidth by
		// spanCount.
		initScreenWidth();

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		findViewById(R.id.btnMoreApps).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(GalleryActivity.this, MoreAppsActivity.class));
			}
		});

		// restore first visible position
		if (savedInstanceState != null) {
			// Falls back to -1 when the bundle has no saved position.
			lastFirstVisiblePosition = savedInstanceState.getInt(LASTPOS, -1);
		}

		// more columns in landscape
		spanCount = 3;
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int orientation = display.getRotation();
		if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
			spanCount = 5;
		}

		// prepare recycler view
		RecyclerView recView = findViewById(R.id.recView);
		recView.setHasFixedSize(true);
		// The span count given to the manager here and to the decoration below must match.
		recView.setLayoutManager(manager = new GridLayoutManager(this, spanCount));
		recView.setAdapter(adapter = new GalleryAdapter());
		recView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));

		manager.scrollToPosition(lastFirstVisiblePosition);

		setExitSharedElementCallback(new SharedElementCallback()
		{
			@Override
			public void onMapSharedElements(List<String> names, Map<String, View> sharedElements)
			{
				// Runs only after a reenter has set a position, and then resets it, so later
				// transitions keep the default mapping.
				if (newSharedPos > -1) {
					View view = manager.findViewByPosition(newSharedPos);
					// "photo" is the same transition name passed to makeSceneTransitionAnimation
					// in the click handler.
					sharedElements.put("photo", view);
					newSharedPos = -1;
				}
			}
		});

		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

	}

	@Override
	public void onBackPressed()
	{
		// Sends a local SHOW_AD broadcast before the activity finishes.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
		super.onBackPressed();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The flag is cleared before rebinding so that one change triggers exactly one full
		// refresh, since positions may have shifted.
		if (FileManager.getInstance().filesChanged) {
			FileManager.getInstance().filesChanged = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try {
			// Release errors are caught and printed so they cannot stop teardown.
			retriever.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityReenter(int resultCode, Intent data)
	{
		super.onActivityReenter(resultCode, data);

		// Falls back to the saved first visible position when the result carries no "newPosition"
		// extra.
		newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);

		// Scrolls first, so the target cell can be found by position when the shared elements are
		// mapped.
		manager.scrollToPosition(newSharedPos);
	}

	public void initScreenWidth()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Can be -1 (no position) when no cell is fully visible.
		lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
		outState.putInt(LASTPOS, lastFirstVisiblePosition);
	}

	private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
			return new RegularViewHolder(v);
		}

		private class RegularViewHolder extends RecyclerView.ViewHolder
		{
			ImageView img;
			ImageView iconVideo;
			TextView txtLength;

			RegularViewHolder(View itemView)
			{
				super(itemView);

				img = itemView.findViewById(R.id.img);
				iconVideo = itemView.findViewById(R.id.iconVideo);
				txtLength = itemView.findViewById(R.id.txtLength);

				// Gives square cells one column wide, for example 1080 px / 3 = 360 px per side.
				img.getLayoutParams().width = screenWidth / spanCount;
				img.getLayoutParams().height = img.getLayoutParams().width;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder hol, int position)
		{
			final RegularViewHolder holder = (RegularViewHolder) hol;

			String fileUri = FileManager.getInstance().getUriForPosition(position);

			ImageLoader.getInstance().displayImage(fileUri, holder.img);

			// Only URIs ending in "jpg" or "png" are treated as images; every other URI gets the
			// video icon and a length label.
			if (fileUri.endsWith("jpg") || fileUri.endsWith("png")) {
				holder.iconVideo.setVisibility(View.GONE);
				holder.txtLength.setVisibility(View.GONE);
			}
			else {
				holder.iconVideo.setVisibility(View.VISIBLE);
				holder.txtLength.setVisibility(View.VISIBLE);
				try {
					// This placeholder stays visible if the video cannot be opened or its duration
					// is null or not numeric, because the exception is then caught.
					holder.txtLength.setText("00:00");
					Uri uri = Uri.parse(fileUri);
					// Runs on every bind of a video cell, through the single shared retriever.
					retriever.setDataSource(NVApplication.getContext(), uri);
					String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

					long timeInmillisec = Long.parseLong(time);
					// Turns the duration into h:mm:ss; for example, 3725000 ms is 3725 s, giving 1
					// h, (3725 - 3600) / 60 = 2 min and 3725 - 3600 - 120 = 5 s.
					long duration = timeInmillisec / 1000;
					long hours = duration / 3600;
					long minutes = (duration - hours * 3600) / 60;
					long seconds = duration - (hours * 3600 + minutes * 60);

					String strMinutes;
					if (minutes < 10) {
						// Adds a leading zero to single digits, so 5 becomes "05".
						strMinutes = String.format(Locale.US, "0%d", minutes);
					} else {
						strMinutes = String.valueOf(minutes);
					}

					String strSeconds;
					if (seconds < 10) {
						strSeconds = String.format(Locale.US, "0%d", seconds);
					} else {
						strSeconds = String.valueOf(seconds);
					}

					// Hours are shown only when nonzero: 65000 ms shows "01:05" and 3725000 ms
					// shows "01:02:05".
					if (hours == 0) {
						holder.txtLength.setText(strMinutes + ":" + strSeconds);
					} else {
						holder.txtLength.setText(String.format(Locale.US, "%02d:", hours) + strMinutes + ":" + strSeconds);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// The tag keeps the bound position, so the shared click listener reads the current
			// cell's position and passes it as the "pos" extra.
			holder.img.setTag(position);
			holder.img.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);
					intent.putExtra("pos", (Integer) v.getTag());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						ActivityOptionsCompat options = ActivityOptionsCompat.
								makeSceneTransitionAnimation(GalleryActivity.this, v, "photo");
						// Request code 100, with the scene transition that onMapSharedElements
						// later completes.
						startActivityForResult(intent, 100, options.toBundle());
					}
					else {
						startActivity(intent);
					}
				}
			});
		}

		@Override
		public int getItemCount()
		{
			// The grid's size always follows FileManager's file count.
			return FileManager.getInstance().getFilesCount();
		}
	}
}
