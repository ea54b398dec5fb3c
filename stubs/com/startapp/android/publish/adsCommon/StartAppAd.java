package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/**
 * Stand-in for the StartApp ad SDK, which is not rebuilt here: no ad ever loads, so none is ready
 * and showing one tells the listener it was not displayed.
 */
public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    /**
     * Does nothing here, whereas the StartApp SDK's loadAd requests an ad; so isReady never turns
     * true.
     */
    public void loadAd() {
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(null);
        return false;
    }
}
