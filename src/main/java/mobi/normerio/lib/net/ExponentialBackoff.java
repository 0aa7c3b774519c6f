/*
 * Produces retry delays that double on each call up to a cap, each randomly shifted by up to plus
 * or minus marginPercent of its base value. unbackoff steps back one level and reset returns to
 * the initial delay.
 */
package mobi.normerio.lib.net;

class ExponentialBackoff {
    private final int initialInterval_;
    private final int maxInterval_;
    private int prevInterval_;
    private int nextInterval_;
    private final double marginPercent_;

    ExponentialBackoff(int initialInterval, int maxInterval, double marginPercent) {
        this.initialInterval_ = initialInterval;
        this.nextInterval_ = initialInterval;
        this.maxInterval_ = maxInterval;
        this.marginPercent_ = marginPercent;
    }

    int nextInterval() {
        int retValue = nextInterval_;
        prevInterval_ = nextInterval_;
        nextInterval_ = nextInterval_ * 2;
        nextInterval_ = Math.min(nextInterval_, maxInterval_);
        // With initial 1000, max 8000 and margin 0.1, successive calls return about 1000±100,
        // 2000±200, 4000±400, then 8000±800 repeatedly.
        int swing = (int)(((Math.random() * 2) - 1.0) * marginPercent_ * retValue);
        return retValue + swing;
    }

    void unbackoff() { nextInterval_ = prevInterval_; }

    void reset() { nextInterval_ = initialInterval_; }
}
