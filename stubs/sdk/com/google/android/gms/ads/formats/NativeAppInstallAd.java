// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd: an app install ad's assets and the
// listener for a loaded one.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {

    /** Headline. */
    public abstract CharSequence b();

    /** Body text, or null. */
    public abstract CharSequence d();

    /** Icon, or null. */
    public abstract NativeAd.Image e();

    /** Call to action. */
    public abstract CharSequence f();

    /** Other text, or null. */
    public abstract CharSequence h();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
