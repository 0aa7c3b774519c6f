/*
 * Hands a call to showIdle on the given activity to whichever thread or handler runs it.
 */
package mobi.normerio.app.ptt.client;

/**
 * Runnable wrapper so showIdle can be passed to a thread or handler.
 */
public final class ShowIdleTask implements Runnable {
  final MainActivity activity;

  public ShowIdleTask(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.showIdle();
  }
}
