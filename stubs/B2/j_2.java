// Stand-in for a null check of the app's shrunk Kotlin code: hands on to kotlin-stdlib.
package B2;

import kotlin.jvm.internal.Intrinsics;

public final class j_2 {
    // Throws NullPointerException naming name when value is null.
    public static void e(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
