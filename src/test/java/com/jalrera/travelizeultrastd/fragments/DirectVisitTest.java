package com.jalrera.travelizeultrastd.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DirectVisitTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addClientDialogPostsOnlyAValidEmail() {
        StubServerRule.reset();
        TestSupport.signIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.findViewById(R.id.navigation_directvisit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DirectVisit page = (DirectVisit) activity.adapter.getItem(2);
        page.viewFragment.findViewById(R.id.fragment_direct_vist_add_customer_id).performClick();
        Dialog dialog = page.dialogAddClient;
        field(dialog, R.id.add_client_dialog_customer_name_id).setText("Kaveri Stores");
        field(dialog, R.id.add_client_dialog_customer_contact_persion_id).setText("Ravi");
        field(dialog, R.id.add_client_dialog_customer_mobile_no_id).setText("9988776655");
        dialog.findViewById(R.id.add_client_dialog_customer_location_id).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlacePickMap.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SELECT_LOCATION_LATITUDE", 12.97)
                .putExtra("SELECT_LOCATION_LONGITUDE", 77.59).putExtra("PLACE_PICKER_ADDRESS", "Brigade Road"));
        shadowOf(Looper.getMainLooper()).idle();

        field(dialog, R.id.add_client_dialog_customer_email_id).setText("kaveri.stores");
        dialog.findViewById(R.id.add_client_dialog_add_customer_button_id).performClick();
        assertEquals("Please enter valid email", String.valueOf(field(dialog, R.id.add_client_dialog_customer_email_id).getError()));

        field(dialog, R.id.add_client_dialog_customer_email_id).setText("kaveri@shop.example");
        dialog.findViewById(R.id.add_client_dialog_add_customer_button_id).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        List<Map<String, String>> posts = StubServerRule.requests("PostAddClients");
        assertEquals(1, posts.size());
        assertEquals("kaveri@shop.example", posts.get(0).get("Email"));
        assertEquals("Brigade Road", posts.get(0).get("Location"));
        assertEquals("12.97", posts.get(0).get("Latitude"));
        assertEquals("77.59", posts.get(0).get("Longitude"));
    }

    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }
}
