// Stand-in for the Google Mobile Ads SDK's shared ads setup (aln): the lock a, the shared
// instance a() and its settings service b, which stays null until the first setup.
package com.google.android.gms.internal;

public final class aln {

    public static final Object a = new Object();

    private static final aln instance = new aln();

    public MobileAdsSettings b;

    public static aln a() {
        return instance;
    }
}
