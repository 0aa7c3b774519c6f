/*
 * Maps an animation fraction to a value by linear interpolation between evenly spaced entries of a
 * lookup table that subclasses pass to the constructor. The spacing between entries is computed
 * once and reused on every call.
 */
package animation;

import android.view.animation.Interpolator;

/**
 * A base interpolator which gets its values from a lookup table.
 */
abstract class TableInterpolator implements Interpolator {

    /**
     * Stores the values.
     */
    private final float[] values;

    /**
     * Step size, which is 1.0 / (number of values - 1).
     */
    private final float step;

    /**
     * Constructs the interpolator, by determining the step.
     * @param values a lookuptable of factors.
     */
    public TableInterpolator(final float[] values) {
        this.values = values;
        // The table needs at least two values; with 5 values the step is 1.0 / 4 = 0.25.
        step = 1.0f / (values.length - 1);
    }

    @Override
    public float getInterpolation(final float input) {
        final float result;
        // Inputs at or beyond the ends clamp to exactly 0 and 1, whatever the table's first and
        // last entries hold.
        if (input >= 1.0f) {
            result = 1.0f;
        } else if (input <= 0f) {
            result = 0f;
        } else {
            // Input is within range
            final int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
            float quantized = position * step;
            float diff = input - quantized;
            float weight = diff / step;

            float value_1 = values[position];
            float value_2 = values[position + 1];
            result = value_1 + (weight * (value_2 - value_1));
        }
        return result;
    }
}
