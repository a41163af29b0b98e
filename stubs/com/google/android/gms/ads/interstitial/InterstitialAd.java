// A stand-in for Google Mobile Ads' InterstitialAd, which is not served here. There is no ad
// service: load hands back an ad through onAdLoaded, and show displays nothing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback callback) {
        // Calls back within load itself; the library calls back later.
        callback.onAdLoaded(new InterstitialAd());
    }

    public void show(Activity activity) {
    }
}
