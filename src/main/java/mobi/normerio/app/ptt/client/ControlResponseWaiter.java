/*
 * Sends a session request and polls the calling thread for a Roster to appear in the response
 * field, giving up after about ten seconds. The waiter registers itself as the connection
 * manager's pending callback before sending the request.
 */
package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.widget.Toast;

import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.wire.control.Roster;
import mobi.normerio.lib.wire.control.SessionRequest;
import session.CallStatsCounters;

public final class ControlResponseWaiter {
    /**
     * Volatile, so a value written by another thread is seen by the polling loop without locking.
     */
    public volatile Roster response;

    public ControlResponseWaiter() {
        response = null;
    }

    public final Roster awaitResponse(SessionRequest sessionrequest, Context context) {
        Roster result;
        // 40 attempts at 250 ms each makes a wait of about 10 s.
        int attempts = 40;
        ConnectionManager connectionmanager = ConnectionManager.getInstance();
        connectionmanager.pendingCallback = this;
        connectionmanager.sendMessage(sessionrequest);
        result = null;
        try {
            // The loop blocks the calling thread for the full wait.
            for (int i = 0; i < attempts; i++) {
                if (response != null) {
                    return response;
                }
                // Remind the user twice while the answer is still pending
                if (i == attempts / 5 || i == (attempts / 5) * 3) {
                    String s = context.getString(R.string.connecting);
                    ToastHelper.showToast(context, (new StringBuilder()).append(s).append("...").toString(), Toast.LENGTH_LONG);
                }
                Thread.sleep(250L);
            }

            // A Roster that arrives after the last check is still returned; otherwise the result
            // is null.
            result = response;
        } catch (InterruptedException interruptedexception) {
            // An interrupt ends the wait early with a null result and is counted in
            // CallStatsCounters.
            CallStatsCounters.interruptions++;
        }
        return result;
    }
}
