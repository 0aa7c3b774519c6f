/*
 * Holds a phone number as a two-letter country code plus a number string, written as "cc#number".
 * normalize rewrites both fields in place into one national form per country. It lower-cases the
 * code, maps "ca" to "us", strips non-digits, and removes or adds prefixes, throwing
 * IllegalArgumentException for lengths it does not accept. formatOrEmpty, createValid and
 * normalizeWith build on normalize. isValidNumber checks per-country lengths without changing
 * anything, and isValidForRegion defers to libphonenumber metadata. equals and hashCode use both
 * fields, so numbers from different sources match only after both are normalized.
 */
package mobi.normerio.lib.phone;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class GlobalizedNumber implements Serializable, Comparable {
	
	/**
	 * When false, normalize stops after lower-casing the code, and isValidNumber uses
	 * NumberCanonicalizer.validateCaller instead of the length rules. The field is volatile so a
	 * change made on one thread is seen by the others.
	 */
	public static volatile boolean validateNumbers = true; // Set this to false
															// to disable
															// local
															// validation

	public Object clone() {
		// Builds a new instance from the two current fields and does not call super.clone.
		return new GlobalizedNumber(countryCode_, phoneNumber_);
	}
	
	/**
	 * Compares the country code first and then the number, both ignoring case, whereas equals is
	 * case-sensitive. An argument of another type throws ClassCastException.
	 */
	public int compareTo(Object b) {
		GlobalizedNumber other = (GlobalizedNumber) b;
		int cmp = countryCode_.compareToIgnoreCase(other.countryCode_);
		if (cmp == 0) {
			cmp = phoneNumber_.compareToIgnoreCase(other.phoneNumber_);
		}	
		
		return cmp;
	}


	private static final long serialVersionUID = 1;

	private GlobalizedNumber() {
	}

	/**
	 * 
	 * Constructs a globalized number. The two letter country code must be
	 * supplied.
	 * 
	 */
	public GlobalizedNumber(String countryCode, String phoneNumber) {
		// Only the country code's length is checked here. The number may be anything, including
		// null, until normalize runs.
		if (countryCode == null || countryCode.length() != 2) {
			throw new IllegalArgumentException("Invalid countryCode:"
					+ countryCode);
		}

		countryCode_ = countryCode;
		phoneNumber_ = phoneNumber;
	}

	/**
	 * For example, ("US", "+1 (555) 123-4567") is lower-cased to "us", stripped to "15551234567",
	 * and loses its leading 1 as an 11-digit number, giving "us#5551234567". Any
	 * IllegalArgumentException from the constructor or from normalize yields "".
	 */
	public static String formatOrEmpty(String countryCode, String phoneNumber) {
		try {
			GlobalizedNumber n = new GlobalizedNumber(countryCode, phoneNumber);
			n = n.normalize();
			return n.toString();
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * Same path as formatOrEmpty, but returns the object and lets IllegalArgumentException
	 * propagate.
	 */
	public static GlobalizedNumber createValid(String countryCode,
			String phoneNumber) {
		GlobalizedNumber n = new GlobalizedNumber(countryCode, phoneNumber);
		n = n.normalize();
		return n;
	}

	public String toString() {
		return countryCode_ + "#" + phoneNumber_;
	}

	public boolean equals(Object o) {
		if (o instanceof GlobalizedNumber) {
			GlobalizedNumber other = (GlobalizedNumber) o;
			return countryCode_.equals(other.countryCode_)
					&& phoneNumber_.equals(other.phoneNumber_);
		}
		return false;
	}

	/**
	 * A sum of the two field hashes, consistent with equals.
	 */
	public int hashCode() {
		return countryCode_.hashCode() + phoneNumber_.hashCode();
	}

	/**
	 * Expects the toString form, for example "us#5551234567", which gives cc "us" and number
	 * "5551234567". Input shorter than three characters throws StringIndexOutOfBoundsException,
	 * and the result is not normalized.
	 */
	public static GlobalizedNumber parse(String in) {
		if (in.charAt(2) != '#')
			throw new IllegalArgumentException("Invalid GlobalizedNumber:" + in);
		String cc = in.substring(0, 2);
		String pn = in.substring(3);
		return new GlobalizedNumber(cc, pn);
	}

	/**
	 * Normalizes a number from the phone with respect to another
	 * GlobalizedNumber, taking missing leading digits from the normalizer.
	 * 
	 */
	public static GlobalizedNumber normalizeWith(String numberFromPhone,
			GlobalizedNumber normalizer) {
		// Example: normalizer us#5551234567 with "123-4567" normalizes to "1234567", since seven
		// digits are accepted for us. The difference in length is 3, so "555" is prepended, giving
		// "5551234567". A number longer than the normalizer's throws. For "fb", and for "kr" with
		// 10 or more digits, the normalized number is returned without padding.
		GlobalizedNumber thisNumber = new GlobalizedNumber(
				normalizer.countryCode_, numberFromPhone).normalize();
		if (normalizer.countryCode_.equals("fb")
				|| (normalizer.countryCode_.equalsIgnoreCase("kr") && thisNumber.phoneNumber_
						.length() >= 10)) {
			return thisNumber;
		}
		int lengthDiff = normalizer.phoneNumber_.length()
				- thisNumber.phoneNumber_.length();
		if (lengthDiff > 0)
			thisNumber.phoneNumber_ = normalizer.phoneNumber_.substring(0,
					lengthDiff) + thisNumber.phoneNumber_;
		if (lengthDiff < 0) {
			throw new IllegalArgumentException("Invalid number:"
					+ numberFromPhone);
		}
		return thisNumber;
	}
	
	/**
	 * Parses with the upper-cased region. A number that fits no region gives a null region and
	 * false. "001" is the library's non-geographic region, which is exempt from the calling-code
	 * check. Any NumberParseException gives false.
	 */
	static boolean isValidForRegion(String cc, String phoneNum) {
		if (cc.equalsIgnoreCase("fb") && phoneNum.length() > 0){ //Skip validation for Facebook user
			return true;
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		Phonenumber.PhoneNumber pn = null;
		try {
			pn = phoneUtil.parse(phoneNum, cc.toUpperCase());
			String regionCode = phoneUtil.getRegionCodeForNumber(pn);
			int callingCode = pn.getCountryCode();
			// the library gives no region, and so no metadata, when the number fits none
			if (regionCode == null) {
				return false;
			}
			// check if that's the right region
			if (!"001".equals(regionCode)) {
				if (callingCode != phoneUtil.getCountryCodeForRegion(regionCode)) {
					return false;
				}
			}

			// getNumberType reads the metadata of the same region, and gives UNKNOWN without it
			if (phoneUtil.getNumberType(pn) != PhoneNumberUtil.PhoneNumberType.UNKNOWN)
				return true;

			return false;
		} catch (NumberParseException e) {
			return false;
		}

	}
	
	public static boolean isValid(GlobalizedNumber gb) {
		if (gb == null)
			return false;
		return isValidNumber(gb.countryCode_, gb.phoneNumber_);
	}
	
	/**
	 * Checks only digit counts and prefixes, after stripping non-digits. Country codes not listed
	 * pass. Example for "it": "3471234567" (10 digits starting with 3) and "393471234567" (12
	 * digits starting with 393) both pass. A null or empty number throws IllegalArgumentException
	 * from stripNonDigits instead of returning false.
	 */
	public static boolean isValidNumber(String countryCode, String phoneNumber) {

		if (countryCode.equalsIgnoreCase("fb")) {
			return (phoneNumber.length() > 0);
		}

		if (!validateNumbers) {
			try {
				NumberCanonicalizer.validateCaller(countryCode, phoneNumber);
			} catch (NumberCanonicalizer.InvalidCallerException e) {
				return false;
			}
			return true;
		}

		phoneNumber = stripNonDigits(phoneNumber);
		if (countryCode.equalsIgnoreCase("us") || countryCode.equalsIgnoreCase("ca")) {
			return phoneNumber.length() == 10
					|| phoneNumber.length() == 11 && phoneNumber.charAt(0) == '1';
		} else if (countryCode.equalsIgnoreCase("gb")) {
			return phoneNumber.length() >= 10;
		} else if (countryCode.equalsIgnoreCase("kr")) {
			return phoneNumber.length() == 10
					|| phoneNumber.length() == 11
					|| (phoneNumber.length() == 12 && phoneNumber.startsWith("82"));
		} else if (countryCode.equalsIgnoreCase("jp")) {
			return phoneNumber.length() == 11;
		} else if (countryCode.equalsIgnoreCase("mx")) {
			return phoneNumber.length() == 10
					|| (phoneNumber.length() == 12 && phoneNumber
							.startsWith("52"));
		} else if (countryCode.equalsIgnoreCase("sg")) {
			return phoneNumber.length() == 8
					|| (phoneNumber.length() == 10 && phoneNumber
							.startsWith("65"));
		} else if (countryCode.equalsIgnoreCase("es")) {
			return phoneNumber.length() == 9
					|| (phoneNumber.length() == 11 && phoneNumber
							.startsWith("34"));
		} else if (countryCode.equalsIgnoreCase("it")) {
			return (phoneNumber.length() == 10 && phoneNumber
					.startsWith("3"))
					|| (phoneNumber.length() == 12 && phoneNumber
							.startsWith("393"));
		} else if (countryCode.equalsIgnoreCase("in")) {
			return phoneNumber.length() == 10
					|| (phoneNumber.length() == 12 && phoneNumber
							.startsWith("91"));
		} else if (countryCode.equalsIgnoreCase("br")) {
			return phoneNumber.length() == 10
					|| phoneNumber.length() == 8
					|| (phoneNumber.length() == 12 && phoneNumber
							.startsWith("55"));
		} else if (countryCode.equalsIgnoreCase("sa")) {
			return (phoneNumber.length() == 9)
					|| (phoneNumber.length() == 10 && phoneNumber
							.startsWith("0"))
					|| (phoneNumber.length() == 12 && phoneNumber
							.startsWith("966"));
		} else if (countryCode.equalsIgnoreCase("cn")) {
			return phoneNumber.length() == 11
					|| (phoneNumber.length() == 13 && phoneNumber
							.startsWith("86"));
		} else {
			return true;
		}
	}

	public static boolean isNonEmpty(String phoneNum) {
		return phoneNum != null && phoneNum.length() > 0;
	}

	public static boolean isValidCountryCode(String cc) {
		return cc != null  && cc.length() == 2;
	}

	/**
	 * Normalizes the number: lower-cases the cc, strips non-digits from the
	 * number and removes known country prefixes.
	 * 
	 * @return This number instance
	 * 
	 */
	public final GlobalizedNumber normalize() {
		// Mutates this object and returns it. Locale.ENGLISH keeps the lower-casing independent of
		// the device locale.
		countryCode_ = countryCode_.toLowerCase(Locale.ENGLISH);
		if (countryCode_.equals("fb"))
			return this;
		if (!validateNumbers) {
			return this;
		}
		phoneNumber_ = stripNonDigits(phoneNumber_);
		if (countryCode_.equals("ca")) {
			countryCode_ = "us";
		}
		// "ca" has already become "us". Numbers of 10 or 7 digits are kept, and 11 digits with a
		// leading 1 lose that 1.
		if (countryCode_.equals("us") || countryCode_.equals("ca")) {
			if (phoneNumber_.length() == 10 || phoneNumber_.length() == 7)
				return this;
			if (phoneNumber_.length() == 11 && phoneNumber_.charAt(0) == '1') {
				phoneNumber_ = phoneNumber_.substring(1);
				return this;
			}
			throw new IllegalArgumentException("Invalid US/CA number:"
					+ phoneNumber_);
		} else if (countryCode_.equals("gb")) {
			if (phoneNumber_.length() >= 10) {
				// Keeps the last ten digits, so "441234567890" becomes "1234567890".
				phoneNumber_ = phoneNumber_.substring(phoneNumber_.length() - 10);
			} else {
				throw new IllegalArgumentException("Invalid GB number:"
						+ phoneNumber_);
			}
		} else if (countryCode_.equals("kr")) {
			if (phoneNumber_.length() != 10 && phoneNumber_.length() != 11) {
				if (phoneNumber_.length() == 12
						&& phoneNumber_.startsWith("82")) {
					// startsWith has been checked, so replaceFirst swaps exactly the leading 82
					// for 0. For example, "821012345678" becomes "01012345678".
					phoneNumber_ = phoneNumber_.replaceFirst("82", "0");
					return this;
				}
				throw new IllegalArgumentException("Invalid KR number:"
						+ phoneNumber_);
			}
		} else if (countryCode_.equals("mx")) {
			if (phoneNumber_.length() != 10) {
				if (phoneNumber_.length() == 12
						&& phoneNumber_.startsWith("52")) {
					phoneNumber_ = phoneNumber_.replaceFirst("52", "");
					return this;
				}
				throw new IllegalArgumentException("Invalid MX number:"
						+ phoneNumber_);
			}
		} else if (countryCode_.equals("sg")) {
			if (phoneNumber_.length() != 8) {
				if (phoneNumber_.length() == 10
						&& phoneNumber_.startsWith("65")) {
					phoneNumber_ = phoneNumber_.replaceFirst("65", "");
					return this;
				}
				throw new IllegalArgumentException("Invalid SG number:"
						+ phoneNumber_);
			}
		} else if (countryCode_.equals("es")) {
			if (phoneNumber_.length() != 9) {
				if (phoneNumber_.length() == 11
						&& phoneNumber_.startsWith("34")) {
					phoneNumber_ = phoneNumber_.replaceFirst("34", "");
					return this;
				}
				throw new IllegalArgumentException("Invalid ES number:"
						+ phoneNumber_);
			}
		} else if (countryCode_.equals("it")) {
			if (phoneNumber_.length() != 10) {
				if (phoneNumber_.length() == 12
						&& phoneNumber_.startsWith("39")) {
					phoneNumber_ = phoneNumber_.replaceFirst("39", "");
					return this;
				}
				throw new IllegalArgumentException("Invalid IT number:"
						+ phoneNumber_);
			}
		} else if (countryCode_.equals("in")) {
			if (phoneNumber_.length() != 10) {
				if (phoneNumber_.length() == 12
						&& phoneNumber_.startsWith("91")) {
					phoneNumber_ = phoneNumber_.replaceFirst("91", "");
					return this;
				}
				throw new IllegalArgumentException("Invalid IN number:"
						+ phoneNumber_);
			}
		} else if (countryCode_.equals("br")) {
			if (phoneNumber_.length() != 10) {
				if (phoneNumber_.length() == 8) {
					// An eight-digit number gets "11" prepended, making ten digits.
					phoneNumber_ = "11" + phoneNumber_;
					return this;
				}
				if (phoneNumber_.length() == 12
						&& phoneNumber_.startsWith("55")) {
					phoneNumber_ = phoneNumber_.replaceFirst("55", "");
					return this;
				}
				throw new IllegalArgumentException("Invalid BR number:"
						+ phoneNumber_);
			}
		} else if (countryCode_.equals("sa")) {
			// Nine digits pass as they are. Ten digits with a leading 0 lose the 0, and twelve
			// digits with a leading 966 lose those three digits.
			if (phoneNumber_.length() != 9) {
				if (phoneNumber_.length() == 10
						&& phoneNumber_.startsWith("0")) {
					phoneNumber_ = phoneNumber_.replaceFirst("0", "");
					return this;
				}
				if (phoneNumber_.length() == 12
						&& phoneNumber_.startsWith("966")) {
					phoneNumber_ = phoneNumber_.replaceFirst("966", "");
					return this;
				}
				throw new IllegalArgumentException("Invalid SA number:"
						+ phoneNumber_);
			}
		} else if (countryCode_.equals("cn")) {
			if (phoneNumber_.length() != 11) {
				if (phoneNumber_.length() == 13
						&& phoneNumber_.startsWith("86")) {
					phoneNumber_ = phoneNumber_.replaceFirst("86", "");
					return this;
				}
				throw new IllegalArgumentException("Invalid CN number:"
						+ phoneNumber_);
			}
		}
		// Countries without a rule reach here with only the non-digits stripped.
		return this;
	}

	private static final Pattern NON_DIGITS = Pattern.compile("[^0-9]");

	/**
	 * Throws only for null or empty input. Text with no digits, such as "abc", returns "".
	 */
	private static String stripNonDigits(String num) {
		if (num == null || num.length() == 0) {
			throw new IllegalArgumentException("Empty number in GlobalizedNumber");
		}
		return NON_DIGITS.matcher(num).replaceAll("");
	}

	public static boolean sameNumbers(GlobalizedNumber[] lhs,
			GlobalizedNumber[] rhs) {
		// The length check sits outside the try, so a null array throws NullPointerException
		// instead of returning false.
		if (lhs.length != rhs.length) {
			return false;
		}
		// Each lhs entry needs its own equal rhs entry, and one rhs entry matches only once. So
		// [a, a] and [a, b] differ. A null element gives false.
		int numFound = 0;
		boolean[] used = new boolean[rhs.length];
		try {
			for (int i = 0; i < lhs.length; ++i) {
				GlobalizedNumber number = lhs[i];
				for (int j = 0; j < rhs.length; ++j) {
					GlobalizedNumber candidate = rhs[j];
					if (!used[j] && number.equals(candidate)) {
						used[j] = true;
						numFound++;
						break;
					}
				}
			}

			if (numFound == lhs.length) {
				return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		}		
	}

	/**
	 * The comparison is case-sensitive, so this is true only after normalize or when the code was
	 * given as lower-case "fb".
	 */
	public final boolean isFacebook() {
		return this.countryCode_.equals("fb");
	}
	
	/**
	 * Country codes for which no number validation is run.
	 */
	static boolean isSpecialCountry(String countryIso2) {
		return countryIso2.equalsIgnoreCase("fb") || countryIso2.equalsIgnoreCase("kc") ||
				countryIso2.equalsIgnoreCase("v1") || countryIso2.equalsIgnoreCase("v0");
	}

	/**
	 * These fields are public and mutable, and normalize and normalizeWith rewrite them. Changing
	 * either one changes hashCode, so they must not change while the object is in a hash-based
	 * collection.
	 */
	public String countryCode_;
	public String phoneNumber_;
}
