// Stand-in for Play services' LocationSettingsRequest (Play services can't run here). Every request
// is served by GPS, so the check only needs GPS on and the request holds nothing.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        // the fix offered is always the location settings screen, so this changes nothing
        public Builder setAlwaysShow(boolean alwaysShow) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
