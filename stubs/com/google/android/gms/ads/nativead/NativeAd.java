/* Stand-in for AdMob's NativeAd (play-services-ads is not served): a placeholder that says "Ad". */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    /**
     * Fixed text here, like the body and call to action; AdMob gives the served ad's.
     */
    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "A placeholder ad from the stand-in";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public String getResponseInfo() {
        return "stand-in";
    }

    public void destroy() {
    }
}
