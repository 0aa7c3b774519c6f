package mobi.normerio.app.ptt.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.serverproxy.TiklService;

/**
 * Broadcast receiver that takes a short wake lock and starts the TiklService.
 */
public class PersistentConnectionRefresher extends BroadcastReceiver {
	private static String logTag = "PersistentConnectionRefresher";

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// partial wake lock to keep the CPU running
		connectionManager.keepAliveWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tikl Touch To Talk - CPU Only KeepAlive Wakelock");

		// don't reference count the wakelock so that we can just release it.
		connectionManager.keepAliveWakeLock.setReferenceCounted(false);

		// the wake lock times out after two seconds
		connectionManager.keepAliveWakeLock.acquire(2000);
		// start the service
		Intent tiklServiceIntent = new Intent(context, TiklService.class);
		// The timed acquire above releases itself after 2000 ms, so the service start needs no
		// release call here.
		context.startService(tiklServiceIntent);

	}

}
