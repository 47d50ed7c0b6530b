// Stand-in for Play services' GeofencingClient (Play services can't run here). It watches the
// LocationManager GPS provider itself: when a fix crosses a fence's circle (great-circle distance
// against the radius) it sends the fence's PendingIntent with the extras GeofencingEvent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GeofencingClient {
    // The fences live in the device's service, so a new client sees those added through an older one.
    private static final List<Fence> FENCES = new ArrayList<>();
    private static LocationManager device;
    private static Context appContext;

    private static final LocationListener LISTENER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            checkFences(location);
        }

        // with GPS off the fences can't be watched: each PendingIntent gets an error and the fences go
        @Override
        public void onProviderDisabled(String provider) {
            List<PendingIntent> told = new ArrayList<>();
            for (Fence fence : FENCES)
                if (!told.contains(fence.pendingIntent)) {
                    told.add(fence.pendingIntent);
                    send(fence.pendingIntent, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
                }
            FENCES.clear();
            stopWatchingIfEmpty();
        }
    };

    private static class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final boolean enterOnFirstFix;
        final long expiresAt;
        Boolean inside; // null until the first fix after adding

        Fence(Geofence geofence, PendingIntent pendingIntent, boolean enterOnFirstFix) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.enterOnFirstFix = enterOnFirstFix;
            this.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }
    }

    public GeofencingClient(Context context) {
        Context app = context.getApplicationContext();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // another LocationManager means another device: the old one's fences are gone with it
        if (locationManager != device) {
            if (device != null)
                device.removeUpdates(LISTENER);
            FENCES.clear();
            device = locationManager;
            appContext = app;
        }
    }

    // a fence with the id of one already added replaces it
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        // No limits are enforced here, unlike Play services, which fails with
        // GEOFENCE_TOO_MANY_GEOFENCES past 100 fences per app and with
        // GEOFENCE_TOO_MANY_PENDING_INTENTS past 5 PendingIntents.
        if (!device.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return Task.forException(new ApiException(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE, "Geofence not available: GPS is off"));
        boolean enterOnFirstFix = (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
        for (Geofence geofence : request.geofences) {
            removeIds(Collections.singletonList(geofence.requestId));
            FENCES.add(new Fence(geofence, pendingIntent, enterOnFirstFix));
        }
        if (!FENCES.isEmpty())
            device.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, LISTENER, Looper.getMainLooper());
        return Task.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        for (Iterator<Fence> it = FENCES.iterator(); it.hasNext(); )
            if (it.next().pendingIntent.equals(pendingIntent))
                it.remove();
        stopWatchingIfEmpty();
        return Task.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        removeIds(requestIds);
        stopWatchingIfEmpty();
        return Task.forResult(null);
    }

    private static void removeIds(List<String> requestIds) {
        for (Iterator<Fence> it = FENCES.iterator(); it.hasNext(); )
            if (requestIds.contains(it.next().geofence.requestId))
                it.remove();
    }

    private static void stopWatchingIfEmpty() {
        if (FENCES.isEmpty())
            device.removeUpdates(LISTENER);
    }

    private static void checkFences(Location location) {
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Fence> it = FENCES.iterator(); it.hasNext(); ) {
            Fence fence = it.next();
            if (now >= fence.expiresAt) {
                it.remove();
                continue;
            }
            boolean inside = distanceMeters(location.getLatitude(), location.getLongitude(),
                    fence.geofence.latitude, fence.geofence.longitude) <= fence.geofence.radius;
            int transition = 0;
            // Only ENTER and EXIT are worked out; Play services also reports
            // GEOFENCE_TRANSITION_DWELL after a loitering delay, which never fires here.
            if (fence.inside == null) {
                if (inside && fence.enterOnFirstFix)
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
            } else if (inside != fence.inside) {
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            fence.inside = inside;
            if ((transition & fence.geofence.transitionTypes) != 0) {
                ArrayList<String> ids = new ArrayList<>(Collections.singletonList(fence.geofence.requestId));
                if (!send(fence.pendingIntent, new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids)))
                    it.remove(); // its PendingIntent was cancelled
            }
        }
        stopWatchingIfEmpty();
    }

    private static boolean send(PendingIntent pendingIntent, Intent extras) {
        try {
            pendingIntent.send(appContext, 0, extras);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }

    // haversine on a sphere of the Earth's mean radius
    private static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, a)));
    }
}
