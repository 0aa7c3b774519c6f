/*
 * IntentService named for its worker thread; each handled intent goes to the parent, which
 * releases the local wake lock.
 */
package mobi.normerio.unused;

import android.content.Intent;

public class PersistentConnectionNanny extends WakefulIntentService {

    private static String TAG = "PersistentConnection";
    
    public PersistentConnectionNanny()
    {
        super("PersistentConnectionNanny");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
    }
}
