/*
 * Runnable that PurchaseNotifier posts to a callback's handler; when the handler runs it, it calls
 * the callback's dispatch. It stores the purchase state, product, time and payload but does not
 * use them, and sequence is set to 1 whatever the argument.
 */
package mobi.normerio.lib.billing;

final class BillingCallback$1 implements Runnable {
    final int sequence;
    final long purchaseTime;
    final String productId;
    final String developerPayload;
    final BillingConstants.PurchaseState notification;
	final BillingCallback callback;

    BillingCallback$1(final BillingCallback callback, BillingConstants.PurchaseState notification, String productId,
            int sequence, long purchaseTime, String developerPayload) {
        this.callback = callback;
		this.notification = notification;
        this.productId = productId;
        this.sequence = 1;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    @Override
    public final void run() {
        this.callback.dispatch();
    }
}
