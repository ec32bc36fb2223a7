package com.dornenex.binoculars;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Keeps the application context for the helpers, sets up ImageLoader, and shows an interstitial
 * whenever a screen broadcasts SHOW_AD on leaving.
 */
public class NVApplication extends Application
{
	public static final String SHOW_AD = "com.dornenex.binoculars.SHOW_AD";

	private static Context context;

	private InterstitialAd interstitialAd;

	public static Context getContext()
	{
		return context;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		context = getApplicationContext();

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		interstitialAd = new InterstitialAd(this);
		interstitialAd.loadAd(new AdRequest.Builder().build());

		LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				interstitialAd.show();
				// Each interstitial shows once, so the next one is requested at once.
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		}, new IntentFilter(SHOW_AD));
	}
}
