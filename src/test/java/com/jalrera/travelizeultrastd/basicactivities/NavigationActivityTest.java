/*
 * Exercises NavigationActivity's start-up and toolbar menu. It covers the view wiring, syncing
 * offline-stored points, logout that depends on check-out, the profile and support screens, and
 * the update prompt driven by the published remote-config version. open() builds the activity and
 * idles the main looper so work posted during setup has run. tap hands the toolbar's own MenuItem
 * to onOptionsItemSelected, and shownMessage reads the latest dialog's message while it is
 * showing. Server traffic is checked through StubServerRule's recorded requests.
 */
package com.jalrera.travelizeultrastd.basicactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.SplashScreen;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.activities.MyProfile;
import com.jalrera.travelizeultrastd.database.OfflineDatabase;
import com.jalrera.travelizeultrastd.model.UserLocDataModel;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;
import com.varshavikshith.utilsfunctions.SupportEmailForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts from a fresh sign-in with fine location granted.
        TestSupport.freshSignIn(app, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static NavigationActivity open() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Idling runs work the activity posted during setup, such as the update check the last
        // test counts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // the toolbar's own menu item, tapped as the user does
    private static MenuItem tap(NavigationActivity activity, int id) {
        MenuItem item = activity.toolbar.getMenu().findItem(id);
        // Calling onOptionsItemSelected directly reaches the handler even for an item that is
        // hidden.
        activity.onOptionsItemSelected(item);
        return item;
    }

    // message of the latest dialog while it shows, else null
    private static String shownMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null covers three cases: no dialog, a dismissed dialog, or a dialog without a message
        // view.
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void opensWithItsToolbarPagerAndNavigationItems() {
        // This test starts the stub server and signs in again itself, on top of setUp.
        StubServerRule.start();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();

        assertEquals(activity.toolbar, activity.findViewById(R.id.toolbar));
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.base_menu_leave));
        assertEquals(activity.viewPager, activity.findViewById(R.id.content_base_viewpager_id));
        assertEquals(0, activity.viewPager.getCurrentItem());
        Menu items = activity.navigation.getMenu();
        assertEquals(R.id.navigation_home, items.getItem(0).getItemId());
        assertEquals(R.id.navigation_meeting, items.getItem(1).getItemId());
        assertEquals(R.id.navigation_directvisit, items.getItem(2).getItemId());
        // The home item is selected while the pager is on page 0.
        assertEquals(R.id.navigation_home, activity.navigation.getSelectedItemId());
    }

    @Test
    public void refreshSyncsStoredPointsInOnePostThenHasNothingToSync() {
        OfflineDatabase db = new OfflineDatabase(app);
        long now = System.currentTimeMillis();
        // Two points a minute apart are stored, the older one first.
        db.addUserLocToDbWhenUserisOffline(new UserLocDataModel("1", "77.6050", "12.9756", "80", "GOOD",
                "MG Road", "", "No", "No", "No", String.valueOf(now - 60000)));
        db.addUserLocToDbWhenUserisOffline(new UserLocDataModel("1", "77.6245", "12.9352", "79", "GOOD",
                "Koramangala", "", "No", "No", "No", String.valueOf(now)));
        NavigationActivity activity = open();
        assertTrue(activity.toolbar.getMenu().findItem(R.id.base_menu_refresh).isVisible());

        MenuItem refresh = tap(activity, R.id.base_menu_refresh);
        TestSupport.waitFor(() -> "Offline data synced successfully".equals(shownMessage()));
        List<Map<String, String>> posts = StubServerRule.requests("PostSaveOfflineCords");
        // Both stored points go out in a single post.
        assertEquals(1, posts.size());
        assertEquals("1", posts.get(0).get("UserId"));
        // OfflineCords holds the points as a JSON array string.
        JsonArray cords = JsonParser.parseString(posts.get(0).get("OfflineCords")).getAsJsonArray();
        assertEquals(2, cords.size());
        // The first array element is the older point, so the stored order is kept.
        assertEquals("MG Road", cords.get(0).getAsJsonObject().get("Location").getAsString());
        // A successful sync empties the offline table and hides the refresh item.
        assertTrue(db.getUserLocFromDb().isEmpty());
        assertFalse(refresh.isVisible());

        // a tap that still reaches it with the table empty
        ShadowDialog.getLatestDialog().dismiss();
        // The handler is called directly even though the item is now hidden.
        activity.onOptionsItemSelected(refresh);
        assertEquals("No offline track data to sync", shownMessage());
        // An empty table shows a message and sends no second post.
        assertEquals(1, StubServerRule.requests("PostSaveOfflineCords").size());
    }

    @Test
    public void logoutIsRefusedWhileCheckedInAndClearsTheSessionWhenCheckedOut() {
        // While checked in, logout is refused.
        PreferenceUtils.setUserHasCheckedIn(app, "9001");
        NavigationActivity activity = open();
        tap(activity, R.id.base_menu_logout);
        assertEquals("Please check-out and then perform logout", shownMessage());
        // Idling lets any queued post run before asserting that none was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StubServerRule.requests("PostLogout").isEmpty());
        assertTrue(PreferenceUtils.checkUserisLogedin(app));

        // The refusal is dismissed and the user checked out, so the second tap can go through.
        ShadowDialog.getLatestDialog().dismiss();
        PreferenceUtils.setUserHasCheckedOut(app);
        tap(activity, R.id.base_menu_logout);
        // A logout that goes through finishes the activity, which the test waits for.
        TestSupport.waitFor(activity::isFinishing);
        List<Map<String, String>> posts = StubServerRule.requests("PostLogout");
        assertEquals(1, posts.size());
        assertEquals("1", posts.get(0).get("UserId"));
        // The session is cleared and the splash screen is started.
        assertFalse(PreferenceUtils.checkUserisLogedin(app));
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myProfileShowsTheSessionAndTheServersPicture() {
        NavigationActivity activity = open();
        tap(activity, R.id.base_menu_myprofile);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyProfile.class.getName(), intent.getComponent().getClassName());

        // The profile is built from the intent the menu started, so it gets the same extras.
        MyProfile profile = Robolectric.buildActivity(MyProfile.class, intent).setup().get();
        assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.activity_my_profile_user_name_id)).getText().toString());
        assertEquals("asha.rao@fieldapp.example", ((TextView) profile.findViewById(R.id.activity_my_profile_email_id)).getText().toString());
        assertEquals("9876543210", ((TextView) profile.findViewById(R.id.activity_my_profile_mobile_id)).getText().toString());
        // Glide fetches and decodes off the main thread, then delivers on it
        FloatingActionButton button = profile.findViewById(R.id.activity_my_profile_floating_action_button_id);
        Drawable placeholder = button.getDrawable();
        // Glide delivers asynchronously, so the test waits until the drawable is no longer the
        // placeholder object.
        TestSupport.waitFor(() -> button.getDrawable() != placeholder);
        Bitmap picture = ((BitmapDrawable) button.getDrawable()).getBitmap();
        // The served picture is 48 px wide, and its centre pixel is checked at (24, 24).
        assertEquals(48, picture.getWidth());
        assertEquals(0xFF26809C, picture.getPixel(24, 24)); // stubs/server/profile.png
    }

    @Test
    public void supportOpensTheFormWithItsCodeVersionAndUser() {
        NavigationActivity activity = open();
        tap(activity, R.id.base_menu_support);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportEmailForm.class.getName(), intent.getComponent().getClassName());
        // The subject must be "TRV_STD_" plus six digits and a trailing space. Passing the subject
        // as the assertion message shows it when the match fails.
        assertTrue(intent.getStringExtra("SUBJECT"), intent.getStringExtra("SUBJECT").matches("TRV_STD_\\d{6} "));
        // The message joins version name, version code, user id and user name in one line.
        assertEquals("Travelize Standard App version Name:-3.5 App Version Code:-27 User Id:-1 User Name:-Asha Rao",
                intent.getStringExtra("MESSAGE"));
    }

    @Test
    public void homeOffersANewerVersionUntilItIsDeclined() {
        // published 3.5 = installed: nothing to offer
        open();
        // The published version equals the installed 3.5, so no update dialog is shown.
        assertEquals(0, updateDialogsShown());

        // put returns the previous value, which the finally block puts back so later tests see the
        // original version.
        String published = FirebaseRemoteConfig.PUBLISHED.put("latest_app_version", "3.6");
        try {
            open();
            assertEquals(1, updateDialogsShown());
            // CommonFunc keeps the update dialog in a static field, which is how the test reaches
            // it.
            AlertDialog update = (AlertDialog) CommonFunc.updateDialog;
            assertTrue(update.isShowing());
            // The negative button declines, which stores the declined version name.
            update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(update.isShowing());
            assertEquals("3.6", PreferenceUtils.getDeclineVersionName(app));

            open();
            // getShownDialogs accumulates, so a count still at 1 means no new prompt for the
            // declined 3.6.
            assertEquals(1, updateDialogsShown());
        } finally {
            FirebaseRemoteConfig.PUBLISHED.put("latest_app_version", published);
        }
    }

    private static long updateDialogsShown() {
        // Update dialogs are recognised by a message that starts with "Version ".
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(android.R.id.message) != null
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("Version ")).count();
    }
}
