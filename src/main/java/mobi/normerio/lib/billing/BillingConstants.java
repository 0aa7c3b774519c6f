/*
 * Holds the billing sentinel request id and maps wire response numbers to enum codes by ordinal.
 */
package mobi.normerio.lib.billing;

/**
 * Values of the market billing protocol.
 */
public final class BillingConstants {

	/**
	 * Request id for a request the market did not accept.
	 */
	public static final long INVALID_REQUEST_ID = -1;

	/**
	 * State of a verified purchase. No purchase is ever verified (see PurchaseVerifier), so no
	 * state is ever made.
	 */
	public enum PurchaseState {
	}

	/**
	 * Response codes, in the order of their numbers on the wire (RESULT_OK is 0).
	 */
	public enum ResponseCode {
		/**
		 * The ordinal is the wire number, from RESULT_OK at 0 through RESULT_ERROR at 6, so
		 * reordering the constants changes the mapping.
		 */
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/**
		 * The code for a number on the wire; an unknown number is RESULT_ERROR.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			// For example, -1 or 7 maps to RESULT_ERROR.
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}
}
