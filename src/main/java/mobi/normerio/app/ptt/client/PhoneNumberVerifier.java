/*
 * Verifies the user's phone number through Account Kit and completes the intro once it succeeds.
 * The Start runnable waits for an Account Kit login, fetches the account, fills the verifier
 * fields and re-enables the accept button. When a country and a number are available from the
 * activity's accountKitParams, it stores them, marks the intro as done, relaunches the main screen
 * and closes the intro. normalizeNumber turns a full number into a lower-case region code.
 */
package mobi.normerio.app.ptt.client;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.analytics.UsageTracker;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.PhoneNumber;

import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.TiklService;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneNumberVerifier {

	/**
	 * Cleared by both account callbacks once the fetch finishes, whether it succeeds or fails.
	 */
	static boolean verifying = false;

	String fullNumber;
	String countryCode;
	String localNumber;
	String isoCountry;
	String accountId;
	String accessToken;
	String phoneNumber;

    private int requestCode = 39555;

	/**
	 * An empty default region means the input must be in international + form to parse. For
	 * example, a number starting with +44 gives region GB, returned as "gb". The method returns
	 * null when the number cannot be parsed or when GlobalizedNumber rejects the region.
	 */
	static String normalizeNumber(String thisInput) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		try {
			Phonenumber.PhoneNumber numba = phoneUtil.parse(thisInput, "");

			String toLookFor = PhoneNumberUtil.getInstance().getRegionCodeForNumber(numba);
			toLookFor = toLookFor.toLowerCase();
			if (GlobalizedNumber.isValidCountryCode(toLookFor)) {
				return toLookFor;
			}
		} catch (NumberParseException e) {
			System.err.println("NumberParseException was thrown: "
					+ e.toString());
		}
		return null;
	}

	public static boolean isAccountKitLoggedIn(){
		if(AccountKit.getCurrentAccessToken() != null){
			return true;
		}else{
			return false;
		}
	}

	static final class Start implements Runnable {
		final PhoneNumberVerifier verifier;
		final IntroActivity activity;

		Start(PhoneNumberVerifier verifier,
				IntroActivity activity) {
			this.verifier = verifier;
			this.activity = activity;
		}

		/**
		 * Sleep failures are swallowed, so an interrupt does not end the wait; the loop continues
		 * until a login exists.
		 */
		public final void run() {
			// Wait until Account Kit has a logged-in session
			while (!PhoneNumberVerifier.isAccountKitLoggedIn()) {
				try {
					Thread.sleep(1000L);
				} catch (Exception exception) {
				}
			}
			AccountKit.getCurrentAccount(new AccountKitCallback() {

				public final void onSuccess(Object obj) {
					// The watch is over: a later accept click starts a new one.
					PhoneNumberVerifier.verifying = false;
					Account account = (Account) obj;
					PhoneNumber phonenumber = account.phoneNumber;
					verifier.fullNumber = phonenumber.toString();
					verifier.countryCode = phonenumber.countryCode;
					verifier.localNumber = phonenumber.phoneNumber;
					verifier.isoCountry = PhoneNumberVerifier.normalizeNumber(verifier.fullNumber);
					activity.acceptButton.setEnabled(true);

					// The country and number checked here are read from activity.accountKitParams,
					// not from the fields just set on verifier.
					String iso = activity.accountKitParams.isoCountry;
					String number = activity.accountKitParams.localNumber;
					// A missing country or number is only reported, and the intro stays open.
					if (iso == null) {
						UsageTracker.INSTANCE
								.trackFbVerifyError("VerifiedNullCountry");
					} else if (number == null) {
						UsageTracker.INSTANCE
								.trackFbVerifyError("VerifiedNullNumber");
					} else {
						String formatted = IntroActivity.formatPhoneNumber(iso, number);
						if (formatted == null) {
							UsageTracker.INSTANCE
									.trackNumMismatch(iso, "Null", number);
						} else if (!number.equalsIgnoreCase(formatted)) {
							UsageTracker.INSTANCE
									.trackNumMismatch(iso, formatted, number);
						}
						// The preferences are read through TiklService.application, so the service
						// is initialized first if needed.
						if (TiklService.application == null) {
							TiklService.init(activity.getApplication());
						}
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
								TiklService.application).edit();
						editor.putBoolean("showintro", false);
						editor.putBoolean("showabovekeyguard", false);
						// commit writes synchronously, so the intro flags are stored before the
						// main screen is relaunched.
						editor.commit();
						RegionPickerActivity.saveRegion(iso, activity);
						DeviceInfo.setPhoneNumber(number);
						JSONObject jsonobject = new JSONObject();
						try {
							jsonobject.put("VerifyType", "FBAccountKit");
						} catch (JSONException jsonexception) {
						}
						UsageTracker.INSTANCE.sendEvent("FbPhoneVerified",
								jsonobject);
						MainActivity.relaunch();
						ConnectionManager.getInstance().disconnect();
						activity.finish();
					}
				}

				// Errors are only reported. The login wait has already ended; a later accept click
				// starts a new one.
				public final void onError(AccountKitError error) {
					PhoneNumberVerifier.verifying = false;
					UsageTracker.INSTANCE
							.trackFbVerifyError(error.toString());
				}
			});
		}

	}
}
