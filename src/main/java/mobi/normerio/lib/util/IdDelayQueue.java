/*
 * Wraps a DelayQueue so each item becomes takeable delayMillis after it was added. Items compare
 * by value, so contains and remove find entries by item. Every enqueue variant refuses new entries
 * once 1000 are queued. enqueueIfAbsent keeps the timer of an existing copy. enqueueLatest
 * replaces a copy, which restarts its timer.
 */
package mobi.normerio.lib.util;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * DelayQueue that avoids entering duplicate elements.
 */
public class IdDelayQueue<E> {
	private DelayQueue<TimedItem<E>> dq_;
	private final long delayMillis_;
	public IdDelayQueue(long delayMillis) {
		dq_ = new DelayQueue<TimedItem<E>>();
		delayMillis_ = delayMillis;
	}

	/**
	 * Equality and hash use only the wrapped item, not the timestamp. A new wrapper therefore
	 * matches a queued one holding an equal item.
	 */
	private static class TimedItem<T> implements Delayed {
		private final long timestamp;
		private final T originalItem;
		private final long delayMillis;

		private TimedItem(T originalItem, long delayMillis) {
			this.originalItem = originalItem;
			this.delayMillis = delayMillis;
			this.timestamp = System.currentTimeMillis();
		}

		@Override
		public int compareTo(Delayed another) {
			// Orders entries by remaining delay, so the head of the queue is the one due soonest.
			return (int) (getDelay(TimeUnit.MILLISECONDS) - another
					.getDelay(TimeUnit.MILLISECONDS));
		}

		@Override
		public long getDelay(TimeUnit unit) {
			// Counts down from construction plus delayMillis, in the unit asked for. A result of
			// zero or less makes the entry available to take.
			return unit.convert(timestamp + delayMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		}

		private T getItem() {
			return originalItem;
		}

		@Override
		public boolean equals(Object other) {
			boolean result = false;
			if (other instanceof IdDelayQueue.TimedItem) {
				TimedItem oth = (TimedItem) other;
				result = originalItem.equals(oth.originalItem);
			}
			return result;
		}

		@Override
		public int hashCode() {
			return originalItem.hashCode();
		}
	}

	/**
	 * Upper bound on queued entries that the enqueue methods check before adding.
	 */
	static final int MAX_QUEUE_SIZE = 1000;
	public boolean enqueue(E item) {
		boolean result;
		// At capacity this returns false. Below it, duplicates are allowed, each with its own
		// timer.
		if(dq_.size() >= MAX_QUEUE_SIZE) {
			result = false;
		} else {
			dq_.put(new TimedItem<E>(item, delayMillis_));
			result = true;
		}
		return result;
	}
	
	/**
	 * Attempts to enqueue the given item.
	 * @param item
	 * @return true if the item was enqueued
	 */
	public boolean enqueueIfAbsent(E item) {
		boolean result = false;
		if(dq_.size() < MAX_QUEUE_SIZE) {
			TimedItem<E> timedItem = new TimedItem<E>(item, delayMillis_);
			// If an equal item is already queued, nothing is added and its original due time
			// stays.
			if(!dq_.contains(timedItem)) {
				dq_.put(timedItem);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * With a 5000 ms delay, an item added at t=0 and re-added here at t=3000 is next due at
	 * t=8000. When the queue is full, the call silently does nothing.
	 */
	public void enqueueLatest(E item) {
		if(dq_.size() < MAX_QUEUE_SIZE) {
			TimedItem<E> timedItem = new TimedItem<E>(item, delayMillis_);
			if(dq_.contains(timedItem)) {
				dq_.remove(timedItem);
			}
			dq_.put(timedItem);
		} 
	}

	public E dequeue() {
		while (true) {
			try {
				// Blocks until the head entry's delay reaches zero. An interrupt is swallowed and
				// the wait starts again.
				TimedItem<E> timedItem = dq_.take();
				return timedItem.getItem();
			} catch (InterruptedException ie) {
				// ignore
			}
		}
	}

	public void remove(E item) {
		// A fresh wrapper is enough for removal, because equality looks only at the item.
		TimedItem<E> timedItem = new TimedItem<E>(item, delayMillis_);
		dq_.remove(timedItem);
	}
	
	public int size() {
		return dq_.size();
	}
}
