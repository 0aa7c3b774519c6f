// Stand-in for the Google Mobile Ads SDK's AdLoader (b_2) and its builder a_2. No ad is served: a
// load reports "no fill" to the AdListener on the main thread, and no ad listener is called.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class b_2 {

    /** The error code for a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final AdListener listener;

    b_2(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void a(c_2 request) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class a_2 {

        private AdListener adListener;

        public a_2(Context context, String adUnitId) {
        }

        /** Sets the app install ad listener; no such ad is ever served. */
        public a_2 a(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        /** Sets the content ad listener; no such ad is ever served. */
        public a_2 a(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public a_2 a(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public a_2 a(com.google.android.gms.ads.formats.b_2 options) {
            return this;
        }

        /** Builds the loader. */
        public b_2 a() {
            return new b_2(adListener);
        }
    }
}
