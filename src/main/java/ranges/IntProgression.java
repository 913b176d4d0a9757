/*
 * Holds an immutable arithmetic sequence of ints that starts at first and moves by step. On
 * construction it moves last onto the final value the sequence actually reaches, so
 * IntProgressionIterator can stop by testing for equality.
 */
package ranges;

import markers.ProgressionBase;

import java.util.Iterator;

public abstract class IntProgression implements Iterable, ProgressionBase
{
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int first, int last, int step) {
        // Zero would never advance, and Integer.MIN_VALUE cannot be negated for the descending
        // case.
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = first;
        // Move last onto the final element actually reachable from first with this step
        if (step > 0) {
            // When first is not below last, last is kept as given, and the progression then holds
            // one value or none.
            if (first < last) {
                // Negative remainders are first shifted into 0..step-1. Example: first 0, last 10,
                // step 3 gives lastMod 1, firstMod 0 and mod 1, so last becomes 9 and the values
                // are 0, 3, 6, 9.
                int lastMod = last % step;
                int firstMod = first % step;
                int mod = ((lastMod < 0 ? lastMod + step : lastMod) - (firstMod < 0 ? firstMod + step : firstMod)) % step;
                last -= mod >= 0 ? mod : mod + step;
            }
        } else if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        } else {
            if (first > last) {
                // Mirrors the ascending case with the negated step: first 10, last 0, step -3
                // gives mod2 1, so last becomes 1 and the values are 10, 7, 4, 1.
                int negatedStep = -step;
                int firstMod = first % negatedStep;
                int lastMod = last % negatedStep;
                int mod2 = ((firstMod < 0 ? firstMod + negatedStep : firstMod) - (lastMod < 0 ? lastMod + negatedStep : lastMod)) % negatedStep;
                last += mod2 >= 0 ? mod2 : mod2 + negatedStep;
            }
        }
        this.last = last;
        this.step = step;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }
}
