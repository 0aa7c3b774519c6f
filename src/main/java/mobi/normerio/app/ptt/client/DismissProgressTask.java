/*
 * A Runnable that ProgressDialogManager posts with a delay; it dismisses the exact dialog captured
 * when it was scheduled, even if a newer dialog has been shown since.
 */
package mobi.normerio.app.ptt.client;

import android.app.ProgressDialog;

final class DismissProgressTask implements Runnable {
  final ProgressDialogManager manager;
  final int timeoutMillis;
  final ProgressDialog dialog;

  DismissProgressTask(final ProgressDialogManager manager, final int timeoutMillis, final ProgressDialog dialog) {
    this.manager = manager;
    this.timeoutMillis = timeoutMillis;
    this.dialog = dialog;
  }

  @Override
  public void run() {
    new StringBuilder("Timer canceling progress dialog after ").append(timeoutMillis);
    // Any exception from dismiss is caught so it does not escape the posted callback.
    try {
      if (dialog != null)
        dialog.dismiss();
    } catch (Exception e) {
      new StringBuilder("Exception while canceling progress by timer").append(e.getMessage());
    }
  }
}
