/*
 * Holds the keep-alive and ping executors with their futures, shared by SessionTask and both stop
 * tasks.
 */
package session;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public final class SessionTimers {
	ScheduledExecutorService keepAliveExecutor;
	ScheduledExecutorService pingExecutor;
	ScheduledFuture<?> keepAliveFuture;
	ScheduledFuture<?> pingFuture;
}
