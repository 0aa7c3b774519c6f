package mobi.normerio.app.ptt.client;

/**
 * Runnable wrapper so showIdle can be passed to a thread or handler.
 */
public final class MainActivityTaskTwo implements Runnable {
  final MainActivity activity;

  public MainActivityTaskTwo(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.showIdle();
  }
}
