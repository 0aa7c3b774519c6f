/*
 * Builds the app's settings screen from the preferences XML and refreshes it each time it comes to
 * the front. On every resume it removes the chat and auto-reply entries, fills summaries from the
 * Facebook display name, device info, the connection keep-alive state and the service version, and
 * attaches click handlers that show hints or status toasts. The shared-preference listener is
 * registered in onResume and unregistered in onPause, so status changes are only reported while
 * the screen is in the foreground. Start, stop and resume are reported to ActivityTracker, and
 * onPause also reloads the notification ringtone.
 */
package mobi.normerio.app.ptt.client;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Locale;

import analytics.ActivityTracker;
import app.social.FacebookManager;
import mobi.normerio.lib.audio.NotificationSounds;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.serverproxy.TiklService;

public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override								
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(null);
		addPreferencesFromResource(R.xml.preferences);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		ActivityTracker.activityStarted();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		ActivityTracker.activityStopped();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		PreferenceCategory privacyCat = null;
		Preference autoReplyModePref = null;
		Preference autoReplyTextPref = null;
		
		PreferenceCategory chatPrefs = (PreferenceCategory) findPreference("chat_prefs");
		if(chatPrefs != null){
			// The XML is loaded only in onCreate, so after the first removal findPreference
			// returns null on later resumes; the null check lets onResume run repeatedly.
			getPreferenceScreen().removePreference(chatPrefs);
		}
		
		privacyCat = (PreferenceCategory) findPreference("privacysettings");
		autoReplyModePref = findPreference("auto_reply_mode");
		
		// Both the category and the entry must still be found, so a second resume skips this
		// removal.
		if(privacyCat != null && autoReplyModePref != null) 
			privacyCat.removePreference(autoReplyModePref);
		
		// Disabling autoReplyTextPref on the menu
		autoReplyTextPref = findPreference("auto_reply_text");
		if(privacyCat != null && autoReplyTextPref != null) 
			privacyCat.removePreference(autoReplyTextPref);
		
		// Paired with the unregister in onPause.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		ActivityTracker.preferencesResumed();
		
		final Preference facebookPref = getPreferenceScreen().findPreference("facebookloggedin");
		if(facebookPref != null) {
			facebookPref.setSummary(FacebookManager.getInstance().getDisplayName());
		}
		
		final Preference myownphoneinfo = getPreferenceScreen().findPreference("myphoneinfo");
		if(myownphoneinfo != null) {
			myownphoneinfo.setSummary(DeviceInfo.INSTANCE.getPrimaryInfo() + " " + DeviceInfo.INSTANCE.getSecondaryInfo()) ;
		}
		
		// A fixed en-US locale keeps the "Last Contact" text the same whatever the device language
		// is; the date is SHORT and the time is MEDIUM.
		final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, new Locale("en", "US"));	
		
		final CheckBoxPreference ccmToggle = (CheckBoxPreference) getPreferenceScreen().findPreference("server_status");
		String controlTxt = "";
		if(ccmToggle != null) {			
			// The checkbox shows the static keep-alive flag from ConnectionManager, not a stored
			// preference value.
			ccmToggle.setChecked(ConnectionManager.keepAliveSeen);
			ccmToggle.setSummary("Last Contact: " + formatter.format(ConnectionManager.lastKeepAliveTime));
			
			if(ConnectionManager.keepAliveSeen)
				controlTxt = getString(R.string.service_status_title);
			else
				controlTxt = getString(R.string.web_unreachable);
			
			// The toast text is fixed when the screen resumes, so a click shows the state from
			// that moment even if the connection has changed since.
			final String toastText = controlTxt;
			ccmToggle.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// CheckBoxPreference toggles itself before calling this listener, so resetting
					// it here keeps the box matching the connection state instead of the user's
					// tap.
					ccmToggle.setChecked(ConnectionManager.keepAliveSeen);
					Toast.makeText(Prefs.this, toastText, Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}
		
		setHintDialogListener("volumeboost", R.string.volumeboost_hint);
		setHintDialogListener("volumeptt", R.string.volumeupptt_hint);
		
		getPreferenceScreen().findPreference("tiklsoftversion").setSummary(TiklService.version);
	}	
	
	/**
	 * Does nothing if no checkbox has this key.
	 */
	private void setHintDialogListener(String key, final int hintId)	{
		final CheckBoxPreference toggle = (CheckBoxPreference) getPreferenceScreen().findPreference(key);
		if(toggle == null)	
		{
			return;
		}
		
		toggle.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference){
				// isChecked already holds the new value after the toggle, so the hint appears only
				// when the option is switched on.
				if (toggle.isChecked()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Prefs.this);
					builder.setTitle(R.string.hint);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(hintId);
					// A null listener means OK just dismisses the dialog.
					builder.setPositiveButton(R.string.ok, null);
					builder.show();
				}
				
				return true;
			}
		});
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// The ringtone is reloaded each time the screen is left.
		NotificationSounds.getInstance().loadRingtone();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the "status" key, in any letter case, is reported to ActivityTracker; other keys
		// and null arguments are ignored.
		if (key != null && sharedPreferences != null) {
			if (key.equalsIgnoreCase("status")) {
				String sStatus = sharedPreferences.getString("status", "unknown");
				ActivityTracker.statusChanged();
			}
		}
		
	}
}
