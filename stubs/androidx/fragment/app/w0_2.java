// Stand-in for a shrunk androidx.fragment class: the transition support. Declares no members.
package androidx.fragment.app;

public class w0_2 {
}
