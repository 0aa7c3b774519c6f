/*
 * A singleton that reads and writes the own number and region in the default SharedPreferences,
 * through a context that init must set first. It also reports device identifiers from Android
 * settings and Build.
 */
package mobi.normerio.lib.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * This device's identity: the verified own number and the region it was verified in (pref
 * "region_code", written by RegionPickerActivity.saveRegion), both kept in the default preferences.
 */
public enum DeviceInfo {
	INSTANCE;

	private Context context;

	public void init(Context context) {
		// Only the application context is kept, so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Stores the verified national number. */
	public static void setPhoneNumber(String number) {
		// Static, but writes through INSTANCE; commit saves synchronously before returning.
		INSTANCE.prefs().edit().putString("phone_number", number).commit();
	}

	/** The verified national number, "" before verification. */
	public String getPhoneNumber() {
		return prefs().getString("phone_number", "");
	}

	/** Lower-case two-letter region, "" before verification. */
	public String getCountryCode() {
		return prefs().getString("region_code", "");
	}

	/** Throws IllegalArgumentException while no region is known. */
	public GlobalizedNumber getLocalNumber() {
		return new GlobalizedNumber(getCountryCode(), getPhoneNumber());
	}

	public String getPrimaryInfo() {
		return getPhoneNumber();
	}

	public String getSecondaryInfo() {
		// For example, "de" becomes "DE".
		return getCountryCode().toUpperCase();
	}

	public String getDeviceId() {
		// Read from secure settings on each call, through the context set by init.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String describe() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
