/*
 * Turns epoch milliseconds into display strings with patterns or locale styles, and parses one
 * ISO-like timestamp back. Each call builds its own formatter, so no formatter instance is shared
 * between threads. Except formatMinSecFromSeconds, which forces UTC, each formatter uses the
 * default time zone and locale.
 */
package mobi.normerio.lib.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatter {
    public static String formatDateTime(long epochMillis) {
        Date date = new Date(epochMillis);
        // Produces text such as "Mon, Jan 23 - 21:51", with day and month names in the default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "EEE, MMM d - HH:mm");
        return dateFormat.format(date);
    }

    public static String formatDateTimeMultiLine(long epochMillis) {
        Date date = new Date(epochMillis);
        // The embedded newline puts the date and the time on separate lines.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d\nHH:mm");
        return dateFormat.format(date);
    }

    /**
     * Formats a date in MEDIUM style, depending on the Locale
     * 
     * @param epochMillis
     * @return the formatted date
     */
    public static String formatDate(long epochMillis) {
        Date date = new Date(epochMillis);
        DateFormat dateFormat = DateFormat
                .getDateInstance(DateFormat.MEDIUM);
        return dateFormat.format(date);
    }

    public static String formatDateNoYear(long epochMillis) {
        Date date = new Date(epochMillis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");
        return dateFormat.format(date);
    }

    public static String formatHourMin(long epochMillis) {
        Date date = new Date(epochMillis);
        // HH is the 24-hour clock, so 9 pm prints as "21:00".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }

    /**
     * Seconds are treated as an epoch instant in UTC and minutes wrap at 60, so 3700 s gives
     * "01:40" in any time zone.
     */
    public static String formatMinSecFromSeconds(long timeInSeconds) {
        Date date = new Date(timeInSeconds * 1000L);
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    public static String formatRelativeDateTime(long pastEpochMillis,
            long presentEpochMillis, String hoursAgoFormat,
            String daysAgoFormat) {
        // diff is past minus present, so it is positive only when the first argument is later than
        // the second.
        final long diff = pastEpochMillis - presentEpochMillis;
        final long halfADay = 12 * TimeConstants._1_HOUR;

        String retVal;
        // A diff of 12 hours or less, including any negative diff, shows the clock time of
        // presentEpochMillis.
        if (diff <= halfADay) {
            // within 12 hours show simply in HH:MM format
            retVal = formatHourMin(presentEpochMillis);
        } else {

            final long diffHours = diff / TimeConstants._1_HOUR;
            // With a diff of 20 hours, hoursAgoFormat gets 20. With 30 hours, diffDays is 30/24 =
            // 1. The values are longs, so the formats need an integer conversion such as %d.
            if (diff <= TimeConstants._1_DAY) {
                retVal = String.format(hoursAgoFormat, diffHours);
            } else {
                final long diffDays = diffHours / 24;
                retVal = String.format(daysAgoFormat, diffDays);
            }
        }

        return retVal;
    }

    public static long getTimeMillisFromFacebookDate(String facebookString) {
        // the string looks something like
        // 2012-01-23T21:51:07+0000
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ");

        // An unparseable string leaves this default, so the method returns 0, the epoch.
        Date date = new Date(0);
        try {
            date = dateFormat.parse(facebookString);
        } catch (ParseException e) {
            // ignore
        }
        return date.getTime();
    }
}
