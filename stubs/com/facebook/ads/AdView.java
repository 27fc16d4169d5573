// Stand-in for the Facebook Audience Network SDK's banner AdView: an empty view that never fills.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main looper with a no-fill error. */
    public void loadAd() {
        NoFill.answer(this, () -> listener);
    }

    public void destroy() {
    }
}
