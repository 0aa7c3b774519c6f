/*
 * Runnable that sends one discovery number packet per run and ignores I/O errors; SessionTask's
 * keep-alive and ping schedules both run it.
 */
package session;

import java.io.IOException;

import mobi.normerio.lib.net.DiscoveryPacketSender;

final class SendPacketTask implements Runnable {

	final SessionTimers timers;
	
	SendPacketTask(SessionTimers timers) {
		this.timers = timers;
	}
	
	@Override
	public final void run() {
		try {
			DiscoveryPacketSender.sendNumberPacket();
		} catch (IOException e) {
		}
	}
	
}
