// Stand-in for Google Mobile Ads' AdSize: a banner size the app asks for; no banner is ever shown.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    public AdSize(int width, int height) {
    }
}
