/*
 * Picks the display string for a number.
 */
package mobi.normerio.app.ptt.client;

import android.telephony.PhoneNumberUtils;

/**
 * The name shown for a number: the contact's name, else the number formatted for display.
 */
public final class PhoneDisplayFormatter {

  public static String format(String number) {
    String name = CallerNameResolver.resolveName(number);
    // A name equal to the number counts as no contact found, so the number is formatted instead.
    if (name.equals(number)) {
      return PhoneNumberUtils.formatNumber(number);
    }
    return name;
  }
}
