/*
 * Base for receivers of purchase notifications; PurchaseNotifier posts to handler, which must be
 * set before a purchase arrives, and dispatch then runs on that handler's thread.
 */
package mobi.normerio.lib.billing;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

public abstract class BillingCallback {
    Handler handler; 
    private static final Class[] intentArgTypes = {IntentSender.class, Intent.class,
        int.class, int.class, int.class};

    public abstract void dispatch();
}
