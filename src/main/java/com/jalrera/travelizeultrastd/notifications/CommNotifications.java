/*
 * Posts high-priority notifications that open the app when tapped. notifyy ensures the channel
 * exists and records the notification id in shared static state. It builds the notification,
 * choosing the tap target from the login and subscription preferences, and then posts it through
 * notify. notify posts under a fixed tag, and cancel removes only id 0 under that tag.
 */
package com.jalrera.travelizeultrastd.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.SplashScreen;
import com.jalrera.travelizeultrastd.uservalidating.EndOfSubscription;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

public class CommNotifications {

    /**
     * Set by notifyy before posting. notify always uses it as the id, so a direct notify call
     * reuses the last id, or 0 before any notifyy.
     */
    public static int notificationNo = 0;


    public static String COMM_NOTIFI_ID = "COMM_NOTIFI_ID";
    public static String COMM_NOTIFI_NAME = "COMM_NOTIFI_NAME";

    public static void CreateNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. On older releases nothing is created, and the
        // builder's priority and defaults decide how the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(COMM_NOTIFI_ID, COMM_NOTIFI_NAME, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100,200,300,400,500,400,300,200,400});
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public static final String NOTIFICATION_TAG = "NormalNotification";


    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void notify(Context context, Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_TAG, notificationNo, notification);
    }
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification with id 0 under this tag is removed. Ones posted with other ids
        // stay.
        nm.cancel(NOTIFICATION_TAG, 0);
    }




    /**
     * A null body becomes an empty string. The id is stored before building so that notify posts
     * under it, and a repeated id replaces the earlier notification with the same tag.
     */
    public static void notifyy(Context context,String tickTxt, final int notificationId,String longIfoTxt,String titleTxt) {
        CreateNotificationChannel(context);
        notificationNo = notificationId;

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.app_logo);
        if (longIfoTxt==null){
            longIfoTxt="";
        }
        // prepare intent which is triggered if the
        // notification is selected
        Intent intent=null;
        // Only a logged-in user whose stored days-left value parses to 0 gets the
        // end-of-subscription screen, and every other case opens the splash screen. A non-numeric
        // stored value makes parseInt throw a NumberFormatException.
        if (PreferenceUtils.checkUserisLogedin(context)) {
            int calc=Integer.parseInt(PreferenceUtils.getDaysLeftFromThePreference(context)) ;
            if (calc==0) {
                intent = new Intent(context, EndOfSubscription.class);
            } else {
                if (PreferenceUtils.checkUserisLogedin(context)) {
                    intent = new Intent(context, SplashScreen.class);
                } else {
                    intent = new Intent(context, SplashScreen.class);
                }
            }
        } else {
             intent = new Intent(context, SplashScreen.class);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes a matching existing PendingIntent get
        // reused and updated instead of a new one being created.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id matches the one created above, so on Android O and later the channel's
        // importance, lights and vibration apply.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context,COMM_NOTIFI_ID);

        b.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.app_ticker_icon)
                .setContentTitle(titleTxt)
                .setContentText(longIfoTxt)
                .setPriority(Notification.PRIORITY_HIGH)
                .setLargeIcon(icon)
                .setTicker(tickTxt)
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        Notification notification=b.build();
        // Add as notification
        CommNotifications.notify(context, notification);
    }
}
