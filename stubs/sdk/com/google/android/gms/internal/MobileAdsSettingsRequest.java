// Stand-in for the Google Mobile Ads SDK's request for the settings service, built from the
// service broker and a context.
package com.google.android.gms.internal;

import android.content.Context;

public final class MobileAdsSettingsRequest {

    final AdsServiceBroker broker;
    final Context context;

    public MobileAdsSettingsRequest(AdsServiceBroker broker, Context context) {
        this.broker = broker;
        this.context = context;
    }
}
