package mobi.normerio.app.ptt.client.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * This class is used during the SyncAdapter framework integration. 
 * It is created on start, and exposes the AccountAuthenticator Binder for
 * the android framework to use.
 */
public class AuthenticationService extends Service {
	private static final String TAG = "AuthenticationService";
	private PttAccountAuthenticator accountAuthenticator;

	@Override
	public void onCreate() {
		Log.isLoggable(TAG, Log.VERBOSE);

		// Created once per service instance, so every bind returns the same authenticator binder.
		accountAuthenticator = new PttAccountAuthenticator(this);
	}

	@Override
	public void onDestroy() {
		Log.isLoggable(TAG, Log.VERBOSE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			new StringBuilder("getBinder()...  returning the AccountAuthenticator binder for intent ").append(intent);
		}
		// Returns the same binder for any intent. onCreate has already set accountAuthenticator.
		return accountAuthenticator.getIBinder();
	}
}
