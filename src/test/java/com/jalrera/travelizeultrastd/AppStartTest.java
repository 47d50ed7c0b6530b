/*
 * Drives the app under Robolectric from the launcher through SMS login to the splash's expiry
 * check, and also covers refused input and a stale session. The helpers chain the screens: open
 * builds the activity an intent names and runs it to resumed, next runs the main looper until that
 * activity has started another and takes the intent, and splashWaitAndFix moves the splash past
 * its timed wait and location check. The stub server is reset before each test, so its request and
 * SMS logs hold only that test's traffic. The splash must be past its permission prompt and wait
 * before next can find the screen it starts.
 */
package com.jalrera.travelizeultrastd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.jalrera.travelizeultrastd.uservalidating.EndOfSubscription;
import com.jalrera.travelizeultrastd.uservalidating.ReqForMobileNo;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start as a phone makes it (README "Start"): launcher, login by SMS code, the splash's
 * expiry check; every screen reached is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The launch test compares the splash's permission request to this array element by element,
     * so it must list fine location before phone state, as the splash asks.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() {
        // Without this reset, sms().get(0) and requests("PostLogin").get(0) could return an
        // earlier test's entries, and the empty-log checks would fail.
        StubServerRule.reset();
    }

    // starts the activity an intent names, as the system would
    private ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        // Needs an intent with its component set; asSubclass throws ClassCastException if the
        // named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Screen: " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    // the activity started next by this one
    private Intent next(Activity activity) {
        // peek leaves the intent in the queue, and getNextStartedActivity then removes it, so a
        // later call sees only newer starts.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // after the splash's 2 s wait: a GPS fix for its location check
    private void splashWaitAndFix() {
        // Advances the paused looper's clock by 2 s, so the splash's delayed step runs at once;
        // fix idles the looper again before reporting, so the location request registers first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.fix(app, 12.9716, 77.5946);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void startsFromTheLauncherLogsInBySmsCodeAndEndsOnTheExpiryCheck() throws Exception {
        // Taken from the manifest's launcher entry, so the test also checks which screen the
        // launcher opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = open(launch);
        // the permission prompt, granted by the user; the splash resumes after it
        assertArrayEquals(PERMISSIONS, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions);
        // The permission prompt is recorded as a started activity; taking it here keeps next()
        // from returning it instead of the login screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash.get()).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Pausing and resuming stands for the return from the permission prompt, now with both
        // permissions granted.
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Activity login = open(next(splash.get())).get();
        assertEquals(ReqForMobileNo.class, login.getClass());
        assertTrue(splash.get().isFinishing());
        type(login, R.id.activity_req_for_mobile_no_mobile_no_id, "9876543210");
        login.findViewById(R.id.activity_req_for_mobile_no_send_id).performClick();
        TestSupport.waitFor(() -> login.findViewById(R.id.activity_req_for_mobile_no_otp_layout_id).isShown());
        // The code is read from the message the gateway was asked to send; the first run of six
        // digits is taken as the code.
        Map<String, String> sms = StubServerRule.sms().get(0);
        assertEquals("9876543210", sms.get("recipient"));
        assertEquals("9876543210", sms.get("dmobile"));
        Matcher code = Pattern.compile("\\d{6}").matcher(sms.get("message"));
        assertTrue(code.find());
        type(login, R.id.activity_req_for_mobile_no_otp_id, code.group());
        login.findViewById(R.id.activity_req_for_mobile_no_verify_id).performClick();

        Intent afterLogin = next(login);
        assertEquals("1", PreferenceUtils.getUserIdFromThePreference(app));
        // The stored session must equal the AppSession the app posted at login.
        assertEquals(StubServerRule.requests("PostLogin").get(0).get("AppSession"), PreferenceUtils.getTheAppSessionPreference(app));
        Activity splashAgain = open(afterLogin).get();
        assertEquals(SplashScreen.class, splashAgain.getClass());
        // The stub answers the expiry check with no days left, so the splash moves on to
        // EndOfSubscription.
        splashWaitAndFix();
        Activity end = open(next(splashAgain)).get();
        assertEquals(EndOfSubscription.class, end.getClass());
        assertTrue(splashAgain.isFinishing());
    }

    @Test
    public void refusesAShortNumberAndAWrongCodeWithoutCallingTheServer() {
        Activity login = Robolectric.buildActivity(ReqForMobileNo.class).setup().get();
        type(login, R.id.activity_req_for_mobile_no_mobile_no_id, "98765");
        login.findViewById(R.id.activity_req_for_mobile_no_send_id).performClick();
        assertEquals("Please enter a valid mobile no", ((EditText) login.findViewById(R.id.activity_req_for_mobile_no_mobile_no_id)).getError().toString());
        // A five-digit number is refused on the phone, so the freshly reset log stays empty.
        assertTrue(StubServerRule.requests().isEmpty());

        type(login, R.id.activity_req_for_mobile_no_mobile_no_id, "9876543210");
        login.findViewById(R.id.activity_req_for_mobile_no_send_id).performClick();
        TestSupport.waitFor(() -> login.findViewById(R.id.activity_req_for_mobile_no_otp_layout_id).isShown());
        // generated codes are 100000-999999
        type(login, R.id.activity_req_for_mobile_no_otp_id, "000000");
        login.findViewById(R.id.activity_req_for_mobile_no_verify_id).performClick();
        // Lets the verify click's handling finish before the error is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid code", ((EditText) login.findViewById(R.id.activity_req_for_mobile_no_otp_id)).getError().toString());
        assertTrue(StubServerRule.requests("PostLogin").isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(PreferenceUtils.checkUserisLogedin(app));
    }

    @Test
    public void wipesAStoredSessionTheServerNoLongerHolds() {
        // Stores seed-session-1, which the next line replaces with a session the server does not
        // hold.
        TestSupport.signIn(app);
        // the user has logged in on another phone since: the server holds another AppSession
        app.getSharedPreferences(PreferenceUtils.SESSION_PREFERENCE_NAME, 0).edit()
                .putString(PreferenceUtils.SESSION_PREFERENCE_APP_SESSION, "session-of-an-earlier-login").commit();
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splashWaitAndFix();
        Intent restart = next(splash);
        // The mismatch logs the user out and the splash restarts itself.
        assertEquals("Duplicate session identified", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtils.checkUserisLogedin(app));
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
