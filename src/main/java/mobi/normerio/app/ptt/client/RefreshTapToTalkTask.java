/*
 * Hands a call to refreshTapToTalk on the given activity to whichever thread or handler runs it.
 */
package mobi.normerio.app.ptt.client;

/**
 * Runnable wrapper so refreshTapToTalk can be passed to a thread or handler.
 */
public final class RefreshTapToTalkTask implements Runnable {
  final MainActivity activity;

  public RefreshTapToTalkTask(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.refreshTapToTalk();
  }
}
