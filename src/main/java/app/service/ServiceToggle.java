/*
 * Holds one process-wide flag that the keep-alive handling sets and other threads read.
 */
package app.service;

/**
 * Service flag the server sets with each keep-alive answer (StatusUpdate.muted).
 */
public final class ServiceToggle {
	public static volatile boolean serviceFlag = false;

	public static void setServiceFlag(boolean flag) {
		serviceFlag = flag;
	}
}
