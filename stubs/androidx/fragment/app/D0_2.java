// Stand-in for a shrunk androidx.fragment class: an operation on a fragment, with the effects
// completed on it.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class D0_2 {
    public final H_2 c;
    public final List<e_2> completedEffects = new ArrayList<>();

    public D0_2(H_2 c) {
        this.c = c;
    }

    // Marks the effect complete on this operation.
    public void c(e_2 effect) {
        completedEffects.add(effect);
    }
}
