/*
 * Cancels the keep-alive schedule and shuts its executor down; SessionTask runs it 3 s in.
 */
package session;

final class StopKeepAliveTask implements Runnable {

	final SessionTimers timers;
	
	StopKeepAliveTask(SessionTimers timers) {
		this.timers = timers;
	}
	
	@Override
	public final void run() {
		timers.keepAliveFuture.cancel(true);
		timers.keepAliveExecutor.shutdown();
	}
	
}
