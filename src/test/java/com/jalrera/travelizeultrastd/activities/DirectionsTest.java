/*
 * Exercises the Directions activity's start-route and end-route flow against the stub server. Each
 * test builds the activity from a MeetingModel parsed out of JSON, clicks the route button, and
 * lets one GPS fix arrive through TestSupport.fix. It then checks the coordinate posts
 * StubServerRule recorded, the geofence broadcasts the app sent, and the button's label. In the
 * first test the end click has to follow the start click, because the same button changes from
 * "Start Route" to "End Route" and then on to the status screen.
 */
package com.jalrera.travelizeultrastd.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {
    /**
     * Shared by setUp, the helpers and the assertions that read preferences and sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The fine-location permission is passed to freshSignIn, so the route button's location
        // request runs signed in and with that grant in place.
        TestSupport.freshSignIn(app, Manifest.permission.ACCESS_FINE_LOCATION);
        // the phone's sticky battery state, read with every route post
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
    }

    // seeded meeting 101's client under the given meeting id, started as MeetingDetails/MeetingsFragment do
    private Directions open(String meetingId, String mot) {
        // Gson's fromJson parses leniently, so unquoted keys and single-quoted values are
        // accepted. Splicing in meetingId lets the same client be opened under another meeting id,
        // such as the already completed 103.
        MeetingModel model = new Gson().fromJson("{MeetingID:'" + meetingId + "',FullName:'Sri Lakshmi Traders',"
                + "Location:'MG Road',Latitude:'12.9756',Longitude:'77.6050'}", MeetingModel.class);
        // The extra keys match those the activity is started with by the meeting screens.
        Intent intent = new Intent(app, Directions.class).putExtra("MEETING_MODEL", model).putExtra("MOT", mot);
        // setup() runs create, start, resume and makes the window visible, so views can be looked
        // up right away.
        return Robolectric.buildActivity(Directions.class, intent).setup().get();
    }

    private TextView view(Directions activity, int id) {
        return activity.findViewById(id);
    }

    // clicks the route button and lets the GPS deliver one fix
    private void clickWithFix(Directions activity, double lat, double lng, boolean mock) {
        view(activity, R.id.activity_directions_route_button_id).performClick();
        // Advancing the main looper's clock by 20 s runs any work the click posted with a delay
        // before the fix is delivered.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        TestSupport.fix(app, lat, lng, mock);
    }

    /**
     * The broadcast list keeps growing through a test, so get(0) is the first fence the app sent
     * in it.
     */
    private List<Intent> fenceBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "GEO_FENCE_BROADCAST_ACTION".equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void startsTheRouteFencesTheClientThenEndsItWithTheServersDistanceAndTime() throws Exception {
        Directions activity = open("101", "Bike");
        TextView button = view(activity, R.id.activity_directions_route_button_id);
        assertEquals("Start Route", button.getText().toString());

        clickWithFix(activity, 12.9750, 77.6070, false);
        // The coordinate post is asynchronous, so the test polls until the label flips rather than
        // asserting at once.
        TestSupport.waitFor(() -> "End Route".contentEquals(button.getText()));
        // fields prints the listed keys of the first recorded request as key=value pairs in the
        // given order. The fix latitude 12.9750 is recorded as 12.975.
        assertEquals("MeetingID=101 Latitude=12.975 Longitude=77.607 StartPoint=Yes EndPoint=No Status=Started MockLocation=No",
                TestSupport.fields(StubServerRule.requests("PostUserGetCordinates").get(0), "MeetingID", "Latitude", "Longitude", "StartPoint", "EndPoint", "Status", "MockLocation"));
        // MOT and client name reach the started-route preference in their places
        assertEquals("Bike Sri Lakshmi Traders", PreferenceUtils.getMOTFromStartRoutePreference(app) + " " + PreferenceUtils.getClientNameFromStartRoutePreference(app));
        // The fence is centred on the client's coordinates from the model (12.9756, 77.6050), not
        // on the fix (12.9750, 77.6070). A delta of 0 demands exact equality.
        Intent fence = fenceBroadcasts().get(0);
        assertTrue(fence.getBooleanExtra("IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE", false));
        assertEquals(12.9756, fence.getDoubleExtra("LAT", 0), 0);
        assertEquals(77.6050, fence.getDoubleExtra("LNG", 0), 0);
        // opened again from the meetings list for the running route
        assertEquals("End Route", view(open("101", "NA"), R.id.activity_directions_route_button_id).getText().toString());

        // ended with a mock fix, which is posted flagged
        clickWithFix(activity, 12.9850, 77.6070, true);
        // The view starts empty and is filled once the end-of-route reply comes back, which is
        // what the wait below relies on.
        TextView timeAndDistance = view(activity, R.id.activity_directions_time_and_distance_id);
        TestSupport.waitFor(() -> timeAndDistance.getText().length() > 0);
        assertEquals("MeetingID=101 Latitude=12.985 EndPoint=Yes MockLocation=Yes",
                TestSupport.fields(StubServerRule.requests("PostUserGetCordinates").get(1), "MeetingID", "Latitude", "EndPoint", "MockLocation"));
        // The stub server is asked for the distance directly, so the expected text is built from
        // its own TimeTaken instead of a hard-coded time.
        JSONObject server = new JSONObject(ApiUtils.getAPIService("https://accounts.fieldroute.example/standard/api/user/PostUpdateDistance/")
                .postToGetTheDistanceTravelled("101").execute().body().string());
        assertEquals("1.11 km", server.getString("DistanceTravelled"));
        // The view joins the two parts with four spaces.
        assertEquals("Time taken: " + server.getString("TimeTaken") + "    Distance: 1.11 km", timeAndDistance.getText().toString());

        // Once the route has ended, the same button opens MeetingStatus for the meeting.
        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetingStatus.class.getName(), next.getComponent().getClassName());
        assertEquals("101", ((MeetingModel) next.getSerializableExtra("MEETING_MODEL")).getMeetingID());
    }

    @Test
    public void startsTheRouteToAClientWhosePlaceWasNeverTagged() throws Exception {
        // scheduled for seeded client 3 as AddmeetingAct does, with its Latitude and Longitude "" (the stub's first new id is 1000)
        ApiUtils.getAPIService("https://accounts.fieldapp.example/standard/api/user/PostScheduleMeeting/").postScheduleMeeting("1", "Pending",
                String.format("%td/%<tm/%<tY", Calendar.getInstance()), "05:00 PM", "Green Leaf Stores", "9800000003", "Jayanagar, Bengaluru", "", "").execute();
        // The empty Latitude and Longitude strings model a client whose place was never tagged.
        MeetingModel model = new Gson().fromJson("{MeetingID:'1000',FullName:'Green Leaf Stores',Location:'Jayanagar, Bengaluru',Latitude:'',Longitude:''}", MeetingModel.class);
        Directions activity = Robolectric.buildActivity(Directions.class, new Intent(app, Directions.class).putExtra("MEETING_MODEL", model).putExtra("MOT", "Bike")).setup().get();

        clickWithFix(activity, 12.9302, 77.5828, false);
        TestSupport.waitFor(() -> "End Route".contentEquals(view(activity, R.id.activity_directions_route_button_id).getText()));
        // A default of 1 would show through if LAT were missing, so this passes only when the
        // extra is present and equal to 0.0.
        assertEquals(0.0, fenceBroadcasts().get(0).getDoubleExtra("LAT", 1), 0);
    }

    @Test
    public void aRefusedStartShowsTheServersMessageUnderTheAlertTitleAndKeepsTheRouteUnstarted() {
        // seeded meeting 103 is already Completed
        Directions activity = open("103", "Bike");
        // The start is refused because meeting 103 is seeded as already Completed.
        clickWithFix(activity, 12.9750, 77.6070, false);
        // The wait covers both the dialog appearing and its message view being in place.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Alert!!", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog's message text comes from the server's refusal.
        assertEquals("This meeting is Completed", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Start Route", view(activity, R.id.activity_directions_route_button_id).getText().toString());
        // A refused start sends no geofence broadcast.
        assertTrue(fenceBroadcasts().isEmpty());
    }
}
