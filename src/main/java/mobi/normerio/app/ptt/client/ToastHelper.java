/*
 * Shows toasts pinned to the top of the screen by posting to the UI thread of the activity given
 * to setActivity; until one is set, showToast does nothing. The toast is built from the passed
 * context, not from that activity.
 */
package mobi.normerio.app.ptt.client;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastHelper {

  private static String TAG = "TiklToast";
  private static Activity activity = null;

  public static void showToast(final Context context, final CharSequence text, final int duration) {
    if (activity != null) {
      new StringBuilder("show toast:").append(text).append(" for ").append(duration);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast toast = Toast.makeText(context, text, duration);
          // Zero offsets put the toast flush against the top edge.
          toast.setGravity(Gravity.TOP, 0, 0);
          toast.show();
        }
      });
    }
  }

  /**
   * Static reference; each call replaces the activity that later toasts post to.
   */
  static void setActivity(Activity hostActivity) {
    activity = hostActivity;
  }
}
