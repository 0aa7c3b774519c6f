/*
 * Broadcast receiver that makes sure TiklService is running and then posts the missed-call
 * notification, using the message and title that NotificationHelper holds pending.
 */
package mobi.normerio.app.ptt.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.normerio.lib.serverproxy.TiklService;

public class TiklNotificationDelayer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TiklService.ensureStarted(context);
        NotificationHelper.notifyMissedCall(
                NotificationHelper.pendingMessage,
                NotificationHelper.pendingTitle);
    }
}
