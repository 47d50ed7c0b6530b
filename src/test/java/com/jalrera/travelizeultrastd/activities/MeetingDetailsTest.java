/*
 * Exercises MeetingDetails opened for seeded meeting 101. It covers the travel-mode spinner filled
 * from the server, the directions button that needs a mode, the call button that depends on
 * check-in state, and the location updates that end when the activity is destroyed. setUp resets
 * the stub server, signs in, marks the user checked in, and grants fine location before building
 * the activity. The controller is kept so that a test can drive the lifecycle itself.
 */
package com.jalrera.travelizeultrastd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.customwidgits.LabelledSpinner;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeetingDetailsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so the last test can pause, stop and destroy the activity.
     */
    private ActivityController<MeetingDetails> controller;
    private MeetingDetails activity;

    @Before
    public void setUp() {
        StubServerRule.reset();
        TestSupport.signIn(app);
        // Checked in under "501", so the first half of the call test dials.
        PreferenceUtils.setUserHasCheckedIn(app, "501");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // seeded meeting 101 as MeetingsFragment passes it
        MeetingModel model = new Gson().fromJson("{MeetingID:'101',FullName:'Sri Lakshmi Traders',Phone:'9800000001',"
                + "Location:'MG Road, Bengaluru',Latitude:'12.9756',Longitude:'77.6050',OnTime:'10:00 AM'}", MeetingModel.class);
        controller = Robolectric.buildActivity(MeetingDetails.class, new Intent(app, MeetingDetails.class).putExtra("MEETING_MODEL", model)).setup();
        activity = controller.get();
    }

    @Test
    public void startNeedsAModeFromTheServersListThenOpensDirectionsWithIt() {
        Spinner spinner = ((LabelledSpinner) activity.findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner();
        // Six entries: "Select" plus the five modes the server lists.
        TestSupport.waitFor(() -> spinner.getCount() == 6);
        assertEquals("Select Bike Car Bus Auto Walk", String.join(" ", items(spinner)));
        // The dialog field is null once the list has loaded.
        assertNull(activity.dialog); // the list's progress dialog no longer blocks the screen

        activity.findViewById(R.id.activity_meeting_details_direction_button_id).performClick();
        // With "Select" still chosen, the click shows an alert and starts nothing.
        assertEquals("Please select mode of travel", TestSupport.alert());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Position 2 is "Car", which the MOT extra must carry.
        spinner.setSelection(2);
        activity.findViewById(R.id.activity_meeting_details_direction_button_id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Directions.class.getName(), next.getComponent().getClassName());
        assertEquals("Car", next.getStringExtra("MOT"));
        assertEquals("101", ((MeetingModel) next.getSerializableExtra("MEETING_MODEL")).getMeetingID());
    }

    @Test
    public void callDialsTheClientOnlyWhileCheckedIn() {
        // CALL_PHONE is granted only in this test.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.activity_meeting_details_call_button_id).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the model's Phone after "tel:".
        assertEquals("tel:9800000001", call.getDataString());

        // After checking out, the same click shows check_in_error instead of dialling.
        PreferenceUtils.setUserHasCheckedOut(app);
        activity.findViewById(R.id.activity_meeting_details_call_button_id).performClick();
        assertEquals(app.getString(R.string.check_in_error), TestSupport.alert());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeAFixEndsTheLocationUpdates() {
        // The wait ensures the location client exists, so there are updates to end.
        TestSupport.waitFor(() -> activity.mFusedLocationClient != null);
        controller.pause().stop().destroy();
        // The fix is delivered only after destroy.
        TestSupport.fix(app, 12.9757, 77.6051);
        // reverseGeocodingTask stays null, so that fix did not reach the activity.
        assertNull(activity.reverseGeocodingTask);
    }

    private static String[] items(Spinner spinner) {
        String[] items = new String[spinner.getCount()];
        // String.valueOf turns a null item into "null" rather than throwing.
        for (int i = 0; i < items.length; i++) items[i] = String.valueOf(spinner.getItemAtPosition(i));
        return items;
    }
}
