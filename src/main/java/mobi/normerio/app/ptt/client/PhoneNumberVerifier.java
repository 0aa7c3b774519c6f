package mobi.normerio.app.ptt.client;

import com.facebook.accountkit.AccountKit;

import mobi.normerio.lib.phone.GlobalizedNumber;

import numbers.NumberParseError;
import numbers.NumberParser;
import numbers.NumberTypes;

public final class PhoneNumberVerifier {

	static boolean verifying = false;

	String fullNumber;
	String countryCode;
	String localNumber;
	String isoCountry;

    private int requestCode = 39555;

	/**
	 * Returns the lowercase region code found for the number when GlobalizedNumber accepts it,
	 * otherwise null. Parse errors are printed to stderr and also yield null. Despite the name, no
	 * number is returned.
	 */
	static String normalizeNumber(String thisInput) {
		NumberParser phoneUtil = NumberParser.getInstance();

		try {
			NumberTypes.ParsedNumber numba = phoneUtil.parse(thisInput, "");

			String toLookFor = NumberParser.getInstance().regionCodeFor(numba);
			toLookFor = toLookFor.toLowerCase();
			if (GlobalizedNumber.isValidRegion(toLookFor)) {
				return toLookFor;
			}
		} catch (NumberParseError e) {
			System.err.println("NumberParseException was thrown: "
					+ e.toString());
		}
		return null;
	}

	public static boolean isAccountKitLoggedIn(){
		if(AccountKit.d() != null){
			return true;
		}else{
			return false;
		}
	}
}
