// Part of the Facebook Audience Network stand-in: how every load answers, later, on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.function.Supplier;

final class NoFill {
    private NoFill() {
    }

    /** Posts a no-fill error to whichever listener is set by the time the answer comes. */
    static void answer(Ad ad, Supplier<? extends AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener current = listener.get();
            if (current != null) {
                current.onError(ad, AdError.NO_FILL);
            }
        });
    }
}
