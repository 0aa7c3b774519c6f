/*
 * Two file helpers: a transfer rate in KB per second, and recursive deletion.
 */
package app.storage;

import java.io.File;

public final class RateCalculator {
	/** Transfer rate in KB per second for a transfer of the given bytes between two times in ms. */
	public static double kbPerSecond(long bytes, long startMillis, long endMillis) {
		// Example: 2048 bytes over 1000 ms gives 2.0; equal times divide by zero, giving Infinity,
		// or NaN for zero bytes.
		return (bytes / 1024.0) / ((endMillis - startMillis) / 1000.0);
	}

	/** Deletes a file, or a directory with everything in it. */
	public static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file, so only directories recurse; children go first
		// because a directory must be empty before it can be deleted.
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}
}
