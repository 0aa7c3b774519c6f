package mobi.normerio.lib.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Bounded queue that stamps each item on offer. Readers get only items younger than a given age,
 * and older ones are dropped while reading.
 */
public class FreshItemQueue<T> {
  private final LinkedBlockingQueue<TimedItem> timedItemQueue_;
  private int noItemCount_;
  private int staleItemCount_;

  /**
   * maxItems is the capacity. Once it is full, offer returns false instead of blocking.
   */
  public FreshItemQueue(int maxItems) {
    timedItemQueue_ = new LinkedBlockingQueue<TimedItem>(maxItems);

  }

  public boolean offer(T item) {
    return timedItemQueue_.offer(new TimedItem(item));
  }

  public int size() {
    return timedItemQueue_.size();
  }

  /**
   * 
   * @param itemAgeBusinessBound
   *          : An item is considered stale if its age is higher than this value
   * @param maxRetrieveTimeBound
   *          : If a fresh item cannot be retrieved within this time bound, then
   *          return a null item
   * @param maxRetrieveTimeBoundUnit
   *          : unit of maxRetrieveTimeBound
   * @return the first fresh item, or null if none was retrieved in time
   */
  public T getItemFresherThan(long itemAgeBusinessBound,
      long maxRetrieveTimeBound, TimeUnit maxRetrieveTimeBoundUnit) {
    T originalItem = null;
    try {
      // The timer restarts on every poll, so the total wait has no bound while stale items keep
      // arriving.
      while (true) {
        // try to get an item from the queue where the wait timer is restarted
        // again and again for each queue removal
        TimedItem anItem = timedItemQueue_.poll(maxRetrieveTimeBound,
            maxRetrieveTimeBoundUnit);
        // if a null value is pull, it means that the maxRetrieveTimeBound has
        // elapsed.
        if (anItem == null) {
          noItemCount_++;
          break;
        } else {
          // need to check the age of the item
          if (!anItem.isOlderThan(itemAgeBusinessBound)) {
            originalItem = anItem.originalItem;
            break;
          } else {
            // A stale item is consumed and lost, not put back.
            staleItemCount_++;
          }
        }
      }
    } catch (InterruptedException ie) {
      // keep the interrupt for the caller
      Thread.currentThread().interrupt();
    }
    // Null is returned on a timeout, on interruption (the thread stays interrupted), and also when
    // the fresh item offered was itself null.
    return originalItem;
  }

  /**
   * Package-private counters for inspection from the same package.
   */
  int getNoItemCount() {
    return noItemCount_;
  }

  int getStaleItemDiscardedCount() {
    return staleItemCount_;
  }

  private class TimedItem {
    private final long timestamp;
    private final T originalItem;

    private TimedItem(T originalItem) {
      this.originalItem = originalItem;
      this.timestamp = System.currentTimeMillis();
    }

    private boolean isOlderThan(long itemAgeBusinessBound) {
      long age = System.currentTimeMillis() - timestamp;
      // An age exactly equal to the bound still counts as fresh.
      return age > itemAgeBusinessBound;
    }
  }
}
