// Stand-in for the Google Mobile Ads SDK's NativeAdOptions (b_2) and its builder a_2.
package com.google.android.gms.ads.formats;

public final class b_2 {

    public static final class a_2 {

        /** Builds the options. */
        public b_2 a() {
            return new b_2();
        }
    }
}
