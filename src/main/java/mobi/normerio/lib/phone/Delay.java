/*
 * Sleep and interrupt-flag helpers for the current thread.
 */
package mobi.normerio.lib.phone;

public final class Delay {
	/** Sleeps the given time; an interrupt ends the sleep early. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The flag is set again, so later sleeps on this thread return at once until reset
			// clears it.
			Thread.currentThread().interrupt();
		}
	}

	/** Clears a pending interrupt, so the next sleep runs its full time. */
	public static void reset() {
		Thread.interrupted();
	}
}
