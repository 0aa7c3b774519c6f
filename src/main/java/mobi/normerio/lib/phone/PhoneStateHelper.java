/*
 * Construction only calls DeviceInfo.init with the given context, and the object keeps no state.
 */
package mobi.normerio.lib.phone;

import android.content.Context;

/**
 * Made when the main screen is created: binds the device identity to the application, before the
 * intro or the main screen reads it.
 */
public final class PhoneStateHelper {
	public PhoneStateHelper(Context context) {
		DeviceInfo.INSTANCE.init(context);
	}
}
