// Stand-in for the Google Mobile Ads SDK's ads settings service (held in aln.b): no ads are
// served, so initializing and setting the app id do nothing.
package com.google.android.gms.internal;

import android.os.RemoteException;

import binder.BinderWrapper;

public class MobileAdsSettings {

    /** Initializes the ads service. */
    public void b() throws RemoteException {
    }

    /** Sets the ads app id; the listener is told nothing, as no ads are served. */
    public void a(String appId, BinderWrapper listener) throws RemoteException {
    }
}
