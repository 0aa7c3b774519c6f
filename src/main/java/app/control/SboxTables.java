/*
 * Pairs a forward and an inverse int table, keeping the arrays as passed.
 */
package app.control;

public final class SboxTables {
    final int[] forward;
    final int[] inverse;

    public SboxTables(int[] forward, int[] inverse) {
        this.forward = forward;
        this.inverse = inverse;
    }
}
