/*
 * Checks where a tap on the app's notification leads, which depends on the subscription days left
 * stored in the session preferences. tapOpens posts a notification with the given id and looks it
 * up in the shadow notification manager under the shared tag. It checks the text and returns the
 * class of the activity that the content intent would start.
 */
package com.jalrera.travelizeultrastd.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jalrera.travelizeultrastd.SplashScreen;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.uservalidating.EndOfSubscription;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommNotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // the screen a tap on the posted notification opens
    private String tapOpens(int id) {
        // Each call uses its own id, so the second notification is looked up on its own and not
        // confused with the first.
        CommNotifications.notifyy(app, "Alert", id, "Your subscription has ended", "Alert");
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(CommNotifications.NOTIFICATION_TAG, id);
        assertEquals("Your subscription has ended", posted.extras.getString(Notification.EXTRA_TEXT));
        return shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void tapOpensEndOfSubscriptionWhenNoDaysAreLeft() {
        TestSupport.signIn(app); // stores days left "0"
        assertEquals(EndOfSubscription.class.getName(), tapOpens(404));

        // commit writes synchronously, so the next notification reads "12" days left and its tap
        // leads to the splash screen.
        app.getSharedPreferences(PreferenceUtils.SESSION_PREFERENCE_NAME, 0).edit()
                .putString(PreferenceUtils.SESSION_PREFERENCE_DAYS_LEFT, "12").commit();
        assertEquals(SplashScreen.class.getName(), tapOpens(405));
    }
}
