/*
 * Turns a string into a fixed 64-character hex digest, building the hex by hand from each digest
 * byte.
 */
package hashing;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash of a formatted number ("cc#number"), sent instead of the number when contacts are matched
 * with the friends server. It is the lower-case hex SHA-256 of the UTF-8 bytes, so the client and
 * the server compute the same value for the same number.
 */
public final class NumberHasher {

	private NumberHasher() {
	}

	public static String hash(String number) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(number.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte gives its high nibble, then its low one; the mask drops sign
				// extension, so byte 0xAB (-85) yields 'a' then 'b'.
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support SHA-256 and UTF-8, so these catches only wrap
			// checked exceptions.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
