// Stand-in for the Facebook Audience Network SDK's AdListener: onError on a failed load,
// onAdLoaded on a loaded ad.
package com.facebook.ads;

public interface AdListener {

    /**
     * The library's callbacks also receive the Ad.
     */
    void onError(AdError error);

    void onAdLoaded();
}
