// Stand-in for Play services' LocationSettingsResponse (Play services can't run here): the answer
// of a passed settings check, which carries nothing the app reads.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
