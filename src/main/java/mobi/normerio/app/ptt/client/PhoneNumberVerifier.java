package mobi.normerio.app.ptt.client;

import com.facebook.accountkit.AccountKit;

import mobi.normerio.lib.phone.GlobalizedNumber;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public final class PhoneNumberVerifier {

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
	 * Returns the lowercase region code found for the number when GlobalizedNumber accepts it,
	 * otherwise null. Parse errors are printed to stderr and also yield null. Despite the name, no
	 * number is returned.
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
}
