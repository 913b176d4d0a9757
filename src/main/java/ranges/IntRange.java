/*
 * Specializes IntProgression as an int range whose equality, hashing and first..last string form
 * ignore step.
 */
package ranges;

public final class IntRange extends IntProgression {

    static {
        new IntRange(1, 0, 1);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // All empty ranges are equal to each other whatever their bounds, for example 5..1 and
            // 3..0.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntRange intRange = (IntRange) obj;
                return this.first == intRange.first && this.last == intRange.last;
            }
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Empty ranges share hash -1 to stay consistent with equals; otherwise 2..5 hashes to
        // 2*31+5 = 67.
        if (isEmpty()) {
            return -1;
        }
        return (this.first * 31) + this.last;
    }

    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override // java.lang.Object
    public final String toString() {
        return this.first + ".." + this.last;
    }

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }
}
