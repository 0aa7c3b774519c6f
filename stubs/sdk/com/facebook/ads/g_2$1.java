// Stand-in for the Facebook Audience Network SDK's NativeAd load listener (g_2$1): passes the
// loader's outcome on to the native ad's listener d.
package com.facebook.ads;

import java.util.EnumSet;

public final class g_2$1 {

    final g_2 nativeAd;
    final EnumSet<g_2.b_2> precache;

    public g_2$1(g_2 nativeAd, EnumSet<g_2.b_2> precache) {
        this.nativeAd = nativeAd;
        this.precache = precache;
    }

    /** The load failed. */
    public void a(a_2 error) {
        if (nativeAd.d != null) {
            nativeAd.d.a(error);
        }
    }
}
