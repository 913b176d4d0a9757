// Stand-in for a shrunk androidx.fragment class: the info of an effect, naming its operation.
package androidx.fragment.app;

public class k_2 {
    public final D0_2 a_3;

    public k_2(D0_2 a_3) {
        this.a_3 = a_3;
    }
}
