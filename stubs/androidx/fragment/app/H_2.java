// Stand-in for a shrunk androidx.fragment class: a fragment with its enter-transition callback.
package androidx.fragment.app;

import androidx.core.app.SharedElementCallback;

public class H_2 {
    private final SharedElementCallback enterTransitionCallback;

    public H_2(SharedElementCallback enterTransitionCallback) {
        this.enterTransitionCallback = enterTransitionCallback;
    }

    public SharedElementCallback getEnterTransitionCallback() {
        return enterTransitionCallback;
    }
}
