package com.jalrera.travelizeultrastd.utils;

import com.google.android.gms.maps.model.LatLng;

//Receives the fix taken by CurrentLocationUtils; isFake is true when it came from a mock provider
public interface LocationResultListener {
    void locationResult(LatLng latLng, boolean isFake);
}
