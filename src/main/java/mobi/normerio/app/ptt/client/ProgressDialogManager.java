/*
 * Singleton that keeps one current progress dialog on the activity given to setActivity.
 * showProgress dismisses the current dialog and posts showDialog to the UI thread. showDialog
 * dismisses again and creates the new dialog, pinned to the top of the screen while a CallSession
 * is active. It then schedules a DismissProgressTask to dismiss that dialog after the timeout.
 */
package mobi.normerio.app.ptt.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.Gravity;

import session.CallSession;

public enum ProgressDialogManager {
  INSTANCE;
  /**
   * 15000 ms, used both as the post delay and as the value the timeout task logs.
   */
  private final int timeoutMillis = 15*1000;
  String tag = "TiklProgress";
  private Activity activity = null;
  private ProgressDialog dialog=null;

  public synchronized void dismissProgress() {
    if (dialog!=null) {
      try {
        dialog.dismiss();
        // The reference is cleared only when dismiss succeeds; after an exception it stays until
        // showDialog replaces it.
        dialog=null;
      } catch(Exception e) {
        new StringBuilder().append("Exception while cancelling old dialog").append(e.getMessage());
      }
    }
  }

  private synchronized void scheduleDismiss(ProgressDialog dialog) {
    // new Handler() binds to the calling thread's looper; showDialog runs on the UI thread, so the
    // timeout fires there too.
    new Handler().postDelayed(new DismissProgressTask(this, timeoutMillis, dialog), timeoutMillis);
  }

  public synchronized void showProgress(final CharSequence title, final CharSequence message) {
    if (activity != null) {
      // The later dismiss inside showDialog also covers a dialog created by an earlier posted
      // runnable that ran after this check.
      dismissProgress();
      new StringBuilder("Show progress dialog:").append(title).append(" and message: ").append(message);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showDialog(title, message);
        }
      });

    }
  }

  public synchronized void setActivity(Activity activity) {
    this.activity = activity;
  }

  private synchronized void showDialog(CharSequence title, CharSequence message) {
    if (activity != null) {
      dismissProgress();
      dialog = ProgressDialog.show(activity, title, message);
      if (CallSession.INSTANCE.isActive())
      {
        dialog.getWindow().setGravity(Gravity.TOP);
      }
      scheduleDismiss(dialog);
    }
  }
}
