// Stand-in for the Facebook Audience Network SDK's NativeAdViewAttributes: colours for a native ad that never renders.
package com.facebook.ads;

public class NativeAdViewAttributes {
    public void setBackgroundColor(int color) {
    }

    public void setTitleTextColor(int color) {
    }

    public void setDescriptionTextColor(int color) {
    }

    public void setButtonColor(int color) {
    }

    public void setButtonTextColor(int color) {
    }

    public void setButtonBorderColor(int color) {
    }
}
