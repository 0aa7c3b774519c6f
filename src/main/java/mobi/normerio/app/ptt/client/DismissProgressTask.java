package mobi.normerio.app.ptt.client;

import android.app.ProgressDialog;

/**
 * Dismisses the exact dialog it was given, even if the manager now tracks a newer one. Errors from
 * dismiss are caught.
 */
final class DismissProgressTask implements Runnable {
  final ProgressDialogManager manager;
  final int timeoutMillis;
  final ProgressDialog d;

  DismissProgressTask(final ProgressDialogManager manager, final int timeoutMillis, final ProgressDialog d) {
    this.manager = manager;
    this.timeoutMillis = timeoutMillis;
    this.d = d;
  }

  @Override
  public void run() {
    new StringBuilder("Timer canceling progress dialog after ").append(timeoutMillis);
    try {
      if (d != null)
        d.dismiss();
    } catch (Exception e) {
      new StringBuilder("Exception while canceling progress by timer").append(e.getMessage());
    }
  }
}
