// Stand-in for the Facebook Audience Network SDK's NativeAdView: renders nothing but an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {
        HEIGHT_100, HEIGHT_300, HEIGHT_400
    }

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd ad, Type type, NativeAdViewAttributes attributes) {
        return new View(context);
    }
}
