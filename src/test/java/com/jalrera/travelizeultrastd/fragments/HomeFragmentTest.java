/*
 * Drives the home tab of the navigation screen under Robolectric and checks what its Check-In /
 * Check-Out button and meeting counters do. Each test signs in, builds the navigation activity and
 * takes its first pager page as the home fragment. It then taps the button, feeds GPS fixes, and
 * reads the labels, the stub server's recorded requests, the stored preferences and the services
 * started or stopped. The helpers read views through the fragment's root view, so openHome must
 * run before text or tapWithFix. The tests cover a full check-in then check-out, refusals without
 * permission or for a mock fix, and a destroyed screen that posts nothing.
 */
package com.jalrera.travelizeultrastd.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.services.TrackingService;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * The Robolectric application, used for preferences, permission grants and the shadows that
     * record started services and dialogs.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeFragment home;
    private ActivityController<NavigationActivity> controller;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts signed in, and no permission is granted
        // unless the test grants it itself.
        TestSupport.freshSignIn(app);
    }

    private void openHome() {
        // setup() takes the activity through create, start and resume, so the fragment's views
        // exist. Page 0 of the activity's adapter is the home fragment.
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        home = (HomeFragment) controller.get().adapter.getItem(0);
    }

    private String text(int id) {
        // Reads through home.viewFragment, the fragment's inflated root view, so it fails with a
        // null pointer if openHome has not run.
        return ((TextView) home.viewFragment.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the framework id of an alert dialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // taps Check-In / Check-Out and lets the GPS deliver one fix
    private void tapWithFix(double lat, double lng, boolean mock) {
        // The click comes first so the location request is listening when TestSupport.fix delivers
        // the position.
        home.viewFragment.findViewById(R.id.fragment_home_check_in_out).performClick();
        TestSupport.fix(app, lat, lng, mock);
    }

    @Test
    public void showsTodaysMeetingCountsPerStatus() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openHome();
        // The counters are filled asynchronously, so this waits until the total label carries its
        // "MEETINGS " prefix before reading any of them.
        TestSupport.waitFor(() -> text(R.id.fragment_home_no_of_meet_total).startsWith("MEETINGS "));
        // seed: 1 completed, 1 follow up, 1 cancelled, 2 pending of 5
        assertEquals("1 1 1 2 MEETINGS - 5", text(R.id.fragment_home_no_of_meet_compleated) + " "
                + text(R.id.fragment_home_no_of_meet_follow_up) + " " + text(R.id.fragment_home_no_of_meet_cancelled) + " "
                + text(R.id.fragment_home_no_of_meet_pending) + " " + text(R.id.fragment_home_no_of_meet_total));
    }

    @Test
    public void checksInAtTheWebGeocodedPlaceAndStartsTrackingThenChecksOutAndStopsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openHome();
        // No check-in has been stored yet in this test, so the button offers Check-In.
        assertEquals("Check-In", text(R.id.fragment_home_check_in_out));

        tapWithFix(12.9757, 77.6051, false);
        TestSupport.waitFor(() -> "Check-Out".equals(text(R.id.fragment_home_check_in_out)));
        // the device Geocoder finds nothing, so the web geocoder named the place
        assertEquals("12.9757,77.6051", StubServerRule.requests("json").get(0).get("latlng"));
        assertEquals("UserId=1 Latitude=12.9757 Longitude=77.6051 location=MG Road, Bengaluru, Karnataka 560001, India",
                TestSupport.fields(StubServerRule.requests("PostCheckIn").get(0), "UserId", "Latitude", "Longitude", "location"));
        // Stored by a successful check-in; the check-out post below must send this same id as
        // AttendanceID.
        String attendanceId = PreferenceUtils.getCheckedInUserAttenceId(app);
        assertNotNull(attendanceId);
        assertTrue(PreferenceUtils.getTodayCheckInTimeStamp(app) > 0);
        // getNextStartedService returns the oldest start not yet read, which here is the tracking
        // service started by the check-in.
        Intent tracking = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), tracking.getComponent().getClassName());
        assertTrue(tracking.getBooleanExtra("CALL_GPS_COORDINATES", false));

        // With the button now reading Check-Out, the same tap and a new fix run the check-out
        // path.
        tapWithFix(12.9353, 77.6246, false);
        TestSupport.waitFor(() -> "Check-In".equals(text(R.id.fragment_home_check_in_out)));
        assertEquals("AttendanceID=" + attendanceId + " Latitude=12.9353 location=Koramangala, Bengaluru, Karnataka 560034, India",
                TestSupport.fields(StubServerRule.requests("PostCheckOut").get(0), "AttendanceID", "Latitude", "location"));
        assertFalse(PreferenceUtils.getIsUserCheckedIn(app));
        // Check-out clears the check-in time stamp back to 0 as well as the checked-in flag.
        assertEquals(0, PreferenceUtils.getTodayCheckInTimeStamp(app));
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void refusesCheckInWithoutLocationPermissionAndForAMockFix() {
        // Location permission is not granted yet, so the tap shows the permission dialog and asks
        // for no fix.
        openHome();
        home.viewFragment.findViewById(R.id.fragment_home_check_in_out).performClick();
        assertEquals("Please grant location permission", message(ShadowDialog.getLatestDialog()));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tapWithFix(12.9757, 77.6051, true);
        // fakeGpsDialog is a static dialog in CommonFunc, so it is compared by identity with the
        // latest dialog shown.
        assertSame(CommonFunc.fakeGpsDialog, ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.disable_fake_loc), message(CommonFunc.fakeGpsDialog));
        // no GPS fix in 15 s: the fused fallback's mock fix is refused as well
        CommonFunc.fakeGpsDialog.dismiss();
        home.viewFragment.findViewById(R.id.fragment_home_check_in_out).performClick();
        // Moves the main looper clock past the 15 s wait, so the fused fallback request runs
        // before the mock fix below arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        TestSupport.fix(app, 12.9757, 77.6051, true);
        assertSame(CommonFunc.fakeGpsDialog, ShadowDialog.getLatestDialog());
        // The refusals stop before geocoding, so neither the geocoder nor the check-in endpoint
        // received a request.
        assertTrue(StubServerRule.requests("json").isEmpty() && StubServerRule.requests("PostCheckIn").isEmpty());
        assertEquals("Check-In", text(R.id.fragment_home_check_in_out));
        assertFalse(PreferenceUtils.getIsUserCheckedIn(app));
    }

    @Test
    public void aClosedScreenGetsNoFallbackFixAndNoCheckIn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openHome();
        // closed while waiting for a GPS fix: the 15 s fallback never fires
        home.viewFragment.findViewById(R.id.fragment_home_check_in_out).performClick();
        // Lets the work posted by the click run, so the GPS wait and its 15 s fallback are
        // scheduled before the screen goes.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the activity down in lifecycle order, which is where the fragment must cancel its
        // pending fallback.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        // closed while the web geocoder answers: its answer is dropped
        openHome();
        tapWithFix(12.9757, 77.6051, false);
        TestSupport.waitFor(() -> home.asyncTaskToGetTheAddress != null);
        // Kept in a local variable because the check below must outlive the destroyed fragment.
        AsyncTask<?, ?, ?> lookup = home.asyncTaskToGetTheAddress;
        controller.pause().stop().destroy();
        // Waits until the lookup has run to its end after the destroy. Only then does an empty
        // PostCheckIn list show that the answer was dropped.
        TestSupport.waitFor(() -> lookup.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(StubServerRule.requests("PostCheckIn").isEmpty());
    }
}
