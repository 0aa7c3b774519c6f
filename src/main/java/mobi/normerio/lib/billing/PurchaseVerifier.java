/*
 * Issues random nonces and tracks them in a set guarded by the class lock, alongside a verifier
 * that never accepts a purchase.
 */
package mobi.normerio.lib.billing;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the market's signed purchase data and keeps the nonces of pending purchase-information
 * requests. The app holds no public key to check a signature with, so no purchase is ever verified.
 */
public final class PurchaseVerifier {

	private static final SecureRandom random = new SecureRandom();
	/**
	 * Both methods that touch this set are static synchronized, so they share the class lock.
	 */
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	public static final class VerifiedPurchase {
		public BillingConstants.PurchaseState purchaseState;
		public String notificationId;
		public String productId;
		public String orderId;
		public long purchaseTime;
		public String developerPayload;
	}

	/**
	 * The purchases in signedData whose signature checks out, or null when nothing can be trusted.
	 * Without a key no signature checks out, so this is always null.
	 */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		return null;
	}

	public static synchronized long generateNonce() {
		long nonce = random.nextLong();
		// A repeated value is stored once, so one removeNonce call drops it for both callers.
		knownNonces.add(nonce);
		return nonce;
	}

	public static synchronized void removeNonce(long nonce) {
		// Removing a nonce that is not held changes nothing.
		knownNonces.remove(nonce);
	}
}
