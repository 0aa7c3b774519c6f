/*
 * Asks the telephony service for the call state.
 */
package mobi.normerio.lib.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneCallDetector {
	/** True while a phone call rings or is in progress. */
	public static boolean isInPhoneCall(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any state but idle, that is ringing or off-hook, counts as being in a call.
		return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}
}
