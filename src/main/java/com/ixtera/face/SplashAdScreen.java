package com.ixtera.face;

import android.os.Bundle;

/**
 * Started by setFBIntersttialListener once the Facebook interstitial has loaded: shows it and
 * finishes.
 */
public class SplashAdScreen extends AdScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (fbInterstitialAd != null) {
			fbInterstitialAd.show();
		}
		// The screen finishes whether or not an ad was shown, so it never stays open.
		finish();
	}
}
