/*
 * Tests TimeFormatter's minute-and-second text under a default time zone with a half-hour offset,
 * and IdDelayQueue's dequeue waiting out its constructor delay while using little CPU time.
 */
package mobi.normerio.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.TimeZone;

import org.junit.Test;

/** Durations shown as minutes and seconds, and the delay queue's wait for its head entry. */
public class UtilTest {
	@Test
	public void durationIsTheSameInAHalfHourZone() {
		TimeZone zone = TimeZone.getDefault();
		// Asia/Kolkata is 5:30 off UTC, so a format that depends on the zone would shift the
		// minutes; 3700 s is 1 h 1 min 40 s, expected as "01:40".
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			assertEquals("01:40", TimeFormatter.formatMinSecFromSeconds(3700));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void dequeueSleepsUntilTheDelayRunsOut() {
		IdDelayQueue<String> queue = new IdDelayQueue<String>(500);
		queue.enqueue("a");
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		long cpu = threads.getCurrentThreadCpuTime();
		long start = System.currentTimeMillis();
		assertEquals("a", queue.dequeue());
		assertTrue(System.currentTimeMillis() - start >= 400);
		// a wait that spins burns about the whole delay
		assertTrue(threads.getCurrentThreadCpuTime() - cpu < 100_000_000L);
	}
}
