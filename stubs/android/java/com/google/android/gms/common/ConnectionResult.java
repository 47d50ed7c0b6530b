// Stand-in for Play services' ConnectionResult (Play services can't run here). The stand-in
// GoogleApiClient never fails to connect, so no result is ever made; the type is only named.
package com.google.android.gms.common;

public class ConnectionResult {
}
