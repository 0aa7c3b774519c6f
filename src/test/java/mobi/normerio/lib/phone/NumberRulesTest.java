/*
 * Checks GlobalizedNumber.isValidForRegion and NumberCanonicalizer on fixed inputs: per-region
 * validation, the region#number form from canonicalizeCaller, the international display string
 * from canonicalizeCallerString, the special "fb" code, and the exception for an invalid number.
 */
package mobi.normerio.lib.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The phone-number rules GlobalizedNumber and NumberCanonicalizer take from libphonenumber. */
public class NumberRulesTest {

	@Test
	public void validatesAndCanonicalizesNumbers() throws Exception {
		// valid and invalid for a region, in either case of the code; "fb" skips validation
		assertTrue(GlobalizedNumber.isValidForRegion("us", "(415) 555-2671"));
		assertTrue(GlobalizedNumber.isValidForRegion("FR", "06 12 34 56 78"));
		assertFalse(GlobalizedNumber.isValidForRegion("us", "12345"));
		assertFalse(GlobalizedNumber.isValidForRegion("us", "not a number"));
		assertTrue(GlobalizedNumber.isValidForRegion("fb", "100004"));

		// national input keeps the given region; international input takes the number's own
		assertEquals("us#4155552671", NumberCanonicalizer.canonicalizeCaller("us", "(415) 555-2671").toString());
		// For fr the leading 0 is dropped, so 06 12 34 56 78 becomes 612345678; the next line's
		// +44 under us yields region gb.
		assertEquals("fr#612345678", NumberCanonicalizer.canonicalizeCaller("fr", "06 12 34 56 78").toString());
		assertEquals("gb#2079460958", NumberCanonicalizer.canonicalizeCaller("us", "+44 20 7946 0958").toString());
		assertEquals("+1 415-555-2671", NumberCanonicalizer.canonicalizeCallerString("us", "4155552671"));
		assertEquals("+44 20 7946 0958", NumberCanonicalizer.canonicalizeCallerString("us", "+442079460958"));

		// the special "fb" code keeps the number as given
		assertEquals("fb#100004", NumberCanonicalizer.canonicalizeCaller("FB", "100004").toString());
		// For "fb" the display form is null, not a formatted number.
		assertNull(NumberCanonicalizer.canonicalizeCallerString("fb", "100004"));

		try {
			// Five digits fail validation for us, so the call throws InvalidCallerException rather
			// than returning.
			NumberCanonicalizer.canonicalizeCaller("us", "12345");
			fail("invalid number accepted");
		} catch (NumberCanonicalizer.InvalidCallerException expected) {
		}
	}
}
