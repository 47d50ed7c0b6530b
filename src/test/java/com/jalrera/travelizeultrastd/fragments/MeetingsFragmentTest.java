/*
 * Exercises the meetings tab and the screens it opens: the day's meeting list, scheduling a
 * meeting with a picked client, adding and tagging clients, and cancelling by long press. setUp
 * grants both location permissions, stores a check-in with attendance id 501, switches the bottom
 * navigation to the meetings page and waits for today's five rows. Robolectric does not run
 * activities launched by the code under test on its own, so follow takes the last started intent
 * from the launcher, checks its class and builds that activity. Results go back through
 * receiveResult, using the intent kept in started so the request code matches. Outcomes are read
 * from row texts, dialogs, toasts and the stub server's per-endpoint requests.
 */
package com.jalrera.travelizeultrastd.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.activities.AddmeetingAct;
import com.jalrera.travelizeultrastd.activitysforresults.ClientNameActForRes;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp") // a phone's height: the title row and today's five meetings all show
public class MeetingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity under test. Its navigation and adapter fields pick the meetings page.
     */
    private NavigationActivity nav;
    /**
     * Page 1 of the activity's adapter, taken after the meetings tab is selected.
     */
    private MeetingsFragment meetings;
    private Intent started; // the intent of the activity last followed

    @Before
    public void setUp() {
        TestSupport.freshSignIn(app, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Tests that need the "check-in first" refusal call setUserHasCheckedOut, then restore
        // this same id to go on.
        PreferenceUtils.setUserHasCheckedIn(app, "501"); // as check-in stores it
        nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        nav.navigation.setSelectedItemId(R.id.navigation_meeting);
        meetings = (MeetingsFragment) nav.adapter.getItem(1);
        // The list loads asynchronously and its rows are laid out on frames, so this waits until
        // five data rows are present.
        TestSupport.waitWithFrames(() -> rows(meetings.viewFragment).size() == 5);
    }

    // "client time status" of each meeting row shown (the title row has none)
    private static List<String> rows(View page) {
        // Only rows the RecyclerView has laid out are its children, which is why the screen height
        // is fixed to fit the title row and five meetings.
        RecyclerView list = page.findViewById(R.id.fragment_meeting_recycleview_id);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The title row has no client view, so the null check skips it; indexes into the
            // list's children still count it as child 0.
            if (row.findViewById(R.id.meeting_list_data_row_client_id) != null)
                r.add(text(row, R.id.meeting_list_data_row_client_id) + " " + text(row, R.id.meeting_list_data_row_time_id)
                        + " " + text(row, R.id.meeting_list_data_row_status_id));
        }
        return r;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // the activity `from` started last, built with its intent as the system would
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity hands out each started intent once. It is kept in started so a
        // result can later be returned against that exact request.
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Building with the intent gives the new activity the extras the launcher put in, as a
        // real launch would.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private AddmeetingAct openAddMeeting() {
        meetings.viewFragment.findViewById(R.id.fragment_meeting_add_meeting).performClick();
        return follow(nav, AddmeetingAct.class);
    }

    private ClientNameActForRes openClientPicker(AddmeetingAct add, int count) {
        // Tapping the client name field launches the client picker from the add-meeting screen.
        add.findViewById(R.id.activity_add_meeting_customer_name_edittext_id).performClick();
        ClientNameActForRes picker = follow(add, ClientNameActForRes.class);
        // The picker fills its list asynchronously; count is the number of client rows expected
        // once it has.
        TestSupport.waitWithFrames(() -> clientRows(picker).getChildCount() == count);
        return picker;
    }

    private static RecyclerView clientRows(ClientNameActForRes picker) {
        // The picker's client list uses the products recycler view id.
        return picker.findViewById(R.id.activity_business_add_products_recycleview_id);
    }

    // the place picker stand-in that `from` opened, picked as it stands; its result goes back to `from`
    private void pickPlace(Activity from, String address) {
        // The place picker is opened by the code under test, so it is built from that intent
        // rather than started directly.
        PlacePickMap map = follow(from, PlacePickMap.class);
        ((TextView) map.getWindow().getDecorView().findViewWithTag("PLACE_PICKER_ADDRESS")).setText(address);
        // Tapping the view tagged PICK sets the picker's result. The next line hands that result
        // to from, as the system would on return.
        map.getWindow().getDecorView().findViewWithTag("PICK").performClick();
        shadowOf(from).receiveResult(started, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    @Test
    public void meetingTabListsTheDaysMeetingsWithTimeAndStatus() {
        // The rows keep the order of the list as served, which here is not sorted by time: the
        // 09:00 meeting comes third.
        assertEquals(List.of("Sri Lakshmi Traders 10:00 AM Pending", "Nandi Hardware 11:30 AM Pending",
                "Green Leaf Stores 09:00 AM Completed", "Kaveri Agencies 02:00 PM Follow up",
                "Sri Lakshmi Traders 04:30 PM Cancelled"), rows(meetings.viewFragment));
        View date = meetings.viewFragment.findViewById(R.id.fragment_meeting_date_id);

        // In these tests the second argument is a day offset from today: 1 is the next day with
        // one seeded meeting, and 5 is a day without any.
        TestSupport.pickDate(date, 1);
        TestSupport.waitWithFrames(() -> rows(meetings.viewFragment).size() == 1);
        assertEquals(List.of("Nandi Hardware 10:30 AM Pending"), rows(meetings.viewFragment));

        // a day without meetings: the server's empty list is reported as error 30 and the list empties
        TestSupport.pickDate(date, 5);
        // The refusal arrives asynchronously as an AlertDialog, so the wait is on its appearance,
        // not on the list.
        TestSupport.waitWithFrames(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Alert!!: Error code 30", TestSupport.shownAlert());
        assertEquals(View.VISIBLE, meetings.viewFragment.findViewById(R.id.fragment_meeting_no_meeting_found).getVisibility());
        assertTrue(rows(meetings.viewFragment).isEmpty());
    }

    @Test
    public void scheduledMeetingWithAPickedClientIsListedOnItsDay() {
        AddmeetingAct add = openAddMeeting();
        // The picker lists the four seeded clients before any filter.
        ClientNameActForRes picker = openClientPicker(add, 4);
        ((SearchView) picker.findViewById(R.id.activity_business_add_products_searchview_id)).setQuery("lakshmi", false);
        TestSupport.waitWithFrames(() -> clientRows(picker).getChildCount() == 1);
        // Selecting a row sets the picker's result and finishes it, which the next assert confirms
        // before the result is passed back.
        clientRows(picker).getChildAt(0).findViewById(R.id.selection_row_textview_id).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(add).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The add-meeting screen fills mobile, email and location from the picked client's data in
        // the returned result.
        assertEquals("9800000001", text(add.getWindow().getDecorView(), R.id.activity_add_meeting_mobile_no_edittext_id));
        assertEquals("lakshmi@traders.example", text(add.getWindow().getDecorView(), R.id.activity_add_meeting_email_edittext_id));
        assertEquals("MG Road, Bengaluru", text(add.getWindow().getDecorView(), R.id.activity_add_meeting_location_edittext_id));

        // refused with no call: a missing date, then a missing time, then no check-in
        TextView date = add.findViewById(R.id.activity_add_meeting_date_id), time = add.findViewById(R.id.activity_add_meeting_time_id);
        View schedule = add.findViewById(R.id.activity_add_meeting_button_id);
        // With no date set, the schedule tap only marks the date field and sends nothing.
        schedule.performClick();
        assertEquals("Please enter meeting date", String.valueOf(date.getError()));
        // pickDate returns the date text it set, which must come back unchanged as OnDate in the
        // post.
        String tomorrow = TestSupport.pickDate(date, 1);
        assertNull(date.getError());
        schedule.performClick();
        assertEquals("Please enter meeting time", String.valueOf(time.getError()));
        time.performClick();
        // Tapping the time field opens a TimePickerDialog. Setting 15:45 and pressing its positive
        // button calls the screen's time listener.
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(15, 45);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the listener's posted work run before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The time is shown in 12-hour form: hour 15 with minute 45 becomes "03:45 PM".
        assertEquals("03:45 PM", time.getText().toString());
        // Both fields are now valid, so the only remaining reason to refuse is the missing
        // check-in.
        PreferenceUtils.setUserHasCheckedOut(app);
        schedule.performClick();
        assertEquals("Alert!!: Please check-in first.. .", TestSupport.shownAlert());

        PreferenceUtils.setUserHasCheckedIn(app, "501");
        schedule.performClick();
        // A successful post finishes the screen, which marks the end of the asynchronous request.
        TestSupport.waitWithFrames(add::isFinishing);
        assertEquals("Meeting scheduled successfully", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = StubServerRule.requests("PostScheduleMeeting").get(0);
        assertEquals(tomorrow, sent.get("OnDate"));
        assertEquals("12.9756", sent.get("Latitude"));
        assertEquals("77.6050", sent.get("Longitude"));
        assertEquals(1, StubServerRule.requests("PostScheduleMeeting").size()); // none from the refusals
        // Picking the next day again on the meetings tab reloads it, so the seeded meeting and the
        // new one make two rows.
        TestSupport.pickDate(meetings.viewFragment.findViewById(R.id.fragment_meeting_date_id), 1);
        TestSupport.waitWithFrames(() -> rows(meetings.viewFragment).size() == 2);
        assertEquals("Sri Lakshmi Traders 03:45 PM Pending", rows(meetings.viewFragment).get(1));
    }

    @Test
    public void clientAddedWithAPickedPlaceIsInThePickersList() {
        // Given before the screen opens, this fix supplies the client's coordinates posted below.
        // The place picker is given only an address text.
        TestSupport.fix(app, 12.9784, 77.6408);
        AddmeetingAct add = openAddMeeting();
        add.findViewById(R.id.activity_add_meeting_add_customer_id).performClick();
        // The add-client dialog is kept in the activity's dialogAddClient field, so the test fills
        // its fields directly.
        Dialog dialog = add.dialogAddClient;
        ((TextView) dialog.findViewById(R.id.add_client_dialog_customer_name_id)).setText("Ravi Stores");
        ((TextView) dialog.findViewById(R.id.add_client_dialog_customer_contact_persion_id)).setText("Ravi");
        ((TextView) dialog.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setText("9800000009");
        // Tapping the location field opens the place picker from the add-meeting activity, so the
        // result goes back to add and then into the dialog.
        dialog.findViewById(R.id.add_client_dialog_customer_location_id).performClick();
        pickPlace(add, "Indiranagar, Bengaluru");
        assertEquals("Indiranagar, Bengaluru", text(dialog.getWindow().getDecorView(), R.id.add_client_dialog_customer_location_id));

        dialog.findViewById(R.id.add_client_dialog_add_customer_button_id).performClick();
        // The dialog closes once the add-client request has been answered, so the recorded request
        // can be read after this wait.
        TestSupport.waitWithFrames(() -> !dialog.isShowing());
        Map<String, String> sent = StubServerRule.requests("PostAddClients").get(0);
        assertEquals("Ravi Stores", sent.get("FullName"));
        assertEquals("12.9784", sent.get("Latitude"));
        assertEquals("77.6408", sent.get("Longitude"));
        // the picker opens on its own, listing the new client with the seeded four
        ClientNameActForRes picker = follow(add, ClientNameActForRes.class);
        // Five rows means the four seeded clients plus the new one, which comes last at index 4.
        TestSupport.waitWithFrames(() -> clientRows(picker).getChildCount() == 5);
        assertEquals("Ravi Stores", text(clientRows(picker).getChildAt(4), R.id.selection_row_textview_id));
    }

    @Test
    public void taggingAClientAtTheCurrentFixMakesItsRowReadReTag() {
        AddmeetingAct add = openAddMeeting();
        ClientNameActForRes picker = openClientPicker(add, 4);
        // Child 2 of the picker's list is the third seeded client, whose id is 3. It has no tag
        // yet, so its row reads "Tag".
        View row = clientRows(picker).getChildAt(2);
        assertEquals("Green Leaf Stores", text(row, R.id.selection_row_textview_id));
        assertEquals("Tag", text(row, R.id.selection_row_tag_textview));
        PreferenceUtils.setUserHasCheckedOut(app);
        row.findViewById(R.id.selection_row_tag_loc_button).performClick();
        assertEquals("Alert!!: Please check-in first.. .", TestSupport.shownAlert());
        // Refused before opening anything: no place picker was started by the picker.
        assertNull(shadowOf(picker).getNextStartedActivity());

        PreferenceUtils.setUserHasCheckedIn(app, "501");
        // Sets the position the tag is taken at; the posted Latitude and Longitude must equal it.
        TestSupport.fix(app, 12.9299, 77.5826);
        row.findViewById(R.id.selection_row_tag_loc_button).performClick();
        pickPlace(picker, "Jayanagar 4th Block");
        // The progress dialog field is cleared when the tag request ends, so the post has been
        // made by then.
        TestSupport.waitFor(() -> picker.dialogProgress == null);
        Map<String, String> sent = StubServerRule.requests("PostTagClient").get(0);
        assertEquals("3", sent.get("ClientID"));
        assertEquals("12.9299", sent.get("Latitude"));
        assertEquals("77.5826", sent.get("Longitude"));
        assertEquals("Jayanagar 4th Block", sent.get("Location"));
        // The row is rebound after the reply, so the main looper must run before its label changes
        // to "Re-tag".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Re-tag", text(clientRows(picker).getChildAt(2), R.id.selection_row_tag_textview));
    }

    @Test
    public void tagChosenAfterThePickerWasRecreatedIsPosted() {
        AddmeetingAct add = openAddMeeting();
        add.findViewById(R.id.activity_add_meeting_customer_name_edittext_id).performClick();
        // Built through a controller, not follow, so the picker can be recreated while the place
        // picker is open.
        ActivityController<ClientNameActForRes> picker = Robolectric.buildActivity(ClientNameActForRes.class, shadowOf(add).getNextStartedActivity()).setup();
        TestSupport.waitWithFrames(() -> clientRows(picker.get()).getChildCount() == 4);
        TestSupport.fix(app, 12.9299, 77.5826);
        clientRows(picker.get()).getChildAt(2).findViewById(R.id.selection_row_tag_loc_button).performClick();
        picker.recreate(); // e.g. rotated while the place picker is open
        // picker.get() now returns the recreated instance, which receives the result. The post
        // still names client 3, so the row chosen before recreation has to survive it.
        pickPlace(picker.get(), "Jayanagar 4th Block");
        TestSupport.waitFor(() -> StubServerRule.requests("PostTagClient").size() == 1);
        assertEquals("ClientID=3 Location=Jayanagar 4th Block", TestSupport.fields(StubServerRule.requests("PostTagClient").get(0), "ClientID", "Location"));
    }

    // left while it loads the stored clients, the picker drops its progress dialog and loads them on return
    @Test
    public void pickerLeftWhileLoadingStoredClientsLoadsThemOnReturn() {
        // The first picker saves the clients it loads from the server, so the picker built below
        // has stored clients to load.
        openClientPicker(openAddMeeting(), 4); // stores the server's clients
        List<Runnable> background = new ArrayList<>();
        // From here AsyncTask background work is queued in this list instead of run, which holds
        // the picker's load in progress.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Built without an intent, this picker goes straight to loading the stored clients.
        ActivityController<ClientNameActForRes> picker = Robolectric.buildActivity(ClientNameActForRes.class).setup();
        picker.pause().stop();
        // Stopped while its load is still queued, the picker no longer holds a progress dialog.
        assertNull(picker.get().dialogProgress);
        picker.restart().start().resume();
        // Iterates over a copy, so tasks queued while these run do not change the list being
        // walked.
        new ArrayList<>(background).forEach(Runnable::run);
        TestSupport.waitWithFrames(() -> clientRows(picker.get()).getChildCount() == 4);
    }

    // down, held, up on the row
    private static void pressLong(View row) {
        // Both events share this down time, which is what makes them one press gesture.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // One second exceeds the platform's long-press timeout, so the long-press callback fires
        // while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs whatever the up event posted, such as a click, before the dialog count is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressCancelPostsCancelledAndTheRowShowsIt() {
        RecyclerView list = meetings.viewFragment.findViewById(R.id.fragment_meeting_recycleview_id);
        // a completed meeting cannot be cancelled; the press shows that once, with no tap's alert too
        int shown = ShadowDialog.getShownDialogs().size();
        // Child 0 is the title row, so child 3 is the third meeting, the completed one.
        pressLong(list.getChildAt(3).findViewById(R.id.meeting_list_linear_layout));
        assertEquals("Alert!!: This meeting is already completed", TestSupport.shownAlert());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // Child 2 is the second meeting, the pending one at 11:30 with id 102.
        list.getChildAt(2).findViewById(R.id.meeting_list_linear_layout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.waitWithFrames(() -> rows(meetings.viewFragment).contains("Nandi Hardware 11:30 AM Cancelled"));
        Map<String, String> sent = StubServerRule.requests("PostUpdateExpenseNStatus").get(0);
        assertEquals("102", sent.get("MeetingID"));
        assertEquals("Cancelled", sent.get("Status"));
        assertEquals("Successfully cancelled", ShadowToast.getTextOfLatestToast());
        // A single status post shows the long press on the completed meeting sent nothing.
        assertEquals(1, StubServerRule.requests("PostUpdateExpenseNStatus").size());
    }
}
