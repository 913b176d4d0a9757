// Stand-in for a shrunk androidx.fragment class: holds the framework's transition support.
package androidx.fragment.app;

public final class r0_2 {
    public static final w0_2 a = new w0_2();
}
