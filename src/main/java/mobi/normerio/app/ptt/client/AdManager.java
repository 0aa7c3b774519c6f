/*
 * Sets up the shared mobile-ads state once and renders native ads into a LinearLayout supplied by
 * the caller. The constructor initializes the MobileAdsSetup singleton under its lock. The two
 * renderer inner classes are load callbacks. Each one inflates a native ad view, fills its text,
 * its tinted call-to-action button and its image, hands the ad to the view, and then replaces the
 * layout's contents with that view. Both renderers call tintButton, which paints the button
 * background in an app colour chosen at random. On each load callback, several display choices are
 * made by a coin flip: body or advertiser text, logo or main image, and body or store text.
 */
package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.RemoteException;
import android.util.Log;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.AdsLog;
import com.google.android.gms.internal.AdsServiceBroker;
import com.google.android.gms.internal.MobileAdsSettingsFactory;
import com.google.android.gms.internal.MobileAdsSettingsRequest;
import com.google.android.gms.internal.MobileAdsSetup;
import com.google.android.gms.internal.MobileAdsSetupListener;

import java.util.List;
import java.util.Random;

public final class AdManager {

    private static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";


    /**
     * Runs the shared ads setup at most once: only while the shared instance's field is still
     * null, and under MobileAdsSetup.lock. The null context check therefore applies only to the
     * first construction.
     */
    public AdManager(Context context) {

        MobileAdsSetup adsSetup = MobileAdsSetup.getInstance();
        synchronized (MobileAdsSetup.lock) {
            if (adsSetup.settings == null) {
                if (context == null) {
                    throw new IllegalArgumentException(
                            "Context cannot be null.");
                }
                try {
                    MobileAdsSettingsRequest settingsRequest = new MobileAdsSettingsRequest(AdsServiceBroker.getInstance(), context);
                    // settings is assigned before initialize and setAppId run. If either of those
                    // later calls throws RemoteException, the field stays non-null and later
                    // constructions skip setup. Only a failure before this assignment leaves it
                    // null, so a later construction can retry.
                    adsSetup.settings = MobileAdsSettingsFactory.create(context, false, settingsRequest);
                    adsSetup.settings.initialize();
                    adsSetup.settings.setAppId(APP_ID, ObjectWrapper.wrap(new MobileAdsSetupListener(adsSetup, context)));
                } catch (RemoteException e) {
                    // The failure is only logged; the constructor still returns normally and the
                    // instance is usable.
                    AdsLog.logCallFailed(Log.WARN);
                }
            }
        }

    }

    static void tintButton(Button button) {
        // A fresh Random is made on each call. nextInt(9) yields 0 to 8, and a draw of 2 matches
        // no case, so it keeps the initial orange_primary.
        Random rnd = new Random();
        int luckyNum = rnd.nextInt(9-0)+0;
        int bgColour = R.color.orange_primary;

        switch (luckyNum)
        {
            case 0:
                bgColour = R.color.ptt_red;
                break;
            case 1:
                bgColour = R.color.blue_primary;
                break;
            case 3:
                bgColour = R.color.emerald_secondary;
                break;
            case 4:
                bgColour = R.color.media_location_selected;
                break;
            case 5:
                bgColour = R.color.extra_purple;
                break;
            case 6:
                bgColour = R.color.emerald_link;
                break;
            case 7:
                bgColour = R.color.blue_primary_dark;
                break;
            case 8:
                bgColour = R.color.colorPrimary;
                break;
            case 9:
                bgColour = R.color.colorPrimaryDark;
                break;
            default:
                break;

        }

        // Resolves the colour resource id to an ARGB int, using the button's own context.
        int colour = ContextCompat.getColor(button.getContext(), bgColour);

        // Channel values as 0..255 offsets; the matrix keeps only the background's alpha
        float r = (colour & 0x00FF0000) / 65535;
        // Worked example: for colour 0xFF336699, g = 0x6600 / 255 = 102 (0x66) and b = 0x99 = 153.
        float g = (colour & 0x0000FF00) / 255;
        float b = (colour & 0x000000FF);


        // Each colour row multiplies the source channels by zero and adds a constant, so every
        // visible pixel turns into the chosen colour. Transparent parts of the background stay
        // transparent.
        ColorMatrix matrix = new ColorMatrix(
                new float[] {
                        0, 0, 0, 0, r,
                        0, 0, 0, 0, g,
                        0, 0, 0, 0, b,
                        0, 0, 0, 1, 0});



        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        // The filter is set on the background drawable only, so the button's text colour is left
        // as it was.
        button.getBackground().setColorFilter(cf);

    }

    /**
     * The only override is an empty onAdFailedToLoad, so a failed load changes nothing in any
     * layout.
     */
    final class AdEventListener extends AdListener {

        AdEventListener() {
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
        }
    }

    /**
     * Load callback for content ads. It builds a fresh view for each ad and puts it into the
     * layout given at construction. As an inner class, it needs an AdManager instance to be
     * created.
     */
    final class ContentAdRenderer implements NativeContentAd.OnContentAdLoadedListener {
        final LayoutInflater inflater;
        final LinearLayout layout;

        ContentAdRenderer(LayoutInflater inflater, LinearLayout layout) {
            this.inflater = inflater;
            this.layout = layout;
        }

        @Override
        public final void onContentAdLoaded(NativeContentAd contentAd) {
            // Inflating with a null parent drops the layout attributes of the XML root, which is
            // why layout params are set explicitly right after.
            NativeContentAdView nativecontentadview = (NativeContentAdView) inflater.inflate(R.layout.native_content_ad, null);
            // Full width, with height wrapping the content.
            ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nativecontentadview.setLayoutParams(layoutparams);
            nativecontentadview.setHeadlineView(nativecontentadview.findViewById(R.id.native_ad_title_for_content));
            ((TextView) nativecontentadview.getHeadlineView()).setText(contentAd.getHeadline());
            // A 50% draw decides whether the shared description TextView is registered as the body
            // view or as the advertiser view. Only the registered one gets text.
            boolean showBody = false;
            if (Math.random() < 0.5D) {
                showBody = true;
            }
            if (showBody) {
                nativecontentadview.setBodyView(nativecontentadview.findViewById(R.id.native_ad_desc_for_content));
                ((TextView) nativecontentadview.getBodyView()).setText(contentAd.getBody());
            } else {
                nativecontentadview.setAdvertiserView(nativecontentadview.findViewById(R.id.native_ad_desc_for_content));
                ((TextView) nativecontentadview.getAdvertiserView()).setText(contentAd.getAdvertiser());
            }
            // The call-to-action button is registered, labelled, and then given a random tint.
            nativecontentadview.setCallToActionView(nativecontentadview.findViewById(R.id.native_cta_button_for_content));
            Button button = (Button) nativecontentadview.getCallToActionView();
            button.setText(contentAd.getCallToAction());
            AdManager.tintButton(button);
            // The icon ImageView is registered as the logo view, even when it ends up showing the
            // first main image.
            nativecontentadview.setLogoView(nativecontentadview.findViewById(R.id.native_ad_icon_for_content));
            ImageView imageview = (ImageView) nativecontentadview.getLogoView();
            NativeAd.Image logo = contentAd.getLogo();
            List<NativeAd.Image> list = contentAd.getImages();
            // Image choice: with preferLogo and a logo present, the logo is shown. Otherwise the
            // first main image is used, then the logo as a fallback. If there is neither, the view
            // keeps its layout drawable.
            boolean preferLogo = false;
            if (Math.random() < 0.5D) {
                preferLogo = true;
            }
            // Made visible before any image is chosen, so it stays visible even when no drawable
            // is set.
            imageview.setVisibility(View.VISIBLE);
            if (preferLogo && logo != null) {
                imageview.setImageDrawable(logo.getDrawable());
            } else if (list.size() > 0) {
                imageview.setImageDrawable(list.get(0).getDrawable());
            } else if (logo != null) {
                imageview.setImageDrawable(logo.getDrawable());
            }
            // setNativeAd is called after every asset view is registered and filled.
            nativecontentadview.setNativeAd(contentAd);
            // Clearing the layout first means it holds only the most recently loaded ad, whichever
            // renderer produced it.
            layout.removeAllViews();
            layout.addView(nativecontentadview);
        }
    }

    /**
     * Load callback for app-install ads. It follows the same steps as the content renderer, but
     * uses a store-text fallback for the body and an icon instead of a logo.
     */
    final class InstallAdRenderer implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
        final LayoutInflater inflater;
        final LinearLayout layout;

        InstallAdRenderer(LayoutInflater inflater, LinearLayout layout) {
            this.inflater = inflater;
            this.layout = layout;
        }

        @Override
        public final void onAppInstallAdLoaded(NativeAppInstallAd appinstallad) {
            // As in the content renderer, the view is inflated without a parent, so the params are
            // set explicitly.
            NativeAppInstallAdView nativeappinstalladview = (NativeAppInstallAdView) inflater.inflate(R.layout.native_app_install_ad, null);
            // Full width, with height wrapping the content.
            ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nativeappinstalladview.setLayoutParams(layoutparams);
            nativeappinstalladview.setHeadlineView(nativeappinstalladview.findViewById(R.id.native_ad_title_appinstall));
            ((TextView) nativeappinstalladview.getHeadlineView()).setText(appinstallad.getHeadline());
            // The body view is filled with getBody() first; the rule below may overwrite it with
            // the store text.
            nativeappinstalladview.setBodyView(nativeappinstalladview.findViewById(R.id.native_ad_desc));
            ((TextView) nativeappinstalladview.getBodyView()).setText(appinstallad.getBody());
            // Net rule: the body text is replaced by getStore() when the coin flip hits or getBody()
            // is null, but only if getStore() is non-null. Otherwise getBody() stays.
            boolean replaceBody = false;
            if (Math.random() < 0.5D) {
                replaceBody = true;
            }
            // Without a body text the alternative text is always used
            if (!replaceBody) {
                if (appinstallad.getBody() == null)
                    replaceBody = true;
                else
                    replaceBody = false;
            } else {
                replaceBody = true;
            }
            if (replaceBody && appinstallad.getStore() != null) {
                ((TextView) nativeappinstalladview.getBodyView()).setText(appinstallad.getStore());
            }
            // The call-to-action button is registered, labelled and tinted, as in the content
            // renderer.
            nativeappinstalladview.setCallToActionView(nativeappinstalladview.findViewById(R.id.native_cta_button));
            Button button = (Button) nativeappinstalladview.getCallToActionView();
            button.setText(appinstallad.getCallToAction());
            AdManager.tintButton(button);
            nativeappinstalladview.setIconView(nativeappinstalladview.findViewById(R.id.native_ad_icon));
            ImageView imageview = (ImageView) nativeappinstalladview.getIconView();
            NativeAd.Image icon = appinstallad.getIcon();
            // With no icon, the image view keeps whatever the layout file gives it.
            if (icon != null) {
                imageview.setImageDrawable(icon.getDrawable());
            }
            nativeappinstalladview.setNativeAd(appinstallad);
            // Replaces any ad already shown in the layout.
            layout.removeAllViews();
            layout.addView(nativeappinstalladview);
        }
    }
}
