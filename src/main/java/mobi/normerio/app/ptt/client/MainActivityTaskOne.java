package mobi.normerio.app.ptt.client;

/**
 * Runnable wrapper so showInSession can be passed to a thread or handler.
 */
public final class MainActivityTaskOne implements Runnable {
  final MainActivity activity;

  public MainActivityTaskOne(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.showInSession();
  }
}
