/*
 * Stand-in for Google Mobile Ads, which no registry here serves and which is not rebuilt: it
 * fetches and shows no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * The full-screen ad: show only logs that it was asked for.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
        Log.i("InterstitialAd", "show: stand-in, no ad");
    }
}
