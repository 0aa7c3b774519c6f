// Stand-in for the Google Mobile Ads SDK's ads settings service (held in MobileAdsSetup.settings):
// no ads are served, so initializing and setting the app id do nothing.
package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

public class MobileAdsSettings {

    /** Initializes the ads service. */
    public void initialize() throws RemoteException {
    }

    /** Sets the ads app id; the listener is told nothing, as no ads are served. */
    public void setAppId(String appId, ObjectWrapper listener) throws RemoteException {
    }
}
