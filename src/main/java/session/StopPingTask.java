/*
 * Cancels the ping schedule and shuts its executor down, 45 s after start.
 */
package session;

final class StopPingTask implements Runnable {

	final SessionTimers timers;
	
	StopPingTask(SessionTimers timers) {
		this.timers = timers;
	}
	
	@Override
	public final void run() {
		timers.pingFuture.cancel(true);
		timers.pingExecutor.shutdown();
	}

}
