/*
 * Counts network connections. Each connectivity broadcast that finds an active, connected network
 * increments the shared static epoch, so a change in epoch means at least one such broadcast
 * arrived in between.
 */
package mobi.normerio.lib.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {
  
  /**
   * Volatile so that threads reading it see the latest count; it starts at 0.
   */
  static public volatile int epoch = 0;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Any exception while querying the connectivity service is swallowed, and epoch stays
    // unchanged.
    try
    {
    String action = intent.getAction();
    new StringBuilder("Connectivty Changed Action:= ").append(action);
    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
    
    if (conMgr != null) {
      NetworkInfo info = conMgr.getActiveNetworkInfo();
      if (info != null) {
        Boolean connected = info.isConnected();
        if(connected) {
          String subType = info.getSubtypeName();
          new StringBuilder("Network Change ").append(subType).append(" is Active and connected = ").append(connected);
          epoch++;
        }
      }
    }
    } catch (Exception e) { new StringBuilder("Excpetion while parsing Conenctivy Manager").append(e.getMessage()); }
  }
}
