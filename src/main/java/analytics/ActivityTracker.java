/*
 * Static event hooks: each sends one fixed name with no properties to
 * UsageTracker.INSTANCE.sendEvent, which only logs it. activityStarted and activityStopped log the
 * same names that ScreenTracker and EventTracker use.
 */
package analytics;

import app.analytics.UsageTracker;

/**
 * Settings and chat-list screen events, recorded through UsageTracker.
 */
public final class ActivityTracker {
	private static void record(String event) {
		UsageTracker.INSTANCE.sendEvent(event, null);
	}

	public static void activityStarted() { record("activityStarted"); }
	public static void activityStopped() { record("activityStopped"); }
	public static void preferencesResumed() { record("preferencesResumed"); }
	public static void statusChanged() { record("statusChanged"); }
	public static void startTracking() { record("startTracking"); }
	public static void stopTracking() { record("stopTracking"); }
	public static void resumeTracking() { record("resumeTracking"); }
}
