/*
 * Runs the location-tracking service under Robolectric with a signed-in, checked-in user, a
 * tracking interval of 1 in preferences and a sticky battery broadcast. It then feeds fixes,
 * signal, network and provider changes and reads the stub server's requests, the offline database
 * and the posted notifications. start builds the service with the intent flags and extra used at
 * check-in. The tests cover posting each interval with signal and mock flags, taking no fix after
 * destroy, storing offline without a network, and reporting GPS turned off. The last test covers
 * the geofence that the directions screen's Start Route arms, whose transition service is run by
 * hand from the intent the fence started.
 */
package com.jalrera.travelizeultrastd.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.activities.Directions;
import com.jalrera.travelizeultrastd.database.OfflineDatabase;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.model.UserLocDataModel;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.junit.Before;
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
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

    @Before
    public void setUp() {
        TestSupport.freshSignIn(app, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceUtils.setUserHasCheckedIn(app, "501");
        PreferenceUtils.addTimeIntervalToSharedPref(app, 1);
        // Sticky, so the service can read it at any time. Level 80 of scale 100 is posted as
        // BatteryStrength "80%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
    }

    // as HomeFragment.afterCheckInSuccess starts it
    private TrackingService start() {
        Intent intent = new Intent(app, TrackingService.class);
        intent.setFlags(1);
        intent.putExtra("CALL_GPS_COORDINATES", true);
        // Start flags 0 and start id 1, then get() returns the running service for the shadow
        // checks.
        return Robolectric.buildService(TrackingService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void postsEachIntervalsFixAndKeepsTracking() {
        // A stale "Good" must not reach the first post, which reports "NA" below.
        PreferenceUtils.addlatestSignalStatusToPref(app, "Good"); // left from the last shift
        TrackingService service = start();

        TestSupport.fix(app, 12.9756, 77.6050, false);
        TestSupport.waitFor(() -> StubServerRule.requests("PostUserGetCordinates").size() == 1);
        // Moves the main looper clock forward 11 s, so the next fix falls in a later interval and
        // is posted as a second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // full GSM signal: -51 dBm is 31 on the 0 to 31 scale
        shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-51, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        TestSupport.fix(app, 12.9760, 77.6050, true);
        TestSupport.waitFor(() -> StubServerRule.requests("PostUserGetCordinates").size() == 2);

        List<Map<String, String>> posts = StubServerRule.requests("PostUserGetCordinates");
        assertEquals("12.9756", posts.get(0).get("Latitude"));
        // The latitude is posted as the number's plain string, so 12.9760 becomes "12.976".
        assertEquals("12.976", posts.get(1).get("Latitude"));
        assertEquals("1", posts.get(1).get("UserId"));
        assertEquals("80%", posts.get(0).get("BatteryStrength"));
        assertEquals("NA", posts.get(0).get("MobileNetwork"));
        assertEquals("Excellent", posts.get(1).get("MobileNetwork"));
        shadowOf(telephony).setSignalStrength(new SignalStrength()); // GSM 99: unknown
        // The service is still listening, so the unknown signal rewrites the stored status to
        // "NA".
        assertEquals("NA", PreferenceUtils.getlatestSignalStatus(app));
        // the service asks only the device Geocoder, which finds nothing under Robolectric
        assertEquals("NA", posts.get(0).get("Location"));
        assertEquals("No", posts.get(0).get("MockLocation"));
        assertEquals("Yes", posts.get(1).get("MockLocation"));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void takesNoFixOnceCheckOutHasDestroyedIt() {
        // started twice, as a second start command does, then stopped by the check-out
        Robolectric.buildService(TrackingService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        // Given after the destroy, when no location request of the service should remain.
        TestSupport.fix(app, 12.9756, 77.6050, false);
        // a fix taken for posting has its time stamped at once, before the post goes out
        assertEquals(0, PreferenceUtils.getLocationTimeStampFromSharedPref(app));
        assertTrue(StubServerRule.requests("PostUserGetCordinates").isEmpty());
    }

    @Test
    public void keepsAFixInTheOfflineDatabaseWithoutNetwork() {
        start();
        // A null active network makes the service treat the device as offline and store the fix
        // instead of posting it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestSupport.fix(app, 12.9756, 77.6050, false);
        TestSupport.waitFor(() -> !new OfflineDatabase(app).getUserLocFromDb().isEmpty());

        UserLocDataModel row = new OfflineDatabase(app).getUserLocFromDb().get(0);
        // As posted, numbers lose trailing zeros, so 77.6050 is stored as 77.605, and without
        // signal or geocoder both network and location are "NA".
        assertEquals("1 12.9756 77.605 80% NA NA No", row.getUserId() + " " + row.getLatitude() + " " + row.getLongitude() + " "
                + row.getBatteryStrength() + " " + row.getMobileNetwork() + " " + row.getLocation() + " " + row.getMockLocation());
        assertTrue(StubServerRule.requests("PostUserGetCordinates").isEmpty());
    }

    @Test
    public void reportsGpsTurnedOffAndAsksToTurnItOn() {
        start();
        // Turning the GPS provider off must make the service report it to the server and notify
        // the user.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestSupport.waitFor(() -> !StubServerRule.requests("PostUpdateGPSStatus").isEmpty());

        Map<String, String> post = StubServerRule.requests("PostUpdateGPSStatus").get(0);
        assertEquals("1 Off", post.get("UserId") + " " + post.get("GPS"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertEquals("Please enable your device GPS and keep gps mode accuracy high", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap opens the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(notification.contentIntent).getSavedIntent().getAction());

        // without the location permission it asks for that, opening the app's own settings screen
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Switched on and off again, so a fresh provider change is seen with the permissions
        // denied.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102);
        // A "package:" URI names the app's own details screen in the system settings.
        assertEquals("package:com.jalrera.travelizeultrastd", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void theFenceArmedByStartRouteReportsArrivalAndDepartureThroughGeofenceTrasitionService() throws InterruptedException {
        start();

        // Start Route on seeded meeting 101, about 1 km from the client
        MeetingModel model = new Gson().fromJson("{MeetingID:'101',FullName:'Sri Lakshmi Traders',Latitude:'12.9756',Longitude:'77.6050'}", MeetingModel.class);
        Directions directions = Robolectric.buildActivity(Directions.class, new Intent(app, Directions.class)
                .putExtra("MEETING_MODEL", model).putExtra("MOT", "Bike")).setup().get();
        TextView button = directions.findViewById(R.id.activity_directions_route_button_id);
        button.performClick();
        // The fix 12.9850 lies 0.0094 degree, about 1 km, north of the client, so Start Route
        // begins outside the fence.
        TestSupport.fix(app, 12.9850, 77.6050, false);
        TestSupport.waitFor(() -> "End Route".contentEquals(button.getText()));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 0.0004 degree, about 44 m, from the client, which counts as arriving at the premises.
        TestSupport.fix(app, 12.9760, 77.6050, false);
        runGeofenceService("PostMeetingCheckIn");
        assertEquals("You have entered the premises of Sri Lakshmi Traders",
                shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));

        TestSupport.fix(app, 12.9850, 77.6050, false);
        runGeofenceService("PostMeetingCheckOut");
        assertEquals("You have exited the premises of Sri Lakshmi Traders",
                shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("101 101", StubServerRule.requests("PostMeetingCheckIn").get(0).get("MeetingID") + " "
                + StubServerRule.requests("PostMeetingCheckOut").get(0).get("MeetingID"));
    }

    // the fence's PendingIntent started the service: run it with that intent, as the system does
    private void runGeofenceService(String expectedPost) throws InterruptedException {
        Intent started;
        // Skips services started for other reasons, such as tracking, until the transition
        // service's start is found.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!GeofenceTrasitionService.class.getName().equals(started.getComponent().getClassName()));
        GeofenceTrasitionService service = Robolectric.buildService(GeofenceTrasitionService.class, started).create().startCommand(0, 1).get();
        // it lasts until the reply, handled on the main looper held here, as the system may end a stopped service's process
        Thread.sleep(500);
        // Half a second later it is still running, because the reply waits on the main looper,
        // which the test has not yet run.
        assertFalse(shadowOf(service).isStoppedBySelf());
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Exactly one post per transition shows the fence fired once for each crossing.
        assertEquals(1, StubServerRule.requests(expectedPost).size());
    }
}
