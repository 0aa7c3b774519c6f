package mobi.normerio.app.ptt.client;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * Binds a loaded content ad into the layout, replacing whatever the layout held.
 */
final class AdManager$2 implements NativeContentAd.OnContentAdLoadedListener {
    final AdManager this$0;
    final LayoutInflater val$inflater;
    final LinearLayout val$layout;

    AdManager$2(AdManager admanager, LayoutInflater layoutinflater, LinearLayout linearlayout) {
        this.this$0 = admanager;
        this.val$inflater = layoutinflater;
        this.val$layout = linearlayout;
    }

    @Override
    public final void onContentAdLoaded(NativeContentAd nativecontentad1) {
        NativeContentAdView nativecontentadview = (NativeContentAdView) val$inflater.inflate(R.layout.native_content_ad, null);
        // Full width (-1), with height wrapping the content (-2).
        ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(-1, -2);
        nativecontentadview.setLayoutParams(layoutparams);
        nativecontentadview.setHeadlineView(nativecontentadview.findViewById(R.id.native_ad_title_for_content));
        ((TextView) nativecontentadview.getHeadlineView()).setText(nativecontentad1.b());
        // One text slot shows either the body or the advertiser text, each about half the time.
        // The view is registered under the role it actually shows.
        boolean showBody = false;
        if (Math.random() < 0.5D) {
            showBody = true;
        }
        if (showBody) {
            nativecontentadview.setBodyView(nativecontentadview.findViewById(R.id.native_ad_desc_for_content));
            ((TextView) nativecontentadview.getBodyView()).setText(nativecontentad1.d());
        } else {
            nativecontentadview.setAdvertiserView(nativecontentadview.findViewById(R.id.native_ad_desc_for_content));
            ((TextView) nativecontentadview.getAdvertiserView()).setText(nativecontentad1.g());
        }
        nativecontentadview.setCallToActionView(nativecontentadview.findViewById(R.id.native_cta_button_for_content));
        Button button = (Button) nativecontentadview.getCallToActionView();
        button.setText(nativecontentad1.f());
        AdManager.tintButton(button);
        nativecontentadview.setLogoView(nativecontentadview.findViewById(R.id.native_ad_icon_for_content));
        ImageView imageview = (ImageView) nativecontentadview.getLogoView();
        NativeAd.Image logo = nativecontentad1.e();
        List list = nativecontentad1.c();
        // Half the time the logo wins when present. Otherwise the first list entry is used, with
        // the logo as the last resort. If neither exists, the image stays visible with its layout
        // default.
        boolean preferLogo = false;
        if (Math.random() < 0.5D) {
            preferLogo = true;
        }
        imageview.setVisibility(0);
        if (preferLogo && logo != null) {
            imageview.setImageDrawable(logo.a());
        } else if (list.size() > 0) {
            imageview.setImageDrawable(((NativeAd.Image) list.get(0)).a());
        } else if (logo != null) {
            imageview.setImageDrawable(logo.a());
        }
        // Set after all asset views are registered, so the SDK binds those views.
        nativecontentadview.setNativeAd(nativecontentad1);
        // Clearing first keeps at most one ad in the layout.
        val$layout.removeAllViews();
        val$layout.addView(nativecontentadview);
    }
}
