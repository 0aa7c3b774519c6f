// Stand-in for the Facebook Audience Network SDK's NativeAd (g_2). The caller does the load itself:
// it sets the listener d, marks f, stamps k and hands a loader e (internal.b_2) the listener
// g_2$1. No ad is served, so the listener d only ever hears of an error.
package com.facebook.ads;

import android.content.Context;

public class g_2 {

    /** Number of ads asked for in one request. */
    public static final int a = 1;

    public final Context b;
    public final String c;
    public com.facebook.ads.b_2 d;
    public com.facebook.ads.internal.b_2 e;
    /** True once a load has started. */
    public boolean f;
    public h_2.a_2 h;
    /** When the load started, in milliseconds. */
    public long k;

    public g_2(Context context, String placementId) {
        this.b = context;
        this.c = placementId;
    }

    /** Whether the loaded ad brings its own view attributes; no ad is ever loaded. */
    public boolean c() {
        return false;
    }

    /** The loaded ad's own view attributes; null, as no ad is ever loaded. */
    public i_2 f() {
        return null;
    }

    public enum b_2 {
        NONE
    }
}
