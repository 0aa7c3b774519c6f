// Stand-in for the Facebook Audience Network SDK's NativeAd. The caller does the load itself: it
// sets the adListener, marks loadStarted, stamps loadStartTime and hands an adController
// (internal.DisplayAdController) a NativeAdLoadListener. No ad is served, so the adListener only
// ever hears of an error.
package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.internal.DisplayAdController;

public class NativeAd {

    /** Number of ads asked for in one request. */
    public static final int ADS_PER_REQUEST = 1;

    public final Context context;
    public final String placementId;
    public AdListener adListener;
    public DisplayAdController adController;
    /** True once a load has started. */
    public boolean loadStarted;
    public NativeAdView.Type viewType;
    /** When the load started, in milliseconds. */
    public long loadStartTime;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** Whether the loaded ad brings its own view attributes; no ad is ever loaded. */
    public boolean isNativeConfigEnabled() {
        return false;
    }

    /** The loaded ad's own view attributes; null, as no ad is ever loaded. */
    public NativeAdViewAttributes getAdViewAttributes() {
        return null;
    }

    public enum MediaCacheFlag {
        NONE
    }
}
