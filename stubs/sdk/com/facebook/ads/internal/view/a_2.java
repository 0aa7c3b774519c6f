// Stand-in for the Facebook Audience Network SDK's native ad view (internal.view.a_2). No ad is
// ever loaded, so it shows nothing.
package com.facebook.ads.internal.view;

import android.content.Context;
import android.view.View;

import com.facebook.ads.g_2;
import com.facebook.ads.h_2;
import com.facebook.ads.i_2;

public class a_2 extends View {

    public a_2(Context context, g_2 nativeAd, h_2.a_2 size, i_2 attributes) {
        super(context);
    }
}
