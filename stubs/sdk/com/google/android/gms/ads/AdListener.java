// Stand-in for the Google Mobile Ads SDK's AdListener: callbacks for an ad load.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when a load ends without an ad; the code says why. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
