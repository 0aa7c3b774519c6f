/*
 * Static event hooks that pass one fixed name and null properties to
 * UsageTracker.INSTANCE.sendEvent; no state is kept, and each call yields one log line.
 */
package analytics;

import app.analytics.UsageTracker;

/**
 * Intro and Facebook-contacts screen events, recorded through UsageTracker.
 */
public final class ScreenTracker {
	private static void record(String event) {
		UsageTracker.INSTANCE.sendEvent(event, null);
	}

	public static void introShown() { record("introShown"); }
	public static void activityStarted() { record("activityStarted"); }
	public static void activityStopped() { record("activityStopped"); }
	public static void facebookContactsShown() { record("facebookContactsShown"); }
}
