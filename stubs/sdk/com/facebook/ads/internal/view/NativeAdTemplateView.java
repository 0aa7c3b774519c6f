// Stand-in for the Facebook Audience Network SDK's native ad template view. No ad is ever loaded,
// so it shows nothing.
package com.facebook.ads.internal.view;

import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

public class NativeAdTemplateView extends View {

    public NativeAdTemplateView(Context context, NativeAd nativeAd, NativeAdView.Type type,
            NativeAdViewAttributes attributes) {
        super(context);
    }
}
