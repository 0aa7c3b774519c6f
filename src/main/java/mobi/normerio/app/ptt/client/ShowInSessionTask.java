/*
 * Hands a call to showInSession on the given activity to whichever thread or handler runs it.
 */
package mobi.normerio.app.ptt.client;

/**
 * Runnable wrapper so showInSession can be passed to a thread or handler.
 */
public final class ShowInSessionTask implements Runnable {
  final MainActivity activity;

  public ShowInSessionTask(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.showInSession();
  }
}
