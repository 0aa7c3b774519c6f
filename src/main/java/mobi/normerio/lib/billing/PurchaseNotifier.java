/*
 * Hands each purchase to the single registered BillingCallback. notifyPurchase starts a new thread
 * for each purchase. That thread holds the class lock, reads the callback and posts a
 * BillingCallback$1 to its handler. When no callback is set, nothing is posted.
 */
package mobi.normerio.lib.billing;

public class PurchaseNotifier {
	/**
	 * Read only while holding the PurchaseNotifier.class lock.
	 */
	private static BillingCallback callback;

	public static void notifyPurchase(final BillingConstants.PurchaseState notification, final String productId,
			final String orderId, final long purchaseTime, final String developerPayload) {

		new Thread(new Runnable() {
			@Override
			public final void run() {

				new StringBuilder("Got purchase response for productId: ").append(productId).append(
						" orderId: ").append(orderId).append(" devePayload: ").append(developerPayload);
				synchronized(PurchaseNotifier.class) {
					if (callback != null) { //dispatch the purchase to the registered callback on its handler
						// The field is copied to a local while the lock is held, and the post goes
						// to that copy.
						BillingCallback callback = PurchaseNotifier.callback;
						// The callback's handler must be set, or this post fails on the notifier
						// thread; the sequence is passed as 1.
						callback.handler.post(

								new BillingCallback$1 (callback, notification, productId, 1, purchaseTime, developerPayload)
								);

					}
					return;
				}
			}
		}).start();
	}
}
