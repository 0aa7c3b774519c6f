/*
 * Static hooks for screen lifecycle, sending, calls, clicks and media playback: each method passes
 * one fixed event name and null properties to UsageTracker.INSTANCE.sendEvent, so every call
 * becomes one log line. No state is kept, so the methods can be called in any order.
 */
package app.analytics;

/**
 * Screen and action events, recorded through UsageTracker.
 */
public final class EventTracker {
	/**
	 * Properties are always null here, so the logged line always ends in the text null.
	 */
	private static void record(String event) {
		UsageTracker.INSTANCE.sendEvent(event, null);
	}

	public static void activityStarted() { record("activityStarted"); }
	public static void activityStopped() { record("activityStopped"); }
	public static void activityResumed() { record("activityResumed"); }
	/**
	 * The on-prefixed methods log names distinct from activityStarted, activityStopped and
	 * activityResumed, so the two sets stay separable in the log.
	 */
	public static void onActivityStarted() { record("onActivityStarted"); }
	public static void onActivityStopped() { record("onActivityStopped"); }
	public static void onActivityResumed() { record("onActivityResumed"); }
	public static void messageSent() { record("messageSent"); }
	public static void voiceSentShort() { record("voiceSentShort"); }
	public static void voiceSentLong() { record("voiceSentLong"); }
	public static void imageSentShort() { record("imageSentShort"); }
	public static void imageSentLong() { record("imageSentLong"); }
	public static void fileTooLarge() { record("fileTooLarge"); }
	/**
	 * From here the log prefix of the method name is dropped: logSpeakerphoneCall records
	 * speakerphoneCall.
	 */
	public static void logSpeakerphoneCall() { record("speakerphoneCall"); }
	public static void logEarpieceCall() { record("earpieceCall"); }
	public static void logMenuItemSelected() { record("menuItemSelected"); }
	public static void logChatClicked() { record("chatClicked"); }
	public static void logShareClicked() { record("shareClicked"); }
	public static void logTwitterClicked() { record("twitterClicked"); }
	public static void logTosClicked() { record("tosClicked"); }
	public static void logSettingsClicked() { record("settingsClicked"); }
	public static void logHelpClicked() { record("helpClicked"); }
	public static void logSpeexPlayed() { record("speexPlayed"); }
	public static void logAudioPlayed() { record("audioPlayed"); }
	public static void logImageViewed() { record("imageViewed"); }
	public static void logVideoViewed() { record("videoViewed"); }
	public static void sendInvite() { record("sendInvite"); }
}
