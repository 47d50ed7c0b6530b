/*
 * Exercises MeetingStatus, where a meeting's outcome is submitted after its route has ended. setUp
 * recreates what an ended bike route leaves behind: a started and an ended coordinate post for
 * meeting 101 on the stub server, and the route recorded in preferences and marked ended. Each
 * submit taps the button and then delivers a fix, and the fix is checked against the client's
 * coordinates. A successful submit posts the status, then the check-out, then returns to
 * NavigationActivity, and statusPostThenCheckOut verifies that order.
 */
package com.jalrera.travelizeultrastd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.customwidgits.LabelledSpinner;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.retrofitapi.APIService;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeetingStatusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MeetingStatus activity;

    // seeded meeting 101 after its route was started and ended by bike, as Directions leaves it
    @Before
    public void setUp() throws Exception {
        TestSupport.freshSignIn(app, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Checked in under meeting "501" before the screen opens.
        PreferenceUtils.setUserHasCheckedIn(app, "501");
        APIService route = ApiUtils.getAPIService("https://accounts.fieldroute.example/standard/api/user/PostUserGetCordinates/");
        route.postUserCoordinatesToServerInActivityForStarted("1", "77.6150", "12.9800", "80", "Good", "NA", "101", "Yes", "No", "Started", "No").execute();
        route.postUserCoordinatesToServerInActivityForEnded("1", "77.6055", "12.9758", "80", "Good", "NA", "101", "No", "Yes", "No").execute();
        // The mode stored here, "Bike", is the ModeOfTravel the first test expects in the status
        // post.
        PreferenceUtils.addMeetingIdToTheStaredRoute(app, "101", "Bike", "Sri Lakshmi Traders");
        PreferenceUtils.setStartedRouteEnded(app);

        MeetingModel model = new Gson().fromJson("{MeetingID:'101',FullName:'Sri Lakshmi Traders',Latitude:'12.9756',Longitude:'77.6050'}", MeetingModel.class);
        activity = Robolectric.buildActivity(MeetingStatus.class, new Intent(app, MeetingStatus.class).putExtra("MEETING_MODEL", model)).setup().get();
    }

    private void choose(int status) {
        ((LabelledSpinner) activity.findViewById(R.id.fragment_meeting_status_status_spinner_id)).getSpinner().setSelection(status);
        // Idling lets the spinner's posted selection callback run, so the status-dependent form is
        // in place before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // taps Submit with the device at the given place
    private void submitAt(double lat, double lng) {
        activity.findViewById(R.id.fragment_uplode_meet_result_submit_button).performClick();
        // The fix is delivered after the click, once the submit has asked for a location.
        TestSupport.fix(app, lat, lng);
    }

    // the status post, then the check-out, then the user is back on NavigationActivity
    private Map<String, String> statusPostThenCheckOut() {
        // The wait ends on exactly one check-out post with the activity finishing.
        TestSupport.waitFor(() -> StubServerRule.requests("PostMeetingCheckOut").size() == 1 && activity.isFinishing());
        List<Map<String, String>> posts = StubServerRule.requests();
        Map<String, String> status = StubServerRule.requests("PostUpdateExpenseNStatus").get(0);
        // indexOf over every recorded request shows the status post came before the check-out.
        assertTrue(posts.indexOf(status) < posts.indexOf(StubServerRule.requests("PostMeetingCheckOut").get(0)));
        assertEquals("101", StubServerRule.requests("PostMeetingCheckOut").get(0).get("MeetingID"));
        assertEquals(NavigationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Meeting checked out", ShadowToast.getTextOfLatestToast());
        // A completed check-out clears the started-route preference.
        assertFalse(PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(app));
        return status;
    }

    @Test
    public void completedWithNotesAndACameraPhotoIsPostedThenCheckedOut() throws Exception {
        // Position 1 is "Completed", as the assertion below shows.
        choose(1);
        ((EditText) activity.findViewById(R.id.fragment_uplode_meet_result_notes_id)).setText("Order of 20 boxes");
        TestSupport.takePhoto(activity, activity.findViewById(R.id.fragment_meeting_status_add_imege_recycleview));

        // 12.9770 is 0.0014° of latitude from the client's 12.9756, roughly 0.16 km, which is
        // accepted.
        submitAt(12.9770, 77.6050);
        Map<String, String> status = statusPostThenCheckOut();
        assertEquals("Completed Order of 20 boxes Bike", status.get("Status") + " " + status.get("Remarks") + " " + status.get("ModeOfTravel"));
        // The attachment equals the base64 string of the first image model.
        assertEquals(activity.travelImageModels.get(0).get_b64String(), status.get("Attachment"));
        // A Completed status sends no OnDate.
        assertFalse(status.containsKey("OnDate"));
    }

    // a picked picture that cannot be read: nothing is attached and the progress dialog ends
    @Test
    public void anUnreadablePictureEndsTheProgressDialog() {
        RecyclerView images = activity.findViewById(R.id.fragment_meeting_status_add_imege_recycleview);
        // Tapping the first image row opens a chooser dialog, and its positive button starts the
        // picker activity answered below.
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_travel_image_row_imageview_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The returned URI points at a file that does not exist, so the picture cannot be read.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///nowhere/photo.jpg")));
        TestSupport.waitFor(() -> activity.dialog == null);
        // The list still holds the single row it started with.
        assertEquals(1, images.getAdapter().getItemCount());
    }

    @Test
    public void farAwayIsRefusedWithTheDistanceAndAFollowUpNeedsItsDateAndTime() {
        // Position 2 is "Follow up".
        choose(2);
        // 12.9856 − 12.9756 = 0.01° of latitude, about 1.11 km, shown rounded as "1.1 kms".
        submitAt(12.9856, 77.6050);
        assertEquals("Can not submit because you are 1.1 kms far from this client location.", TestSupport.alert());

        // a time and no date: the message names the date
        TestSupport.pickTime(activity.findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id), 15, 30);
        submitAt(12.9770, 77.6050);
        // The expected message keeps its double space. No status is posted while the date is
        // missing.
        assertEquals("Please enter follow-up  date", TestSupport.alert());
        assertTrue(StubServerRule.requests("PostUpdateExpenseNStatus").isEmpty());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The field named to_date takes the follow-up date, set to tomorrow.
        TestSupport.pickDate(activity.findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id), tomorrow);

        submitAt(12.9770, 77.6050);
        Map<String, String> status = statusPostThenCheckOut();
        assertEquals("Follow up", status.get("Status"));
        // OnDate is sent as dd/MM/yyyy.
        assertEquals(String.format("%1$td/%1$tm/%1$tY", tomorrow), status.get("OnDate"));
        // 15:30 is sent in 12-hour form with no leading zero and no space before PM.
        assertEquals("3:30PM", status.get("OnTime"));
    }
}
