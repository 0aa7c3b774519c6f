package mobi.normerio.lib.phone;

import java.util.regex.Matcher;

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

		// Special codes keep the number exactly as given, with the code lower-cased.
		if (GlobalizedNumber.isSpecialCountry(cc)) {
			result = new GlobalizedNumber(cc, number);
		} else {
			bw.g_2 utils = bw.g_2.a();
			try {
				bw.i_2.a_2 phone = utils.a(number, cc.toUpperCase());
				// The country code stored comes from phone, not from the countryCode argument, so
				// it may differ.
				result = new GlobalizedNumber(
						bw.g_2.a().b(phone).toLowerCase(),
						String.valueOf(phone.c));
			} catch (final bw.f_2 e_) {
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

        // Special codes return null rather than a string.
        if (GlobalizedNumber.isSpecialCountry(cc)) {
            return null;
        } else try {
			bw.g_2 utils = bw.g_2.a();
            bw.i_2.a_2 phone = utils.a(
									number,
									cc.toUpperCase());
            int pint = bw.g_2.a_2.b; 

            // When phone.c is 0, phone.j is set and phone.k is non-empty, phone.k is returned with
            // no further formatting.
            if (phone.c == 0 && phone.j) {
                String e164Number = phone.k;
                if (e164Number.length() > 0) {
                    return e164Number;
                }
            }
            StringBuilder formattedNumber = new StringBuilder(20);
            formattedNumber.setLength(0);
            int countryCallingCode = phone.a;
            String nationalSignificantNumber = bw.g_2.a(phone);

            if (pint == bw.g_2.a_2.a) {
                formattedNumber.append(nationalSignificantNumber);
                bw.g_2.a(countryCallingCode, bw.g_2.a_2.a,
                        formattedNumber);
            } else if (!utils.i.containsKey(countryCallingCode)) {
                formattedNumber.append(nationalSignificantNumber);
            } else {
                bw.h_2.b_2 metadata =
                   utils.a(countryCallingCode,
                                utils.a(countryCallingCode));
                bw.h_2.a_2 formattingPattern =
                    utils.a(metadata.t.size() == 0 ||
					pint == bw.g_2.a_2.c
                                               ? metadata.s
                                               : metadata.t,
                                                     nationalSignificantNumber);
                if (formattingPattern != null) {
                    String numberFormatRule = formattingPattern.b;
                    Matcher m =
                        utils.j.a(formattingPattern.a).matcher(nationalSignificantNumber);
                    String rfc3966Format = formattingPattern.d;
                    
                    if ((pint == bw.g_2.a_2.c) && (rfc3966Format != null) &&
                    		(rfc3966Format.length() > 0))
                    {
                    	nationalSignificantNumber = m.replaceAll(
                    			bw.g_2.g.matcher(numberFormatRule).replaceFirst(rfc3966Format));
                    }
                    else
                    {
                    	nationalSignificantNumber =
                            m.replaceAll(numberFormatRule);
                    }
                    
                    if (pint == bw.g_2.a_2.d) {
                        m = bw.g_2.b.matcher(nationalSignificantNumber);
                        if (m.lookingAt()) {
                            nationalSignificantNumber = m.replaceFirst("");
                        }
                        m.reset(nationalSignificantNumber);
                        nationalSignificantNumber = m.replaceAll("-");
                    }
                }
                formattedNumber.append(nationalSignificantNumber);

                // Extension suffix: ";ext=" when pint is bw.g_2.a_2.d, else metadata.o when
                // metadata.n is set, else " ext. ".
                if (phone.d && (phone.e.length() > 0)) {
                    if (pint == bw.g_2.a_2.d) {
                       formattedNumber.append(";ext=").append(phone.e);
                    } else if (metadata.n) {
                       formattedNumber.append(
                           metadata.o).append(phone.e);
                    } else {
                        formattedNumber.append(" ext. ").append(phone.e);
                    }
                }
                bw.g_2.a(
                   countryCallingCode, pint, formattedNumber);
            }
            return formattedNumber.toString();
        } catch (final bw.f_2 e_) {
            throw new IllegalArgumentException(
                    "canonicalizedCaller is not valid", e_);
        }
    }

	static void validateCaller(String countryCode, String number) throws InvalidCallerException 
	{
		// The length check runs first, so even special codes must have two characters. Special
		// codes then pass with a null number. An IllegalArgumentException from isValidForRegion
		// propagates unchanged.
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
