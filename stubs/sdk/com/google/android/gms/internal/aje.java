// Stand-in for the Google Mobile Ads SDK's settings-service factory (aje): returns the do-nothing
// settings service.
package com.google.android.gms.internal;

import android.content.Context;

public final class aje {

    public static MobileAdsSettings a(Context context, boolean remote, ajk hooks) {
        return new MobileAdsSettings();
    }
}
