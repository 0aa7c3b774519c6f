/*
 * Turns a caller's country code and number into canonical forms with libphonenumber. Both public
 * methods first call validateCaller, which throws InvalidCallerException for a code that is not
 * two characters or a number failing GlobalizedNumber.isValidForRegion. Special country codes skip
 * the library. canonicalizeCaller returns a GlobalizedNumber keyed by the region the library finds
 * for the number. canonicalizeCallerString returns the international display string, or null for
 * special codes. A parse failure after validation is rethrown as IllegalArgumentException.
 */
package mobi.normerio.lib.phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

@SuppressWarnings("javadoc")
public final class NumberCanonicalizer
{
	@SuppressWarnings("serial")
	public static final class InvalidCallerException
	extends
	Exception
	{
		public InvalidCallerException (final String errorMsg)
		{
			super (errorMsg);
		}
	}


	public static GlobalizedNumber canonicalizeCaller(final String countryCode,
            final String number)
            throws InvalidCallerException
    {
		validateCaller (countryCode, number);
		String cc = countryCode.toLowerCase();
		GlobalizedNumber result;

		if (GlobalizedNumber.isSpecialCountry(cc)) {
			// Special codes keep the number exactly as given, under the lower-cased code.
			result = new GlobalizedNumber(cc, number);
		} else {
			PhoneNumberUtil utils = PhoneNumberUtil.getInstance();
			try {
				Phonenumber.PhoneNumber phone = utils.parse(number, cc.toUpperCase());
				// The region comes from the number rather than the caller's code, so cc "us" with
				// a "+44" number yields "gb". The national number drops the country code. A
				// non-geographic number gets region "001", which has three characters, so the
				// constructor throws IllegalArgumentException.
				result = new GlobalizedNumber(
						PhoneNumberUtil.getInstance().getRegionCodeForNumber(phone).toLowerCase(),
						String.valueOf(phone.getNationalNumber()));
			} catch (final NumberParseException e_) {
				throw new IllegalArgumentException(
						"canonicalizedCaller is not valid", e_);
			}
		}
		return result;
    }
    
    public static String canonicalizeCallerString(final String countryCode,
            final String number)
            throws InvalidCallerException
    {
		validateCaller (countryCode, number);
        final String cc = countryCode.toLowerCase();

        if (GlobalizedNumber.isSpecialCountry(cc)) {
            return null;
        } else try {
			PhoneNumberUtil utils = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phone = utils.parse(
									number,
									cc.toUpperCase());
            PhoneNumberUtil.PhoneNumberFormat format = PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL; 

            // When the national number is 0 and the raw input is kept and non-empty, the raw input
            // is returned with no further formatting.
            if (phone.getNationalNumber() == 0 && phone.hasRawInput()) {
                String rawInput = phone.getRawInput();
                if (rawInput.length() > 0) {
                    return rawInput;
                }
            }
            StringBuilder formattedNumber = new StringBuilder(20);
            formattedNumber.setLength(0);
            int countryCallingCode = phone.getCountryCode();
            String nationalSignificantNumber = utils.getNationalSignificantNumber(phone);

            if (format == PhoneNumberUtil.PhoneNumberFormat.E164) {
                formattedNumber.append(nationalSignificantNumber);
                formattedNumber.insert(0, countryCallingCode).insert(0, '+');
            } else if (!utils.getSupportedCallingCodes().contains(countryCallingCode)) {
                formattedNumber.append(nationalSignificantNumber);
            } else {
                // The region's formatting pattern, the extension suffix and the country calling
                // code prefix come from the library's metadata.
                utils.format(phone, format, formattedNumber);
            }
            return formattedNumber.toString();
        } catch (final NumberParseException e_) {
            throw new IllegalArgumentException(
                    "canonicalizedCaller is not valid", e_);
        }
    }

	/**
	 * Checks run in this order: the code's length, the special-code exemption (which lets even a
	 * null number pass), the null number, then library validation. isSpecialCountry ignores case.
	 */
	static void validateCaller(String countryCode, String number) throws InvalidCallerException 
	{
		if (countryCode == null || countryCode.length() != 2) {
			throw new InvalidCallerException("Invalid countryCode:" + countryCode);
		}

		if (GlobalizedNumber.isSpecialCountry(countryCode)) {
			return;
		} else if (number == null) {
			throw new InvalidCallerException("Null phone");
		} else if (!GlobalizedNumber.isValidForRegion(countryCode, number)) {
			throw new InvalidCallerException("Failed validation: " + countryCode + "#" + number); 
		}
	}
}
