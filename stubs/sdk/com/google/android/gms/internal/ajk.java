// Stand-in for the Google Mobile Ads SDK's binder hooks (ajk), built from the registry and a
// context.
package com.google.android.gms.internal;

import android.content.Context;

public final class ajk {

    final ajo registry;
    final Context context;

    public ajk(ajo registry, Context context) {
        this.registry = registry;
        this.context = context;
    }
}
