// Stand-in for the Facebook Audience Network SDK's InterstitialAd: never fills; lets the app run without the ad service.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main looper with a no-fill error. */
    public void loadAd() {
        NoFill.answer(this, () -> listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
