// Stand-in for the Google Mobile Ads SDK's NativeAd: the base of the native ad formats, with its
// Image asset.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        /** The image as a drawable. */
        public abstract Drawable getDrawable();
    }
}
