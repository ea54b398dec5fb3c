package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp ad SDK, which is not rebuilt here: an ad, of which there are none.
 */
public class Ad {
}
