/*
 * Walks an IntProgression's values one at a time. It keeps the next value to return and a flag
 * that turns false once the final element has been returned.
 */
package ranges;

import markers.ProgressionBase;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator, ProgressionBase
{
    public final int finalElement;
    public boolean hasNextValue;
    public final int step;
    public int nextValue;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean hasElements = true;
        // An ascending progression with first above last, or a descending one with first below
        // last, is empty; nextValue is then set to last, so the first nextInt call throws.
        if (step <= 0 ? first < last : first > last) {
            hasElements = false;
        }
        this.hasNextValue = hasElements;
        if (!hasElements) {
            first = last;
        }
        this.nextValue = first;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasNextValue;
    }

    @Override // java.util.Iterator
    public final Object next() {
        return Integer.valueOf(nextInt());
    }

    /**
     * Relies on last having been aligned by IntProgression. For example, 1 to 7 with step 3
     * returns 1, 4 and 7, clears the flag on 7 instead of stepping past it, and then throws on the
     * next call.
     */
    public final int nextInt() {
        int value = this.nextValue;
        if (value != this.finalElement) {
            this.nextValue = this.step + value;
        } else if (!this.hasNextValue) {
            throw new NoSuchElementException();
        } else {
            this.hasNextValue = false;
        }
        return value;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
