/*
 * The user's availability mode, stored by constant name under the "status" preference.
 * getCurrentStatus reads it, defaulting to walkie-talkie mode, and reports BUSY_MODE instead when
 * shouldBeBusy says so. The stored value is not changed by this. The auto-reply helpers read two
 * more preferences, all through TiklService.appContext.
 */
package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import mobi.normerio.lib.phone.PrivacyModeCheck;
import mobi.normerio.lib.serverproxy.TiklService;

public enum PhoneStatus {
  WALKIE_TALKIE_MODE, POLITE_MODE, BUSY_MODE;
  private static final String TAG = "TiklStatus";

  public static PhoneStatus getCurrentStatus() {
    // Load the persisted status from shared preferences
    final Context ctx = TiklService.appContext;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    // valueOf throws if the stored string does not exactly match a constant name.
    PhoneStatus status = PhoneStatus.valueOf(prefs.getString("status", WALKIE_TALKIE_MODE.toString()));
    new StringBuilder("Persisted status is ").append(status);

    // Determine whether it should be changed from walkie-talkie mode to busy mode
    if (shouldBeBusy(status)) {
      status = PhoneStatus.BUSY_MODE;
    } else {
      new StringBuilder("Returned status is ").append(status);
    }

    return status;
  }

  public static boolean shouldBeBusy(PhoneStatus status) {
    // Only walkie-talkie and polite modes can be promoted; for BUSY_MODE this returns false. For
    // example, POLITE_MODE with smart detection on (its default) and PrivacyModeCheck active gives
    // true.
    boolean busy = (status == WALKIE_TALKIE_MODE || status == POLITE_MODE);
    final Context ctx = TiklService.appContext;
    if (busy) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
      final boolean smartBusyDetection = prefs.getBoolean("smart_busy_detection", true);
      final boolean detected = PrivacyModeCheck.isActive();
      busy = smartBusyDetection && detected;
    }

    return busy;
  }

  public static boolean isAutoReplyEnabled() {
    final Context ctx = TiklService.appContext;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    return prefs.getBoolean("auto_reply_mode", false);
  }

  public static String getAutoReplyText() {
    final Context ctx = TiklService.appContext;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    // With no stored reply text, the localized i_am_busy string is returned.
    return prefs.getString("auto_reply_text", ctx.getString(R.string.i_am_busy));
  }

}
