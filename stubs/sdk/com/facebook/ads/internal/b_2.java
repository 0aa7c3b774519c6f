// Stand-in for the Facebook Audience Network SDK's ad loader (internal.b_2). No ad is served: a
// load reports "No fill" to its listener on the main thread.
package com.facebook.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.g_2$1;

public final class b_2 {

    private g_2$1 listener;

    public b_2(Context context, String placementId, i_2 template, ah.a_2 placementType,
            Object adSize, int adCount) {
    }

    public void a(g_2$1 listener) {
        this.listener = listener;
    }

    /** Loads an ad; bidPayload may be null. */
    public void a(String bidPayload) {
        final g_2$1 target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.a(new com.facebook.ads.a_2("No fill"));
            }
        });
    }
}
