// Stand-in for the Facebook Audience Network SDK's NativeAd load listener: passes the
// controller's outcome on to the native ad's adListener.
package com.facebook.ads;

import java.util.EnumSet;

public final class NativeAdLoadListener {

    final NativeAd nativeAd;
    final EnumSet<NativeAd.MediaCacheFlag> precache;

    public NativeAdLoadListener(NativeAd nativeAd, EnumSet<NativeAd.MediaCacheFlag> precache) {
        this.nativeAd = nativeAd;
        this.precache = precache;
    }

    /** The load failed. */
    public void onError(AdError error) {
        if (nativeAd.adListener != null) {
            nativeAd.adListener.onError(error);
        }
    }
}
