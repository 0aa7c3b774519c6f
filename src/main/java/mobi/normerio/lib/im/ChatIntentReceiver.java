/*
 * Receives broadcasts but does nothing with them, because its onReceive body is empty.
 */
package mobi.normerio.lib.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChatIntentReceiver extends BroadcastReceiver {
    private static String logTag = ChatIntentReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, final Intent intent) {

    }
}
