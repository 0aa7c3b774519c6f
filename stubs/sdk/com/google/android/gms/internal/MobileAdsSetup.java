// Stand-in for the Google Mobile Ads SDK's shared ads setup: the lock, the shared instance
// getInstance() and its settings service, which stays null until the first setup.
package com.google.android.gms.internal;

public final class MobileAdsSetup {

    public static final Object lock = new Object();

    private static final MobileAdsSetup instance = new MobileAdsSetup();

    public MobileAdsSettings settings;

    public static MobileAdsSetup getInstance() {
        return instance;
    }
}
