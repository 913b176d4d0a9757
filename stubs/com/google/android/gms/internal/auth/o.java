// Stand-in for a Play services auth base class that compat.CompatStubH..N extend. Declares no members.
package com.google.android.gms.internal.auth;

public abstract class o {
}
