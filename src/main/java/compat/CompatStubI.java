/*
 * Declares an empty abstract subclass of o, adding no members or behavior.
 */
package compat;

import com.google.android.gms.internal.auth.o;

public abstract class CompatStubI extends o {
}
