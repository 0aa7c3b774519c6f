/*
 * Reads and clears boolean flags in the default shared preferences. A missing key reads as true
 * and clearing stores false with a synchronous commit, so each flag stays true until it is first
 * cleared.
 */
package mobi.normerio.app.ptt.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsHelper {

  public static boolean getBooleanPref(Context context, String key) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(key, true);
  }

  public static void clearBooleanPref(Context context, String key) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, false);
    editor.commit();
  }
}
