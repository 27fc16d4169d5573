// Stand-in for the Facebook Audience Network SDK's AdListener: here only onError is ever called (no fill).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
