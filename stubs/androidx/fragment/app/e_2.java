// Stand-in for a shrunk androidx.fragment class: an animation effect of a fragment transition.
package androidx.fragment.app;

public class e_2 {
    // The info of this effect.
    public final k_2 c;

    public e_2(k_2 c) {
        this.c = c;
    }
}
