// Stand-in for the Google Mobile Ads SDK's NativeContentAd: a content ad's assets and the listener
// for a loaded one.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    /** Headline. */
    public abstract CharSequence getHeadline();

    /** Images. */
    public abstract List<NativeAd.Image> getImages();

    /** Body text. */
    public abstract CharSequence getBody();

    /** Logo, or null. */
    public abstract NativeAd.Image getLogo();

    /** Call to action. */
    public abstract CharSequence getCallToAction();

    /** Advertiser. */
    public abstract CharSequence getAdvertiser();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
