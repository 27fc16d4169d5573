// Stand-in for the advert SDK's "more apps" InterstitialAD: never fills; lets the app run without the ad service.
package com.advert.moreapp;

import android.content.Context;

public class InterstitialAD {
    public InterstitialAD(Context context) {
    }

    public void load() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
