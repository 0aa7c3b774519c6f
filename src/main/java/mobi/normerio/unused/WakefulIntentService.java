package mobi.normerio.unused;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that keeps the CPU running with partial wake locks. onCreate makes a
 * reference-counted local lock, and each onStart acquires it before queuing the intent.
 * onHandleIntent releases it once per handled intent, which keeps the count balanced. A static
 * lock shared across instances is created lazily under the class monitor and released in onStart
 * only while held.
 */
public class WakefulIntentService extends IntentService {
	
    /**
     * Volatile and static, so every instance in the process sees the one lock once it is created.
     */
    private static volatile PowerManager.WakeLock staticWakeLock = null;
	private PowerManager.WakeLock localWakeLock = null;
    
    public WakefulIntentService(String name) {
    	super(name);
    }
    
    /**
     * Synchronized on the class, so concurrent first calls cannot create two static locks.
     */
    static synchronized private PowerManager.WakeLock acquireStaticLock(Context context) {
    	if (staticWakeLock == null) {
    		PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    		staticWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulIntentService.StaticLock");
    		staticWakeLock.setReferenceCounted(true);
    	}
    	
    	return ( staticWakeLock );
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager mgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
		localWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulIntentService.LocalLock");
		// With reference counting, each acquire needs its own release, and the lock is held until
		// the count returns to zero.
		localWakeLock.setReferenceCounted(true);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Acquired before super.onStart queues the intent, since the worker thread may run
		// onHandleIntent and release at once; a release on an unheld counted lock throws.
		localWakeLock.acquire();
		super.onStart(intent, startId);
		// The static lock is released only while held: a plain start never acquired it.
		PowerManager.WakeLock staticLock = acquireStaticLock(this);
		if (staticLock.isHeld()) {
			staticLock.release();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Subclasses that override this must call super, as PersistentConnectionNanny does, or the
		// count never drops and the lock stays held.
		localWakeLock.release();
	}
}
