/*
 * Enum singleton whose tracking methods all end in sendEvent, which writes the event name and its
 * JSON properties as one info log line tagged UsageTracker. initialize only stores a
 * FirebaseAnalytics instance, and events are logged whether or not it has run.
 */
package app.analytics;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage analytics: each event is written to the log; nothing reads them back.
 */
public enum UsageTracker {
	INSTANCE;

	/** Firebase Analytics, set by initialize. */
	public volatile FirebaseAnalytics analytics;

	public final Metrics metrics = new Metrics();

	public final class Metrics {
		public void record(JSONObject data) {
			sendEvent("Metrics", data);
		}
	}

	public void initialize(Context context) {
		analytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * A null properties object prints as the text null.
	 */
	public void sendEvent(String name, JSONObject properties) {
		Log.i("UsageTracker", name + " " + properties);
	}

	public void trackEvent(String name, JSONObject properties) {
		sendEvent(name, properties);
	}

	public void trackDailyUsage() {
		sendEvent("DailyUsage", null);
	}

	public void trackFbVerifyError(String error) {
		sendEvent("FbVerifyError", details("Error", error, null, null, null, null));
	}

	public void trackNumMismatch(String iso, String formatted, String number) {
		sendEvent("NumMismatch", details("Iso", iso, "Formatted", formatted, "Number", number));
	}

	public void trackBadSimNumber(String countryCode, String number) {
		sendEvent("BadSimNumber", details("CountryCode", countryCode, "Number", number, null, null));
	}

	/**
	 * A null key after the first leaves its pair out, and with org.json a null value removes its
	 * key, so trackFbVerifyError(null) logs {}. A JSONException keeps the pairs already put.
	 */
	private static JSONObject details(String k1, String v1, String k2, String v2, String k3, String v3) {
		JSONObject details = new JSONObject();
		try {
			details.put(k1, v1);
			if (k2 != null) {
				details.put(k2, v2);
			}
			if (k3 != null) {
				details.put(k3, v3);
			}
		} catch (JSONException e) {
		}
		return details;
	}
}
