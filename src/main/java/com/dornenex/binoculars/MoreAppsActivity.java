/*
 * Shows a fixed, built-in list of other apps in a ListView. Each row has an icon, name, developer,
 * category, description and a horizontal strip of screenshots. initData fills arrData with one
 * JSONObject per app before the list adapter is attached. Each object holds drawable resource ids,
 * text, a package name and a JSONArray of screenshot ids. AppsAdapter binds each row through a
 * cached ViewHolder and gives the row's strip a GalleryAdapter over that app's screenshot array.
 * The see-more button opens a market details URI built from the row's package.
 */
package com.dornenex.binoculars;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppsActivity extends AppCompatActivity
{
	/**
	 * Row data, read by AppsAdapter by list index, so list order is display order.
	 */
	private ArrayList<JSONObject> arrData = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_more_apps);

		initData();

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		ListView listView = findViewById(R.id.listView);
		listView.setAdapter(new AppsAdapter());
	}

	private void initData()
	{
		// JSONObject.put declares JSONException; all six entries share one try, so a failure stops
		// the entries after it while those already added remain.
		try {
			JSONObject info = new JSONObject();
			// Icon and screenshots are stored as int drawable ids, later read back with optInt and
			// getInt.
			info.put("icon", R.drawable.m01);
			info.put("name", "Night Camera (Photo & Video)");
			info.put("devName", "Example Studio");
			info.put("category", "Photography");
			info.put("package", "com.dornenex.nvcamphotoandvideo");
			info.put("description", "The application takes real pictures and videos at the lowest luminosity without any additional appliances.");

			JSONArray arrPhotos = new JSONArray();
			arrPhotos.put(R.drawable.m001_1);
			arrPhotos.put(R.drawable.m001_2);
			arrPhotos.put(R.drawable.m001_3);
			info.put("arrPhotos", arrPhotos);

			arrData.add(info);

			JSONObject info1 = new JSONObject();
			info1.put("icon", R.drawable.m02);
			info1.put("name", "Compass Pro");
			info1.put("devName", "Sample Labs");
			info1.put("category", "Tools");
			info1.put("package", "com.dragon.compasspro");
			info1.put("description", "Compass Pro is the app for professionals as well as amateurs! Compass Pro is a real compass!");

			JSONArray arrPhotos1 = new JSONArray();
			arrPhotos1.put(R.drawable.m002_1);
			arrPhotos1.put(R.drawable.m002_2);
			arrPhotos1.put(R.drawable.m002_3);
			info1.put("arrPhotos", arrPhotos1);

			arrData.add(info1);

			JSONObject info2 = new JSONObject();
			info2.put("icon", R.drawable.m04);
			info2.put("name", "Binoculars G44");
			info2.put("devName", "Example Studio");
			info2.put("category", "Photography");
			info2.put("package", "com.dornenex.binocularsg");
			info2.put("description", "30x zoom binocular camera app with night mode. App has a \"Black & White\"" +
					" mode and \"Color\" mode. Also you can take photo while recording video.");

			JSONArray arrPhotos2 = new JSONArray();
			arrPhotos2.put(R.drawable.m004_1);
			arrPhotos2.put(R.drawable.m004_2);
			arrPhotos2.put(R.drawable.m004_3);
			info2.put("arrPhotos", arrPhotos2);

			arrData.add(info2);

			JSONObject info3 = new JSONObject();
			info3.put("icon", R.drawable.m05);
			info3.put("name", "Military Binoculars//Night Mode");
			info3.put("devName", "Example Studio");
			info3.put("category", "Photography");
			info3.put("package", "com.dornenex.militarybinoculars");
			info3.put("description", "There is no need to carry a big binocular with you. Super zooming (35X zoom)...");

			JSONArray arrPhotos3 = new JSONArray();
			arrPhotos3.put(R.drawable.m005_1);
			arrPhotos3.put(R.drawable.m005_2);
			arrPhotos3.put(R.drawable.m005_3);
			info3.put("arrPhotos", arrPhotos3);

			arrData.add(info3);

			JSONObject info4 = new JSONObject();
			info4.put("icon", R.drawable.m06);
			info4.put("name", "Flashlight Compass");
			info4.put("devName", "Example Studio");
			info4.put("category", "Tools");
			info4.put("package", "com.dornenex.flashlightcompass");
			info4.put("description", "Bright. Fast. Simple. The most elegant and functional flashlight app, ever!" +
					" And it even goes with a compass, giving you the direction in the darkness. Don't miss it!");

			JSONArray arrPhotos4 = new JSONArray();
			arrPhotos4.put(R.drawable.m006_1);
			arrPhotos4.put(R.drawable.m006_2);
			arrPhotos4.put(R.drawable.m006_3);
			info4.put("arrPhotos", arrPhotos4);

			arrData.add(info4);

			JSONObject info5 = new JSONObject();
			info5.put("icon", R.drawable.m07);
			info5.put("name", "GPS Location Info");
			info5.put("devName", "Sample Labs");
			info5.put("category", "Maps & Navigation");
			info5.put("package", "com.gpsdragon.gpslocation");
			info5.put("description", "Location Info Compass + app is an excellent product featured in Google Maps" +
					" which will let your friends see exactly where you are, in real-time");

			JSONArray arrPhotos5 = new JSONArray();
			arrPhotos5.put(R.drawable.m007_1);
			arrPhotos5.put(R.drawable.m007_2);
			arrPhotos5.put(R.drawable.m007_3);
			info5.put("arrPhotos", arrPhotos5);

			arrData.add(info5);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches a row's child views; it is kept as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder
	{
		ImageView imgIcon;
		RecyclerView recView;
		TextView txtName;
		TextView txtDevName;
		TextView txtCategory;
		TextView txtDesc;
		ImageView btnSeeMore;
	}

	private class AppsAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return arrData.size();
		}

		@Override
		public Object getItem(int i)
		{
			return null;
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			ViewHolder viewHolder;
			// A new row is inflated and its holder built only when the ListView has no view to
			// recycle.
			if (view == null) {
				view = LayoutInflater.from(MoreAppsActivity.this).inflate(R.layout.item_more_apps, viewGroup, false);

				viewHolder = new ViewHolder();

				viewHolder.imgIcon = view.findViewById(R.id.imgIcon);
				viewHolder.txtName = view.findViewById(R.id.txtName);
				viewHolder.txtDevName = view.findViewById(R.id.txtDevName);
				viewHolder.txtCategory = view.findViewById(R.id.txtCategory);
				viewHolder.txtDesc = view.findViewById(R.id.txtDesc);
				viewHolder.btnSeeMore = view.findViewById(R.id.btnSeeMore);
				viewHolder.recView = view.findViewById(R.id.recView);

				view.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) view.getTag();
			}

			JSONObject info = arrData.get(i);

			// optInt and optString return 0 or "" for a missing key instead of throwing.
			viewHolder.imgIcon.setImageResource(info.optInt("icon"));
			viewHolder.txtName.setText(info.optString("name"));
			viewHolder.txtDevName.setText(info.optString("devName"));
			viewHolder.txtCategory.setText(info.optString("category"));
			viewHolder.txtDesc.setText(info.optString("description"));

			// The package rides on the button's tag, so the listener reads it from the clicked
			// view and not from a captured row.
			viewHolder.btnSeeMore.setTag(info.optString("package"));
			viewHolder.btnSeeMore.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + view.getTag())));
				}
			});

			// A new layout manager and adapter are set on every bind, because a recycled row's
			// strip may still show another app's screenshots.
			viewHolder.recView.setLayoutManager(new LinearLayoutManager(NVApplication.getContext(), LinearLayoutManager.HORIZONTAL, false));
			viewHolder.recView.setAdapter(new GalleryAdapter(info.optJSONArray("arrPhotos")));

			return view;
		}
	}

	/**
	 * Used by the screenshot holders for their horizontal padding.
	 */
	public float dpToPx(float dp)
	{
		Resources r = getResources();
		DisplayMetrics displayMetrics = r.getDisplayMetrics();
		// Converts using densityDpi / DENSITY_DEFAULT (160). For example, 8 dp at 480 dpi is 24 px.
		return displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * dp;
	}

	private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		/**
		 * Replaced by the constructor's argument, so each strip shows only its own app's
		 * screenshots.
		 */
		JSONArray arrPhotos = new JSONArray();

		private GalleryAdapter(JSONArray arrPhotos)
		{
			this.arrPhotos = arrPhotos;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Each item is a bare ImageView built in code with no layout resource.
			return new RegularViewHolder(new ImageView(NVApplication.getContext()));
		}

		private class RegularViewHolder extends RecyclerView.ViewHolder
		{
			RegularViewHolder(View itemView)
			{
				super(itemView);

				// 8 dp of padding on each side separates adjacent screenshots.
				itemView.setPadding((int) dpToPx(8), 0, (int) dpToPx(8), 0);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder hol, int position)
		{
			// If an element is not an int, getInt throws and the exception is printed, so no image
			// is set in this bind.
			final RegularViewHolder holder = (RegularViewHolder) hol;

			try {
				((ImageView) holder.itemView).setImageResource(arrPhotos.getInt(position));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount()
		{
			// One screenshot per array element.
			return arrPhotos.length();
		}

	}
}
