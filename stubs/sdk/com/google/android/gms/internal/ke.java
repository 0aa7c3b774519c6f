// Stand-in for the Google Mobile Ads SDK's logger (ke): a(priority) logs that a remote call failed.
package com.google.android.gms.internal;

import android.util.Log;

public final class ke {

    public static void a(int priority) {
        Log.println(priority, "Ads", "Ads service call failed");
    }
}
