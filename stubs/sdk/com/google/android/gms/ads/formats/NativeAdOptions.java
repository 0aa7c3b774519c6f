// Stand-in for the Google Mobile Ads SDK's NativeAdOptions and its Builder.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    public static final class Builder {

        /** Builds the options. */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
