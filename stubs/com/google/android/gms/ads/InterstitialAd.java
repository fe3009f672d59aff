package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ad service's interstitial: it loads nothing and never shows. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
