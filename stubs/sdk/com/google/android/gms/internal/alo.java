// Stand-in for the Google Mobile Ads SDK's setup-finished listener (alo), built from the shared
// setup and a context.
package com.google.android.gms.internal;

import android.content.Context;

public final class alo {

    final aln setup;
    final Context context;

    public alo(aln setup, Context context) {
        this.setup = setup;
        this.context = context;
    }
}
