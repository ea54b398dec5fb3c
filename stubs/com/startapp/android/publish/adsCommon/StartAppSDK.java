package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK, which is not rebuilt here: setting it up does nothing.
 */
public class StartAppSDK {

    /**
     * Empty here; the SDK's init sets itself up for the app id.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean consented) {
    }
}
