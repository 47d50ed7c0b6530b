// Stand-in for Play services' CommonStatusCodes (Play services can't run here); own values.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
}
