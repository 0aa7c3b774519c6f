// Stand-in for the Google Mobile Ads SDK's service broker: getInstance() gives the shared one.
package com.google.android.gms.internal;

public final class AdsServiceBroker {

    private static final AdsServiceBroker instance = new AdsServiceBroker();

    public static AdsServiceBroker getInstance() {
        return instance;
    }
}
