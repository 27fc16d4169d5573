// Stand-in for the Facebook Audience Network SDK's AdError: the no-fill error handed to onError.
package com.facebook.ads;

public class AdError {
    static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
