/*
 * Exercises the leave screen: the RecyclerView of the user's leaves, the leave-type spinner, the
 * from and to date pickers, and the apply and cancel actions. setUp signs in fresh, builds the
 * activity, and waits until both the list adapter and the spinner's four entries ("Select" plus
 * three types) have loaded. Row views are read through rowText, which first gives the main looper
 * a frame so that rows are laid out. Posts are checked through StubServerRule, and the screen's
 * progress dialog is read from the activity's dialog field.
 */
package com.jalrera.travelizeultrastd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.customwidgits.LabelledSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LeaveInfoTest {
    /**
     * A new activity is built for every test in setUp, and the helpers read views from it.
     */
    private LeaveInfo activity;

    @Before
    public void setUp() {
        TestSupport.freshSignIn(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(LeaveInfo.class).setup().get();
        // the seeded list (4 leaves of user 1) and the 3 leave types behind "Select"
        TestSupport.waitFor(() -> list().getAdapter() != null && spinner().getSpinner().getCount() == 4);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.activity_leave_info_recycleview_id);
    }

    private LabelledSpinner spinner() {
        return activity.findViewById(R.id.activity_leave_info_type_spinner_id);
    }

    private TextView rowText(int position, int id) {
        // a frame's time, so the layout pass places the rows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out yet,
        // which is why the looper is idled first.
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    // "dd/MM/yyyy" of today plus the given days, picked through the field's date picker
    private String pick(int fieldId, int days) {
        // pickDate returns the date text it chose. The next line checks that the field shows that
        // same text.
        String date = TestSupport.pickDate(activity.findViewById(fieldId), days);
        assertEquals(date, ((EditText) activity.findViewById(fieldId)).getText().toString());
        return date;
    }

    /**
     * Reads status texts in adapter order. rowText idles the looper for each row, so rows bound
     * late are still found.
     */
    private List<String> statuses() {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++)
            s.add(rowText(i, R.id.leave_fragment_row_status_id).getText().toString());
        return s;
    }


    @Test
    public void listsTheSeededLeavesWithStatusColoursAndCancelOnlyOnRequested() {
        // newest first, as the server lists them
        assertEquals(List.of("Cancelled", "Rejected", "Approved", "Requested"), statuses());
        // These colours line up with the statuses above: Cancelled and Rejected share deadRead,
        // Approved uses logo_colour, and Requested uses orangered.
        int[] colours = {R.color.deadRead, R.color.deadRead, R.color.logo_colour, R.color.orangered};
        for (int i = 0; i < 4; i++) {
            assertEquals(activity.getColor(colours[i]), rowText(i, R.id.leave_fragment_row_status_id).getCurrentTextColor());
            // The cancel button is visible only at index 3, the Requested row.
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, rowText(i, R.id.leave_fragment_row_cancel_button_id).getVisibility());
        }
        assertEquals("Earned Leave", rowText(3, R.id.leave_fragment_row_leave_type_id).getText().toString());
        assertEquals("3", rowText(3, R.id.leave_fragment_row_no_of_days_id).getText().toString());
        assertEquals("Select", spinner().getSpinner().getItemAtPosition(0));
        assertEquals("Sick Leave", spinner().getSpinner().getItemAtPosition(2));
    }

    @Test
    public void appliedOneDayLeaveIsListedAsRequestedAndCancelledThroughItsRow() {
        // Position 2 is "Sick Leave", as the first test shows.
        spinner().setSelection(2);
        // A from-date 30 days ahead is picked and the to-date is left empty.
        String from = pick(R.id.activity_leave_info_from_date_id, 30);
        ((EditText) activity.findViewById(R.id.activity_leave_info_remarks_id)).setText("Doctor visit");
        activity.findViewById(R.id.activity_leave_info_apply_button_id).performClick();
        // Five rows means the four seeded leaves plus the new one.
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 5);

        // no to-date: a one-day leave, to-date = from-date, fields bound by name
        Map<String, String> sent = StubServerRule.requests("PostAddLeaves").get(0);
        // TypeID "2" matches spinner position 2. From and to dates are equal because no to-date
        // was picked.
        assertEquals(List.of("1", "2", from, from, "Doctor visit", "Requested"), List.of(sent.get("UserId"),
                sent.get("TypeID"), sent.get("FromDate"), sent.get("ToDate"), sent.get("Remarks"), sent.get("Status")));
        // The new leave lands at index 0, in line with the newest-first order.
        assertEquals("Requested", statuses().get(0));
        assertEquals("Sick Leave", rowText(0, R.id.leave_fragment_row_leave_type_id).getText().toString());
        assertEquals(from, rowText(0, R.id.leave_fragment_row_single_day_date_textview_id).getText().toString());
        // the form is cleared
        assertEquals(0, spinner().getSpinner().getSelectedItemPosition());
        assertEquals("", ((EditText) activity.findViewById(R.id.activity_leave_info_from_date_id)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.activity_leave_info_remarks_id)).getText().toString());

        rowText(0, R.id.leave_fragment_row_cancel_button_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "Cancelled".equals(statuses().get(0)));
        assertEquals(View.GONE, rowText(0, R.id.leave_fragment_row_cancel_button_id).getVisibility());
        assertEquals("Leave cancelled", ShadowToast.getTextOfLatestToast());
        // Exactly one cancel post was sent.
        assertEquals(1, StubServerRule.requests("PostCancelLeave").size());
    }

    @Test
    public void noTypeOrToDateBeforeFromDateShowsThePresentersMessageAndPostsNothing() {
        // The from-date is set while the spinner stays on "Select", so the type check is the one
        // that fails.
        pick(R.id.activity_leave_info_from_date_id, 40);
        activity.findViewById(R.id.activity_leave_info_apply_button_id).performClick();
        assertEquals("Alert!!: Please select leave type", TestSupport.shownAlert());

        spinner().setSelection(1);
        // The to-date is 39 days ahead, one day before the from-date at 40.
        pick(R.id.activity_leave_info_to_date_id, 39);
        activity.findViewById(R.id.activity_leave_info_apply_button_id).performClick();
        assertEquals("Alert!!: To Date is less than from date", TestSupport.shownAlert());
        // a post would have shown the progress dialog at once
        assertNull(activity.dialog);
        assertTrue(StubServerRule.requests("PostAddLeaves").isEmpty());
    }

    @Test
    public void serverRefusalShowsItsMessageUnderTheTitleAndKeepsTheForm() {
        // seeded leave 301 (Requested) covers today+7 to today+9
        spinner().setSelection(1);
        // Today+8 to today+10 overlaps the seeded leave 301, which covers today+7 to today+9.
        String from = pick(R.id.activity_leave_info_from_date_id, 8);
        pick(R.id.activity_leave_info_to_date_id, 10);
        activity.findViewById(R.id.activity_leave_info_apply_button_id).performClick();
        // The progress dialog closing marks the reply as handled.
        TestSupport.waitFor(() -> activity.dialog == null);
        assertEquals("Alert!!: Leave already applied for these dates", TestSupport.shownAlert());
        assertEquals(from, ((EditText) activity.findViewById(R.id.activity_leave_info_from_date_id)).getText().toString());
        // The list still holds the four seeded leaves, so the refusal added no row.
        assertEquals(4, list().getAdapter().getItemCount());
    }
}
