// Stand-in for the Facebook Audience Network SDK's DisplayAdController, which loads an ad. No ad
// is served: a load reports "No fill" to its listener on the main thread.
package com.facebook.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLoadListener;
import com.facebook.ads.internal.server.AdPlacementType;

public final class DisplayAdController {

    private NativeAdLoadListener listener;

    public DisplayAdController(Context context, String placementId, AdTemplate template,
            AdPlacementType placementType, Object adSize, int adCount) {
    }

    public void setListener(NativeAdLoadListener listener) {
        this.listener = listener;
    }

    /** Loads an ad; bidPayload may be null. */
    public void loadAd(String bidPayload) {
        final NativeAdLoadListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(new AdError("No fill"));
            }
        });
    }
}
