// Stand-in for the Google Mobile Ads SDK's setup-finished listener, built from the shared setup
// and a context.
package com.google.android.gms.internal;

import android.content.Context;

public final class MobileAdsSetupListener {

    final MobileAdsSetup setup;
    final Context context;

    public MobileAdsSetupListener(MobileAdsSetup setup, Context context) {
        this.setup = setup;
        this.context = context;
    }
}
