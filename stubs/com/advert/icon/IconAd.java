// Stand-in for the advert SDK's IconAd: never fills, so it leaves the given ImageView as it is.
package com.advert.icon;

import android.content.Context;
import android.widget.ImageView;

public class IconAd {
    public IconAd(Context context, String publisherId, ImageView view) {
    }
}
