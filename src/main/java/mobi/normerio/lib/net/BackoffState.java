/*
 * Mutable retry delay state, starting at 2000 ms and capped at 16000 ms.
 */
package mobi.normerio.lib.net;

/* package */ final class BackoffState {
  final int initialDelay = 2000;
  final double jitterFactor = 0.20;
  int currentDelay = initialDelay;
  final int maxDelay = 8000 * 2;
  int previousDelay;
}
