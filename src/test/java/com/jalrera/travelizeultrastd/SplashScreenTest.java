package com.jalrera.travelizeultrastd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.jalrera.travelizeultrastd.uservalidating.EndOfSubscription;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // The auto check-out (SplashScreen.checkAutoCheckOutAppSide) runs only once the expiry check
    // finds days left; the stub answers DaysLeft 0, so a stale check-in meets the expiry check first.
    // The installed version is the server's latest, and the user leaves and returns within the 2 s.
    @Test
    public void theExpiryCheckStopsTheStartBeforeTheAutoCheckOut() {
        StubServerRule.reset();
        TestSupport.signIn(app);
        PreferenceUtils.setUserHasCheckedIn(app, "501");
        long checkedIn = System.currentTimeMillis() - 13 * 60 * 60 * 1000L;
        PreferenceUtils.addCheckInTimeToSharedPreference(app, checkedIn);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        Activity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.fix(app, 12.9716, 77.5946);

        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(EndOfSubscription.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // one start ran, and its progress dialogs are gone
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        // neither tracking restarted nor checked out: the check-in and its time are left as they were
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("501", PreferenceUtils.getCheckedInUserAttenceId(app));
        assertEquals(checkedIn, PreferenceUtils.getTodayCheckInTimeStamp(app));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    // An older installed version is asked to update before the expiry check.
    @Test
    public void anOlderVersionIsAskedToUpdate() {
        TestSupport.freshSignIn(app, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.4";
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.fix(app, 12.9716, 77.5946);

        assertEquals("New version of " + app.getString(R.string.app_name) + " available, Please update to continue", TestSupport.alert());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // Behind the expiry check, as the splash runs it once days are left: a check-in older than 12
    // hours is checked out with its notification.
    @Test
    public void checksOutACheckInOlderThanTwelveHours() throws Exception {
        PreferenceUtils.setUserHasCheckedIn(app, "501");
        PreferenceUtils.addCheckInTimeToSharedPreference(app, System.currentTimeMillis() - 13 * 60 * 60 * 1000L);
        PreferenceUtils.addMeetingIdToTheStaredRoute(app, "101", "Bike", "Sri Lakshmi Traders");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();

        Method autoCheckOut = SplashScreen.class.getDeclaredMethod("checkAutoCheckOutAppSide");
        autoCheckOut.setAccessible(true);
        autoCheckOut.invoke(splash);

        assertFalse(PreferenceUtils.getIsUserCheckedIn(app));
        assertEquals(0, PreferenceUtils.getTodayCheckInTimeStamp(app));
        assertFalse(PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(app));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("NormalNotification", 404);
        assertEquals("Hi, You have checked out for the day automatically", shadowOf(notification).getContentText().toString());
    }
}
