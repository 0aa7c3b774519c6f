/*
 * Helpers for ConnectionManager.connect: a holder for the discovered host and port, one shared
 * backoff state with its reset and advance steps, the discovery URL, and a wait on the intro
 * preference.
 */
package mobi.normerio.lib.net;

import android.content.Context;
import android.preference.PreferenceManager;

import mobi.normerio.lib.phone.Delay;
import mobi.normerio.lib.serverproxy.TiklService;

public final class ServerDiscovery {
  // Discovery result state
  String host;
  int port;

  public ServerDiscovery() {
  }

  /**
   * Static and shared, so every caller advances and resets the same delay.
   */
  final static BackoffState defaultBackoff = new BackoffState();

  public static void resetBackoff() {
    defaultBackoff.currentDelay = defaultBackoff.initialDelay;
  }

  static String buildDiscoveryUrl() {
    StringBuilder url = new StringBuilder(256);
    url.append(System.getProperty("discovery.url", "http://discovery.example/api/v1.0")).append("?");
    url.append("clientVersion=").append(TiklService.version);
    return url.toString();
  }

  /**
   * Polls "showintro" about every 6 s (1 s, then 5 s) until it reads false; exceptions are
   * swallowed and polling continues.
   */
  static void waitForIntroDismissed(Context context) {
    while (true) {
      try {
        Thread.sleep(1000);
        if (!PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("showintro", true)) {
          return;
        }
        // Intro is still being shown
        Thread.sleep(5000);
      } catch (Exception e) {
        // Keep waiting
      }
    }
  }

  /**
   * Sleeps the current delay plus up to 20% jitter either way, then stores double that delay,
   * capped at 16000 ms. Example: 8000 sleeps 6400 to 9600 ms and leaves 16000.
   */
  static void advanceBackoff(BackoffState backoffState) {
    int currentDelay = backoffState.currentDelay;
    backoffState.previousDelay = backoffState.currentDelay;
    backoffState.currentDelay *= 2;
    backoffState.currentDelay = Math.min(backoffState.currentDelay,
        backoffState.maxDelay);
    int jitter = (int) ((Math.random() * 2 - 1) * backoffState.jitterFactor * currentDelay);
    int delay = currentDelay + jitter;
    Delay.sleep(delay);
    Delay.reset();
  }
}
