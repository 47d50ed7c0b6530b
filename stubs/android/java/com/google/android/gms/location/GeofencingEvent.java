// Stand-in for Play services' GeofencingEvent (Play services can't run here): reads back the
// extras the stand-in GeofencingClient puts on the PendingIntent it sends.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_ERROR = "GEOFENCE_ERROR";
    static final String EXTRA_TRANSITION = "GEOFENCE_TRANSITION";
    static final String EXTRA_IDS = "GEOFENCE_IDS";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        if (ids != null)
            for (String id : ids)
                triggeringGeofences.add(new Geofence.Builder().setRequestId(id).build());
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        // Always a list, empty when the intent carries no ids, unlike Play services, which gives
        // null when the event is not a transition alert.
        return triggeringGeofences;
    }
}
