/*
 * Binds DeviceInfo to the activity's application context when called.
 */
package mobi.normerio.lib.phone;

import android.app.Activity;

/**
 * Phone-side set-up when the main screen opens.
 */
public final class PhoneSetup {
	public static void init(Activity activity) {
		DeviceInfo.INSTANCE.init(activity);
	}
}
