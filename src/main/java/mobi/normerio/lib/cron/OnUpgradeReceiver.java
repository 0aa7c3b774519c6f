/*
 * Receives broadcasts but takes no action on them, because its onReceive body is empty.
 */
package mobi.normerio.lib.cron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnUpgradeReceiver extends BroadcastReceiver {
    private static String logTag = OnUpgradeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
