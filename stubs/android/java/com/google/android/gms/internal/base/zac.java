// Stand-in: the class src/main's zaa.java names as the type of its field zaa_3 (nothing
// uses that field); an empty class is all zaa.java needs to compile.
package com.google.android.gms.internal.base;

public class zac {
}
