// Stand-in for the Google Mobile Ads SDK's binder hooks registry (ajo): b() gives the shared one.
package com.google.android.gms.internal;

public final class ajo {

    private static final ajo instance = new ajo();

    public static ajo b() {
        return instance;
    }
}
