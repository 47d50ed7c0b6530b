/*
 * Drives the Business page of NavigationActivity under Robolectric against a stub server. It
 * covers the tab icons, the sales flow through the product picker, the collection payment rules,
 * adding a client, a gallery image that fails to load and a failing product list. Each test starts
 * from setUp, which signs in afresh with location permissions, builds the activity and waits until
 * the off-screen page holds its four clients. Helpers reach into the fragment's root view, move
 * spinners, press submit and read dialog text. Requests the stub received are read back by
 * endpoint name as field maps, and toasts and dialogs through Robolectric shadows.
 */
package com.jalrera.travelizeultrastd.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.activitysforresults.BusinessAddProducts;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.customwidgits.LabelledSpinner;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BusinessFragmentTest {
    /**
     * The Robolectric application, used for sign-in, permission grants, preferences and string
     * lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private NavigationActivity nav;
    private BusinessFragment business;

    @Before
    public void setUp() {
        TestSupport.freshSignIn(app, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Adapter position 3 is the Business page; if the pager order changes, the cast fails the
        // test at once.
        business = (BusinessFragment) nav.adapter.getItem(3);
        // the page is kept alive off screen and loads the four clients of subscription 11
        TestSupport.waitWithFrames(() -> business.customerDataModels.size() == 4);
    }

    /**
     * Looks views up in the fragment's own root rather than the activity, so ids resolve within
     * the Business page; the generic return lets callers assign without casting.
     */
    private <T extends android.view.View> T view(int id) {
        return business.viewFragment.findViewById(id);
    }

    /**
     * The wait is given a condition that is already true, so it serves only to let work queued by
     * the selection run before the caller goes on.
     */
    private void choose(int spinnerId, int position) {
        ((LabelledSpinner) view(spinnerId)).setSelection(position);
        TestSupport.waitWithFrames(() -> true);
    }

    private void submit() {
        view(R.id.fragment_business_submit_button_id).performClick();
    }

    /**
     * Reads a dialog's text view, such as android.R.id.message for an alert body, as a plain
     * string; the dialog must hold a TextView with that id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource the menu item's icon was created from, so the tests can tell
     * the selected _sel drawable from the plain one.
     */
    private static int iconOf(NavigationActivity nav, int itemId) {
        return shadowOf(nav.navigation.getMenu().findItem(itemId).getIcon()).getCreatedFromResId();
    }

    @Test
    public void businessTabShowsBusinessFragmentAndOnlyItsIconSelected() {
        // Selecting the bottom item should move the pager to page 3 and set the action bar title;
        // the wait lets the page change settle first.
        nav.navigation.setSelectedItemId(R.id.navigation_business);
        TestSupport.waitWithFrames(() -> nav.viewPager.getCurrentItem() == 3);
        assertEquals("Business", nav.getSupportActionBar().getTitle());
        assertTrue(business.isResumed() && business.getView() != null);
        assertEquals(R.drawable.ic_business_sel, iconOf(nav, R.id.navigation_business));
        assertEquals(R.drawable.ic_business, iconOf(nav, R.id.navigation_directvisit));
        assertEquals(R.drawable.ic_nav_home, iconOf(nav, R.id.navigation_home));

        // leaving the tab (each other case) turns its icon back to plain
        nav.navigation.setSelectedItemId(R.id.navigation_directvisit);
        assertEquals(R.drawable.ic_business, iconOf(nav, R.id.navigation_business));
        assertEquals(R.drawable.ic_business_sel, iconOf(nav, R.id.navigation_directvisit));
        nav.navigation.setSelectedItemId(R.id.navigation_business);
        // Back from the Business page returns the pager to the first page and marks Home as the
        // selected icon.
        nav.onBackPressed();
        assertEquals(0, nav.viewPager.getCurrentItem());
        assertEquals(R.drawable.ic_business, iconOf(nav, R.id.navigation_business));
        assertEquals(R.drawable.ic_nav_home_sel, iconOf(nav, R.id.navigation_home));
    }

    @Test
    public void saleThroughTheProductPickerPostsProductQtyAndAmount() {
        nav.navigation.setSelectedItemId(R.id.navigation_business);
        ((TextView) view(R.id.fragment_business_client_name_edittext_id)).setText("Sri Lakshmi Traders");
        choose(R.id.fragment_business_spinner_id, 1);
        view(R.id.fragment_sales_stub_product_name_edittext_id).performClick();
        // The product field opens BusinessAddProducts for a result; the started intent is reused
        // both to build the picker and to hand its result back.
        ShadowActivity.IntentForResult started = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(BusinessAddProducts.class.getName(), started.intent.getComponent().getClassName());

        BusinessAddProducts picker = Robolectric.buildActivity(BusinessAddProducts.class, started.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.activity_business_add_products_recycleview_id);
        // The stub offers three products, and the list fills asynchronously, hence the wait on the
        // child count.
        TestSupport.waitWithFrames(() -> list.getChildCount() == 3);
        // the search filters by product name, ignoring case
        ((SearchView) picker.findViewById(R.id.activity_business_add_products_searchview_id)).setQuery("ROD", false);
        TestSupport.waitWithFrames(() -> list.getChildCount() == 1);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Steel rod 12mm", ((TextView) row.itemView.findViewById(R.id.business_add_products_row_name_id)).getText().toString());
        EditText qty = row.itemView.findViewById(R.id.business_add_products_row_qty_edittext_id);
        // no quantity: nothing is returned
        row.itemView.findViewById(R.id.business_add_products_row_add_button_id).performClick();
        // Pressing add with an empty quantity sets an error on the field and leaves the picker
        // open.
        assertNotNull(qty.getError());
        assertFalse(picker.isFinishing());
        qty.setText("3");
        row.itemView.findViewById(R.id.business_add_products_row_add_button_id).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals("2160", data.getStringExtra("PRICE")); // 3 x 720

        // Delivering the picker's result to the activity fills the fragment's product field, as
        // the next check shows.
        shadowOf(nav).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals("Steel rod 12mm", ((TextView) view(R.id.fragment_sales_stub_product_name_edittext_id)).getText().toString());
        submit();
        // A successful post finishes the activity, and the wait holds until then so that the stub
        // has recorded the request.
        TestSupport.waitWithFrames(() -> nav.isFinishing());
        // Index 0 is the only PostAddBusiness call in this test. The typed client name resolves to
        // ClientID 1 and the picked product to ProductID 2, with Qty 3 and Amount 2160 taken from
        // the picker's PRICE.
        Map<String, String> sent = StubServerRule.requests("PostAddBusiness").get(0);
        assertEquals("1", sent.get("ClientID"));
        assertEquals("Sales", sent.get("Purpose"));
        assertEquals("2", sent.get("ProductID"));
        assertEquals("3", sent.get("Qty"));
        assertEquals("2160", sent.get("Amount"));
        // the stub stored it and said so; the screen starts afresh
        assertEquals("Sales saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(NavigationActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectionNeedsAPaymentModeAndForCashOrChequeAnAmount() {
        ((TextView) view(R.id.fragment_business_client_name_edittext_id)).setText("Nandi Hardware");
        // Position 3 is the collection purpose; submitting with no payment mode shows an alert,
        // not a field error.
        choose(R.id.fragment_business_spinner_id, 3);
        submit();
        assertEquals("Please select payment mode", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        EditText amount = view(R.id.fragment_business_collection_stub_amount_edittext_id);
        // Modes 1 and 2 both need an amount. The error is cleared before each submit so the
        // assertion sees the error set in that round and not one left from the round before.
        for (int mode = 1; mode <= 2; mode++) {
            choose(R.id.fragment_business_collection_stub_payment_mode_spinner_id, mode);
            amount.setError(null);
            submit();
            assertEquals("Enter collection amount!", amount.getError().toString());
        }
        // None of the refused submits reached the stub.
        assertTrue(StubServerRule.requests("PostAddBusiness").isEmpty());

        // credit takes no amount: the field is locked and the post goes without one
        choose(R.id.fragment_business_collection_stub_payment_mode_spinner_id, 3);
        assertFalse(amount.isEnabled());
        submit();
        TestSupport.waitWithFrames(() -> nav.isFinishing());
        Map<String, String> sent = StubServerRule.requests("PostAddBusiness").get(0);
        assertEquals("Credit", sent.get("MOP"));
        assertEquals("", sent.get("Amount"));
        // The collection post carries no ProductID key at all, and MOP holds the label of mode 3.
        assertNull(sent.get("ProductID"));
        assertEquals("Collection saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedClientIsPostedThenTheReloadedListFillsTheForm() {
        // Tapping the add-client icon builds the fragment's dialogAddClient, which is reused for
        // both attempts below.
        view(R.id.fragment_business_add_client_imageview_id).performClick();
        Dialog dialog = business.dialogAddClient;
        ((TextView) dialog.findViewById(R.id.add_client_dialog_customer_name_id)).setText("Sri Lakshmi Traders");
        ((TextView) dialog.findViewById(R.id.add_client_dialog_customer_contact_persion_id)).setText("Ravi");
        ((TextView) dialog.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setText("9800000009");
        ((TextView) dialog.findViewById(R.id.add_client_dialog_customer_email_id)).setText("ravi@shop.example");
        ((TextView) dialog.findViewById(R.id.add_client_dialog_customer_location_id)).setText("Indiranagar, Bengaluru");
        // a name the subscription already has: the server's message shows and the dialog stays
        dialog.findViewById(R.id.add_client_dialog_add_customer_button_id).performClick();
        // The duplicate name is the first PostAddClients call; the test waits for the AlertDialog
        // that carries the server's message.
        TestSupport.waitWithFrames(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("A client with this name already exists", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.add_client_dialog_customer_name_id)).setText("Ravi Stores");
        dialog.findViewById(R.id.add_client_dialog_add_customer_button_id).performClick();
        // Success makes the fragment reload its clients, so the wait is for a fifth entry rather
        // than for the post itself.
        TestSupport.waitWithFrames(() -> business.customerDataModels.size() == 5);
        // Index 1 is the second, accepted call, because the rejected one is recorded too. No place
        // was picked, so Latitude goes out as 0.0.
        Map<String, String> sent = StubServerRule.requests("PostAddClients").get(1);
        assertEquals("Ravi Stores", sent.get("FullName"));
        assertEquals("9800000009", sent.get("Phone"));
        assertEquals("ravi@shop.example", sent.get("Email"));
        assertEquals("Ravi", sent.get("ContactPerson"));
        assertEquals("Indiranagar, Bengaluru", sent.get("Location"));
        assertEquals("1", sent.get("UserId"));
        assertEquals("0.0", sent.get("Latitude"));
        assertFalse(dialog.isShowing());
        // The reloaded list fills the form with the new client's name, mobile and location, and
        // the dialog is closed.
        assertEquals("Ravi Stores", ((TextView) view(R.id.fragment_business_client_name_edittext_id)).getText().toString());
        assertEquals("9800000009", ((TextView) view(R.id.fragment_business_mobile_no_edittext_id)).getText().toString());
        assertEquals("Indiranagar, Bengaluru", ((TextView) view(R.id.fragment_business_location_edittext_id)).getText().toString());
    }

    @Test
    public void aGalleryImageThatCannotLoadFreesTheScreen() {
        // Reading the gallery needs this permission, granted here on top of the location
        // permissions from setUp.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        nav.navigation.setSelectedItemId(R.id.navigation_business);
        RecyclerView images = view(R.id.fragment_business_recycleview_id);
        TestSupport.waitWithFrames(() -> images.findViewHolderForAdapterPosition(0) != null);
        // The image in row 0 opens a chooser whose positive button starts the gallery; idling the
        // looper lets that start happen before the intent is read.
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_travel_image_row_imageview_id).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(nav).getNextStartedActivity();
        // The returned content URI points at no stored image, so loading it fails.
        shadowOf(nav).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        // The test passes only if the progress dialog is released despite the failure, with the
        // image list still at its single entry.
        TestSupport.waitFor(() -> business.dialogProgress == null);
        assertEquals(1, business.businessImageModels.size());
    }

    @Test
    public void productListFailureShowsTheServerMessageUnderItsTitle() {
        // Rewrites the signed-in user's preferences with different values, so the stub answers the
        // picker's product request with an error.
        PreferenceUtils.addUserPreferences(app, "9876543210", "", "Asha Rao", "", "1", "0", "2", "", "", "99", "", "seed-session-1");
        // The picker is built on its own, without the navigation screen, and loads products as it
        // starts.
        Robolectric.buildActivity(BusinessAddProducts.class, new Intent(app, BusinessAddProducts.class)).setup();
        TestSupport.waitWithFrames(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unknown subscription", text(alert, android.R.id.message));
        // The alert's title is the app's alert string and its body is the server's message.
        assertEquals(app.getString(R.string.alert), text(alert, androidx.appcompat.R.id.alertTitle));
    }
}
