/*
 * Broadcast receiver whose onReceive returns at once, doing nothing with the context or intent it
 * receives.
 */
package mobi.normerio.unused;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FirewallPuncherRepeater extends BroadcastReceiver {

    private static String TAG = "FirewallPuncherRepeater";
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
