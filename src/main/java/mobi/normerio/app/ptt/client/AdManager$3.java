package mobi.normerio.app.ptt.client;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

/**
 * Binds a loaded app install ad into the layout, replacing whatever the layout held.
 */
final class AdManager$3 implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    final AdManager this$0;
    final LayoutInflater val$inflater;
    final LinearLayout val$layout;

    AdManager$3(AdManager admanager, LayoutInflater layoutinflater, LinearLayout linearlayout) {
        this.this$0 = admanager;
        this.val$inflater = layoutinflater;
        this.val$layout = linearlayout;
    }

    @Override
    public final void onAppInstallAdLoaded(NativeAppInstallAd appinstallad) {
        NativeAppInstallAdView nativeappinstalladview = (NativeAppInstallAdView) val$inflater.inflate(R.layout.native_app_install_ad, null);
        // Full width (-1), with height wrapping the content (-2).
        ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(-1, -2);
        nativeappinstalladview.setLayoutParams(layoutparams);
        nativeappinstalladview.setHeadlineView(nativeappinstalladview.findViewById(R.id.native_ad_title_appinstall));
        ((TextView) nativeappinstalladview.getHeadlineView()).setText(appinstallad.b());
        nativeappinstalladview.setBodyView(nativeappinstalladview.findViewById(R.id.native_ad_desc));
        ((TextView) nativeappinstalladview.getBodyView()).setText(appinstallad.d());
        // Net rule: the body text is replaced by h() when the coin flip hits or d() is null, but
        // only if h() is non-null. Otherwise d() stays.
        boolean replaceBody = false;
        if (Math.random() < 0.5D) {
            replaceBody = true;
        }
        // Without a body text the alternative text is always used
        if (!replaceBody) {
            if (appinstallad.d() == null)
                replaceBody = true;
            else
                replaceBody = false;
        } else {
            replaceBody = true;
        }
        if (replaceBody && appinstallad.h() != null) {
            ((TextView) nativeappinstalladview.getBodyView()).setText(appinstallad.h());
        }
        nativeappinstalladview.setCallToActionView(nativeappinstalladview.findViewById(R.id.native_cta_button));
        Button button = (Button) nativeappinstalladview.getCallToActionView();
        button.setText(appinstallad.f());
        AdManager.tintButton(button);
        nativeappinstalladview.setIconView(nativeappinstalladview.findViewById(R.id.native_ad_icon));
        ImageView imageview = (ImageView) nativeappinstalladview.getIconView();
        NativeAd.Image icon = appinstallad.e();
        // Without an icon, the view keeps its layout default.
        if (icon != null) {
            imageview.setImageDrawable(icon.a());
        }
        // Set after all asset views are registered, so the SDK binds those views.
        nativeappinstalladview.setNativeAd(appinstallad);
        // Clearing first keeps at most one ad in the layout.
        val$layout.removeAllViews();
        val$layout.addView(nativeappinstalladview);
    }
}
