// Stand-in for a shrunk androidx.fragment class: a pair of transitioning fragments; o tells whether
// the out fragment's callback is used.
package androidx.fragment.app;

public class n_2 {
    public final boolean o;

    public n_2(boolean o) {
        this.o = o;
    }
}
