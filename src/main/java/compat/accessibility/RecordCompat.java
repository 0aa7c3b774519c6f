/*
 * Forwards AccessibilityRecord setters through a strategy chosen once from the SDK level, so
 * callers can invoke them on any API level. Each instance wraps a record held as Object. Each
 * setter hands that record to the shared IMPL, which casts it and calls the platform method, or
 * does nothing when the running level lacks the method.
 */
package compat.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

/**
 * Helper for accessing {@link android.view.accessibility.AccessibilityRecord} in a backwards
 * compatible fashion.
 */
public final class RecordCompat {
    /**
     * Public and non-final, so any code can replace the strategy after class loading; every
     * instance reads it on each call.
     */
    public static RecordImpl IMPL;

    static {
        // The order runs from newest to oldest. Each branch's class inherits the one below, so a
        // higher level keeps every lower-level setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            IMPL = new RecordApi16Impl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            IMPL = new RecordApi15Impl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            IMPL = new RecordApi14Impl();
        } else {
            IMPL = new RecordBaseImpl();
        }
    }

    /**
     * The wrapped record. The strategies cast it to AccessibilityRecord, so a different type
     * throws ClassCastException once a non-base IMPL is active.
     */
    public final Object record;

    /**
     * The record is stored as given and is not checked for null or type.
     */
    @Deprecated
    public RecordCompat(Object record) {
        this.record = record;
    }

    /**
     * Only four setters are exposed here; the scroll setters in RecordImpl are reachable only
     * through IMPL directly.
     */
    public final void setFromIndex(int fromIndex) {
        IMPL.setFromIndex(record, fromIndex);
    }

    public final void setItemCount(int itemCount) {
        IMPL.setItemCount(record, itemCount);
    }

    public final void setToIndex(int toIndex) {
        IMPL.setToIndex(record, toIndex);
    }

    public final void setScrollable(boolean scrollable) {
        IMPL.setScrollable(record, scrollable);
    }

    /**
     * Every method is an empty body, so below API 14 all setters are silently ignored.
     */
    static class RecordBaseImpl implements RecordImpl {
        @Override
        public void setFromIndex(Object record, int fromIndex) {
        }

        @Override
        public void setItemCount(Object record, int itemCount) {
        }

        @Override
        public void setToIndex(Object record, int toIndex) {
        }

        @Override
        public void setScrollable(Object record, boolean scrollable) {
        }

        @Override
        public void setScrollX(Object record, int scrollX) {
        }

        @Override
        public void setScrollY(Object record, int scrollY) {
        }

        @Override
        public void setMaxScrollX(Object record, int maxScrollX) {
        }

        @Override
        public void setMaxScrollY(Object record, int maxScrollY) {
        }
    }

    /**
     * Interface for version-specific implementations of {@link
     * android.view.accessibility.AccessibilityRecord} methods.
     */
    public static interface RecordImpl {
        /**
         * Every method takes the record as Object so the interface names no platform type.
         */
        void setFromIndex(Object record, int fromIndex);

        void setItemCount(Object record, int itemCount);

        void setToIndex(Object record, int toIndex);

        void setMaxScrollX(Object record, int maxScrollX);

        void setMaxScrollY(Object record, int maxScrollY);

        void setScrollX(Object record, int scrollX);

        void setScrollY(Object record, int scrollY);

        void setScrollable(Object record, boolean scrollable);
    }

    /**
     * Version-specific implementation for Jellybean..
     */
    static final class RecordApi16Impl extends RecordApi15Impl {
    }

    /**
     * Version-specific implementation for ICS MR1.
     */
    static class RecordApi15Impl extends RecordApi14Impl {

        /**
         * Maximum scroll values are set only from API 15; on API 14 these calls fall through to
         * the empty base methods.
         */
        @Override
        public final void setMaxScrollX(Object record, int maxScrollX) {
            ((AccessibilityRecord) record).setMaxScrollX(maxScrollX);
        }

        @Override
        public final void setMaxScrollY(Object record, int maxScrollY) {
            ((AccessibilityRecord) record).setMaxScrollY(maxScrollY);
        }
    }

    /** Version-specific implementation for ICS and Jellybean. */
    static class RecordApi14Impl extends RecordBaseImpl {
        /**
         * These overrides are final, so RecordApi15Impl and RecordApi16Impl inherit them
         * unchanged.
         */
        @Override
        public final void setFromIndex(Object record, int fromIndex) {
            ((AccessibilityRecord) record).setFromIndex(fromIndex);
        }

        @Override
        public final void setItemCount(Object record, int itemCount) {
            ((AccessibilityRecord) record).setItemCount(itemCount);
        }

        @Override
        public final void setScrollX(Object record, int scrollX) {
            ((AccessibilityRecord) record).setScrollX(scrollX);
        }

        @Override
        public final void setScrollY(Object record, int scrollY) {
            ((AccessibilityRecord) record).setScrollY(scrollY);
        }

        @Override
        public final void setScrollable(Object record, boolean scrollable) {
            ((AccessibilityRecord) record).setScrollable(scrollable);
        }

        @Override
        public final void setToIndex(Object record, int toIndex) {
            ((AccessibilityRecord) record).setToIndex(toIndex);
        }
    }

    /**
     * Hashing and equality depend only on the wrapped record, so two wrappers of the same record
     * count as equal.
     */
    @Override
    public final int hashCode() {
        return (record == null) ? 0 : record.hashCode();
    }

    /**
     * The class is final, so the getClass check only matches other RecordCompat instances.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        RecordCompat other = (RecordCompat) obj;
        // Two wrappers of null records are equal, while a null and a non-null record are not.
        if (record == null) {
            if (other.record != null) {
                return false;
            }
        } else if (!record.equals(other.record)) {
            return false;
        }
        return true;
    }
}
