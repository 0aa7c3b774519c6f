/*
 * Reacts to any broadcast it receives by starting TiklService through an explicit intent, ignoring
 * the contents of the intent it was given.
 */
package mobi.normerio.lib.cron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.normerio.lib.serverproxy.TiklService;

public class OnBootReceiver extends BroadcastReceiver {
    private static String logTag = OnBootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, TiklService.class);
        context.startService(serviceIntent);
    }
}
