/*
 * Millisecond durations. Ten years is 315,360,000,000 ms, beyond int range, so it is a long. One
 * week is 604,800,000 ms and fits in an int.
 */
package mobi.normerio.lib.util;

public class TimeConstants {

  public static final long _10_YEARS = 86400 * 365L * 10L * 1000L;
  public static final int _1_WEEK = 86400 * 1000 * 7;
  public static final int _1_DAY = 86400 * 1000;
  public static final int _1_HOUR = 3600 * 1000;

  public static final int _4_HOURS = _1_HOUR * 4;

  public static final int URL_FRESHNESS_THRESHOLD = _4_HOURS;
}
