// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd: an app install ad's assets and the
// listener for a loaded one.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {

    /** Headline. */
    public abstract CharSequence getHeadline();

    /** Body text, or null. */
    public abstract CharSequence getBody();

    /** Icon, or null. */
    public abstract NativeAd.Image getIcon();

    /** Call to action. */
    public abstract CharSequence getCallToAction();

    /** Name of the store the app is in, or null. */
    public abstract CharSequence getStore();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
