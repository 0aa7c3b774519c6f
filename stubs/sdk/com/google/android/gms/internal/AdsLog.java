// Stand-in for the Google Mobile Ads SDK's logger: logCallFailed(priority) logs that a remote
// call failed.
package com.google.android.gms.internal;

import android.util.Log;

public final class AdsLog {

    public static void logCallFailed(int priority) {
        Log.println(priority, "Ads", "Ads service call failed");
    }
}
