package com.jalrera.travelizeultrastd.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void postsEachIntervalsFixAndKeepsTracking() {
        StubServerRule.reset();
        TestSupport.signIn(app);
        PreferenceUtils.setUserHasCheckedIn(app, "501");
        PreferenceUtils.addTimeIntervalToSharedPref(app, 1);
        PreferenceUtils.addlatestSignalStatusToPref(app, "Good"); // left from the last shift
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));

        // as HomeFragment.afterCheckInSuccess starts it
        Intent intent = new Intent(app, TrackingService.class);
        intent.setFlags(1);
        intent.putExtra("CALL_GPS_COORDINATES", true);
        TrackingService service = Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1).get();

        fix(12.9756, 77.6050);
        TestSupport.waitFor(() -> StubServerRule.requests("PostUserGetCordinates").size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        fix(12.9760, 77.6050);
        TestSupport.waitFor(() -> StubServerRule.requests("PostUserGetCordinates").size() == 2);

        List<Map<String, String>> posts = StubServerRule.requests("PostUserGetCordinates");
        assertEquals("12.9756", posts.get(0).get("Latitude"));
        assertEquals("12.976", posts.get(1).get("Latitude"));
        assertEquals("1", posts.get(1).get("UserId"));
        assertEquals("NA", posts.get(0).get("MobileNetwork"));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
