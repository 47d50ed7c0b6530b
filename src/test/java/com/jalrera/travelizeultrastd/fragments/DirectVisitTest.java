/*
 * Exercises the Direct Visit page of NavigationActivity under Robolectric with a stub server. It
 * covers adding a client with a picked place and an email check, saving a visit only after
 * check-in and close to the client, and a gallery image that fails to load. setUp signs in with
 * location, camera and storage permissions, opens the page from the bottom bar and keeps adapter
 * item 2 as the page under test. The private helpers pick a client through ClientNameActForRes,
 * set the visit time and tap Save before supplying a device location, so each test reads as a
 * sequence of user steps; posted fields are read back from the stub by endpoint name.
 */
package com.jalrera.travelizeultrastd.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.activitysforresults.ClientNameActForRes;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.model.CustomerDataModel;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DirectVisitTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private NavigationActivity activity;
    private DirectVisit page;

    @Before
    public void setUp() {
        TestSupport.freshSignIn(app, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Clicking the bottom item and idling the main looper lets the page switch finish before
        // the fragment is fetched.
        activity.findViewById(R.id.navigation_directvisit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page = (DirectVisit) activity.adapter.getItem(2);
    }

    @Test
    public void addClientDialogPostsOnlyAValidEmail() {
        page.viewFragment.findViewById(R.id.fragment_direct_vist_add_customer_id).performClick();
        Dialog dialog = page.dialogAddClient;
        field(dialog, R.id.add_client_dialog_customer_name_id).setText("Kaveri Stores");
        field(dialog, R.id.add_client_dialog_customer_contact_persion_id).setText("Ravi");
        field(dialog, R.id.add_client_dialog_customer_mobile_no_id).setText("9988776655");
        // The location field opens PlacePickMap, whose result supplies latitude, longitude and
        // address under these three extra keys.
        dialog.findViewById(R.id.add_client_dialog_customer_location_id).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlacePickMap.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SELECT_LOCATION_LATITUDE", 12.97)
                .putExtra("SELECT_LOCATION_LONGITUDE", 77.59).putExtra("PLACE_PICKER_ADDRESS", "Brigade Road"));
        shadowOf(Looper.getMainLooper()).idle();

        // An email like this one is refused with a field error and nothing is posted; the later
        // check that exactly one post arrived confirms it.
        field(dialog, R.id.add_client_dialog_customer_email_id).setText("kaveri.stores");
        dialog.findViewById(R.id.add_client_dialog_add_customer_button_id).performClick();
        assertEquals("Please enter valid email", String.valueOf(field(dialog, R.id.add_client_dialog_customer_email_id).getError()));

        field(dialog, R.id.add_client_dialog_customer_email_id).setText("kaveri@shop.example");
        dialog.findViewById(R.id.add_client_dialog_add_customer_button_id).performClick();
        // The dialog closes once the post succeeds, and the picked doubles go out as the text
        // 12.97 and 77.59.
        TestSupport.waitFor(() -> !dialog.isShowing());
        List<Map<String, String>> posts = StubServerRule.requests("PostAddClients");
        assertEquals(1, posts.size());
        assertEquals("kaveri@shop.example", posts.get(0).get("Email"));
        assertEquals("Brigade Road", posts.get(0).get("Location"));
        assertEquals("12.97", posts.get(0).get("Latitude"));
        assertEquals("77.59", posts.get(0).get("Longitude"));
    }

    @Test
    public void aVisitNearThePickedClientIsPostedWithItsFollowUpAndTheFormResets() throws Exception {
        // Marks the user as checked in; without this the save is refused, as the next test shows.
        PreferenceUtils.setUserHasCheckedIn(app, "501");
        pickClientAndTime();
        text(R.id.fragment_direct_vist_notes_edittext_id).setText("Met the owner");
        TestSupport.takePhoto(activity, page.viewFragment.findViewById(R.id.fragment_direct_add_imege_recycleview));
        // Keeps the photo's base64 string so it can be compared with the Attachment field of the
        // post.
        String photo = page.directvisitImageModels.get(0).get_b64String();
        ((CheckBox) page.viewFragment.findViewById(R.id.fragment_direct_followup_checkbox)).setChecked(true);
        Calendar followUp = Calendar.getInstance();
        followUp.add(Calendar.DAY_OF_MONTH, 2); // not today, whose times must be an hour ahead
        TestSupport.pickDate(text(R.id.fragment_direct_vist_followup_date_edittext_id), followUp);
        TestSupport.pickTime(text(R.id.fragment_direct_vist_followup_time_edittext_id), 15, 30);

        // The device fix is 0.0004 degrees of latitude north of the client, a few tens of metres,
        // so the save goes through.
        saveAt(12.9760, 77.6050);
        assertEquals("Visit saved successfully", TestSupport.alert());
        Map<String, String> visit = StubServerRule.requests("PostDirectVisit").get(0);
        // The fields are joined into one string so a mismatch shows all of them at once. Latitude
        // and Longitude are the client's stored 12.9756 and 77.6050, not the device's 12.9760.
        assertEquals("Sri Lakshmi Traders 9800000001 Met the owner 12.9756 77.6050 10:15 AM", visit.get("FullName") + " " + visit.get("Phone")
                + " " + visit.get("Remarks") + " " + visit.get("Latitude") + " " + visit.get("Longitude") + " " + visit.get("OnTime"));
        assertEquals(photo, visit.get("Attachment"));
        // The follow-up date goes out as day/month/year, and 15:30 goes out in twelve-hour form as
        // 03:30 PM.
        assertEquals(String.format("%1$td/%1$tm/%1$tY 03:30 PM", followUp), visit.get("FollowUpDate") + " " + visit.get("FollowUpTime"));
        // After saving, the form is cleared and the image list is back to a single entry.
        assertEquals("", text(R.id.fragment_direct_vist_customer_name_edittext_id).getText().toString());
        assertEquals(1, page.directvisitImageModels.size());
    }

    @Test
    public void noVisitIsPostedBeforeCheckInOrFromFarAway() {
        pickClientAndTime();
        page.viewFragment.findViewById(R.id.fragment_direct_vist_button_id).performClick();
        assertEquals("Please check-in first.. .", TestSupport.alert());
        // "Locate and save" takes the same checks
        page.viewFragment.findViewById(R.id.fragment_direct_vist_location_button_id).performClick();
        TestSupport.fix(app, 12.9760, 77.6050);
        assertEquals("Please check-in first.. .", TestSupport.alert());

        PreferenceUtils.setUserHasCheckedIn(app, "501");
        // The user is now checked in, but the fix is 0.0194 degrees of latitude north of the
        // client, which the message reports as 2.1 km.
        saveAt(12.9950, 77.6050);
        assertEquals("Can not submit because you are 2.1 kms far from this client location.", TestSupport.alert());

        // seeded client 3, whose place was never tagged, stands at 0.0
        pickClientAndTime("{CustomerID:3,CustomerName:'Green Leaf Stores',Mobile:'9800000003',Latitude:'',Longitude:'',Location:'Jayanagar, Bengaluru'}");
        // The distance from this fix to 0.0, 0.0 is reported as 8671.0 km, so this save is refused
        // too.
        saveAt(12.9300, 77.5830);
        assertEquals("Can not submit because you are 8671.0 kms far from this client location.", TestSupport.alert());
        // None of the four refused attempts reached the stub.
        assertTrue(StubServerRule.requests("PostDirectVisit").isEmpty());
    }

    @Test
    public void aGalleryImageThatCannotLoadFreesTheScreen() {
        RecyclerView images = page.viewFragment.findViewById(R.id.fragment_direct_add_imege_recycleview);
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_travel_image_row_imageview_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // This content URI names no stored image, so loading it fails; the test then waits for the
        // progress dialog to be released and finds the list still at one entry.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        TestSupport.waitFor(() -> page.dialogProgress == null);
        assertEquals(1, page.directvisitImageModels.size());
    }

    // seeded client 1 from the picker, seen at 10:15 AM
    private void pickClientAndTime() {
        pickClientAndTime("{CustomerID:1,CustomerName:'Sri Lakshmi Traders',Mobile:'9800000001',"
                + "Email:'lakshmi@traders.example',Latitude:'12.9756',Longitude:'77.6050',Location:'MG Road, Bengaluru'}");
    }

    /**
     * Taps the client field, checks that ClientNameActForRes was started, and answers it with a
     * CustomerDataModel parsed from the given JSON under the cust_model extra. Gson's default
     * parsing accepts the unquoted names and single quotes used here.
     */
    private void pickClientAndTime(String clientJson) {
        text(R.id.fragment_direct_vist_customer_name_edittext_id).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClientNameActForRes.class.getName(), picker.getComponent().getClassName());
        CustomerDataModel client = new Gson().fromJson(clientJson, CustomerDataModel.class);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("cust_model", client));
        TestSupport.pickTime(text(R.id.fragment_direct_vist_time_edittext_id), 10, 15);
    }

    // taps Save with the device at the given place
    private void saveAt(double lat, double lng) {
        // Save is tapped first and the fix is delivered afterwards; callers read the outcome from
        // the alert that follows.
        page.viewFragment.findViewById(R.id.fragment_direct_vist_button_id).performClick();
        TestSupport.fix(app, lat, lng);
    }

    private TextView text(int id) {
        return page.viewFragment.findViewById(id);
    }

    /**
     * Returns the dialog's view as an EditText so tests can set its text and read its error.
     */
    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }
}
