package mobi.normerio.app.ptt.client;

import com.google.android.gms.ads.AdListener;

final class AdManager$1 extends AdListener {
    final AdManager this$0;

    AdManager$1(AdManager admanager) {
        super();
        this.this$0 = admanager;
    }

    /**
     * Load failures are ignored. Nothing retries or shows a fallback.
     */
    @Override
    public final void onAdFailedToLoad(int i) {
    }
}
