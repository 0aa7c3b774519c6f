// Stand-in for the Google Mobile Ads SDK's settings-service factory: returns the do-nothing
// settings service.
package com.google.android.gms.internal;

import android.content.Context;

public final class MobileAdsSettingsFactory {

    public static MobileAdsSettings create(Context context, boolean remote,
            MobileAdsSettingsRequest request) {
        return new MobileAdsSettings();
    }
}
