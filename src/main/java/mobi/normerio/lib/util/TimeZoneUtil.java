/*
 * Converts between signed minute offsets from GMT and "HH:MM" strings, and reads the device's
 * current offset.
 */
package mobi.normerio.lib.util;

import java.util.Calendar;

public class TimeZoneUtil {

    public static String minutesOffset2String(int gmtDiffMinutes) {
        final int absRef = Math.abs(gmtDiffMinutes);
        // -330 gives abs 330, which formats as "05:30" and then "-05:30". Positive and zero
        // offsets get no "+" sign.
        final String unsigned = String.format("%02d:%02d", absRef / 60,
                absRef % 60);
        final String prefix = (gmtDiffMinutes < 0) ? "-" : "";
        return prefix + unsigned;
    }

    public static int gmtOffsetString2Minutes(String gmtDiff) {
        int result = 0;
        try {
            final String[] dMinString = gmtDiff.split(":");
            // Any input without exactly one colon, or with a non-numeric part, returns 0.
            if (dMinString.length == 2) {
                final String hourString = dMinString[0];
                final String minuteString = dMinString[1];
                final int hour = Integer.parseInt(hourString);
                final int minutes = Integer.parseInt(minuteString);
                result = minutes + (Math.abs(hour) * 60);
                // The sign is taken from the text because "-00:30" parses its hour as 0. That
                // input still yields -30. "-05:30" gives 300 + 30 = 330, negated to -330.
                if (hourString.startsWith("-")) {
                    result = 0 - result;
                }
            }
        } catch (NumberFormatException nfe) {

        }
        return result;
    }

    /**
     * Computes the difference of local time to GMT and return that difference
     * in minutes.
     */
    public static int minutesDiff() {
        // getOffset is in milliseconds, so dividing by 60000 gives minutes. For example, 3,600,000
        // becomes 60.
        final long now = System.currentTimeMillis();

        // Offset including DST
        return Calendar.getInstance().getTimeZone().getOffset(now) / 60000;
    }
}
