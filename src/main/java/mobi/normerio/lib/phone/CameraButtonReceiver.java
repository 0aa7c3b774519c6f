package mobi.normerio.lib.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver with no behaviour: onReceive has no side effects.
 */
public class CameraButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Camera button broadcasts are currently ignored.
	}

}
