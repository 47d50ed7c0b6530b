/*
 * Handles geofence transition intents on an IntentService worker thread. Entering or leaving the
 * current route's client raises a notification and reports the meeting to the server, and leaving
 * also sends a broadcast. The client name and meeting id come from the start-route preferences.
 * postEvent matches the transition text built from that name again to choose the entry or exit
 * path. Each server call builds its own APIService, enqueues the request, and blocks the worker on
 * a latch until its main-thread callback, which shows toasts through the context field, has run.
 */
package com.jalrera.travelizeultrastd.services;

import android.app.IntentService;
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
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.model.CommRespModel;
import com.jalrera.travelizeultrastd.retrofitapi.APIService;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * IntentService queues intents and handles them one at a time on a single worker thread, so a
 * request that blocks delays the next transition behind it.
 */
public class GeofenceTrasitionService extends IntentService {

    /**
     * The worker thread is named after TAG, the simple class name, which is set at class
     * initialisation before this constructor runs.
     */
    public GeofenceTrasitionService() {
        super(TAG);
    }

    public static final String TAG = GeofenceTrasitionService.class.getSimpleName();
    public Context context = null;

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // Set on every intent. The request callbacks below read this field on the main thread while
        // onHandleIntent waits for them.
        context = GeofenceTrasitionService.this;
        // An error event is logged with a readable reason and then dropped, with no notification
        // and no request.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = getErrorString(geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }

        // Only ENTER and EXIT are acted on. Any other transition, such as dwell, ends the intent
        // silently.
        int geoFenceTransition = geofencingEvent.getGeofenceTransition();


        if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geoFenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            // Get the geofence that were triggered
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            String geofenceTransitionDetails = getGeofenceTrasitionDetails(
                    geoFenceTransition,
                    triggeringGeofences
            );
            // postEvent decides from the text alone, so the message wording and the branch it
            // selects must be changed together.
            postEvent(geofenceTransitionDetails);
        }
    }

    /**
     * Maps the three geofence limit codes to messages, and any other code returns "Unknown
     * error.". The result is used only for logging.
     */
    public static String getErrorString(int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes
                    .GEOFENCE_NOT_AVAILABLE:
                return "GeoFence not available";
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many GeoFences";
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "Unknown error.";
        }
    }

    /**
     * The caller passes only ENTER or EXIT, so the null start value never reaches postEvent. The
     * client name is read from preferences at the moment of the call.
     */
    private String getGeofenceTrasitionDetails(int geoFenceTransition, List<Geofence> triggeringGeofences) {
        String status = null;

        ArrayList<String> triggeringGeofencesIdsList = new ArrayList<>();
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.getRequestId());
        }

        // For example, with the client Acme stored, entry gives "You have entered the premises of
        // Acme". If the stored name is null, Java concatenation writes "null" into the text.
        if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
            status = "You have entered the premises of " + PreferenceUtils.getClientNameFromStartRoutePreference(context);
        else if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
            status = "You have exited the premises of " + PreferenceUtils.getClientNameFromStartRoutePreference(context);
        return status;
    }

    private void postEvent(String geofenceTransitionDetails) {
        // Both expected texts are rebuilt from a fresh preference read, so if the client name
        // changed after the message was built, neither matches and nothing is sent. The two
        // prefixes differ, so at most one branch runs.
        if (geofenceTransitionDetails.equals("You have entered the premises of " +
                PreferenceUtils.getClientNameFromStartRoutePreference(context)))
            EntryPostTOServer(geofenceTransitionDetails);
        if (geofenceTransitionDetails.equals("You have exited the premises of " +
                PreferenceUtils.getClientNameFromStartRoutePreference(context)))
            ExitPostTOServer(geofenceTransitionDetails);
    }

    /**
     * The notification is shown first, then the request runs and blocks the worker until the
     * server replies or the call fails.
     */
    private void EntryPostTOServer(String geofenceTransitionDetails) {
        sendNotification(geofenceTransitionDetails);
        afterGeoFenceEntryEventTOTheServer();
    }

    private void ExitPostTOServer(String geofenceTransitionDetails) {
        sendNotification(geofenceTransitionDetails);
        // Sent before the server call, so receivers learn of the exit without waiting for the
        // reply. The extra under that key is always false here.
        Intent intent = new Intent("GEO_FENCE_BROADCAST_ACTION");
        intent.putExtra("IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE", false);
        sendBroadcast(intent);
        afterGeoFenceExitEventTOTheServer();
    }

    /**
     * On Android O and later the channel is created again on every call. Creating an existing id
     * does not reset the settings the user has changed.
     */
    private void sendNotification(String geofenceTransitionDetails) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = "Geo fence detection name";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("Geo fence detection id", name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Values alternate off and on durations in milliseconds, starting with a 100 ms delay
            // before the first vibration.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Create an explicit content Intent that starts the main Activity
        Intent notificationIntent = new Intent(this, NavigationActivity.class);
        // The action carries the message text, so entry and exit intents stay distinct
        // PendingIntents even though both use request code 0 with FLAG_UPDATE_CURRENT.
        notificationIntent.setAction(geofenceTransitionDetails);

        // Construct a task stack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Add the main Activity to the task stack as the parent
        stackBuilder.addParentStack(NavigationActivity.class);

        // Push the content Intent onto the stack
        stackBuilder.addNextIntent(notificationIntent);

        // Get a PendingIntent containing the entire back stack
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notification = createNotification(geofenceTransitionDetails, notificationPendingIntent);
        // The fixed id 0 makes each new entry or exit notification replace the previous one
        // instead of stacking beside it.
        notifyMgr.notify(0, notification);
    }

    private Notification createNotification(String msg, PendingIntent notificationPendingIntent) {
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.app_logo);
        // This channel id must equal the one created in sendNotification. On Android O and later,
        // a notification posted to a channel that does not exist is not shown.
        NotificationCompat.Builder notificationBuilder = new
                NotificationCompat.Builder(this, "Geo fence detection id");
        notificationBuilder
                .setSmallIcon(R.drawable.app_ticker_icon)
                .setLargeIcon(largeIcon)
                .setColor(Color.RED)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(notificationPendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                        | NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true);
        return notificationBuilder.build();
    }

    /**
     * This method used to perform request when user arrived to the client place
     */
    private void afterGeoFenceEntryEventTOTheServer() {
        // The whole base URL is the endpoint, because every APIService method posts to ".". A new
        // Retrofit client is built for each request.
        final APIService postService = ApiUtils.getAPIService("https://api.fieldapp.example/standard/api/user/PostMeetingCheckIn/");
        Call<ResponseBody> call = postService.postToServerAfterUserEnteredTheGeoFencedRegion(
                PreferenceUtils.getMeetingIdFromStartRoutePreference(context));
        // enqueue returns at once, so the worker waits below until onResponse or onFailure has run;
        // the service, and with it the process, would otherwise finish before the reply.
        final CountDownLatch done = new CountDownLatch(1);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful covers HTTP 2xx, and the JSON must then hold an integer Success of
                // 1. Otherwise the toast shows code 67, an unreadable body 68, a non-2xx status
                // 69, and a transport failure 70, so each code identifies its branch.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body and closes it, so it can be called only
                        // once per response.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getInt("Success") == 1) {

                        } else
                            Toast.makeText(context, context.getString(R.string.justErrorCode) + " 67", Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        Toast.makeText(context, context.getString(R.string.justErrorCode) + " 68", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(context, context.getString(R.string.justErrorCode) + " 69", Toast.LENGTH_SHORT).show();
                // countDown runs after every branch. Any path that skipped it would leave the
                // worker waiting forever, since await has no timeout.
                done.countDown();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(context, context.getString(R.string.noInternetMessage) + " 70", Toast.LENGTH_SHORT).show();
                done.countDown();
            }
        });
        try {
            // An interrupt ends the wait early: the stack trace is printed and the intent finishes
            // without the reply.
            done.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method used to perform request when user left from the client place
     */
    private void afterGeoFenceExitEventTOTheServer() {
        // Same pattern as the entry call, but against the check-out endpoint and with a reply that
        // Gson has already decoded.
        final APIService postService = ApiUtils.getAPIService("https://api.fieldapp.example/standard/api/user/PostMeetingCheckOut/");
        Call<CommRespModel> call = postService.postToServerAfterUserExitedTheGeoFencedRegion(
                PreferenceUtils.getMeetingIdFromStartRoutePreference(context));
        // As for the entry, the worker waits until the callback has run.
        final CountDownLatch done = new CountDownLatch(1);
        call.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                if (response.isSuccessful()) {
                    // Success 1 is accepted, any other value shows code 71, and a non-2xx status
                    // shows 73. The failure path below uses the general error text with code 74,
                    // not the no-internet text used on entry.
                    if (response.body().getSuccess() == 1) {

                    } else
                        Toast.makeText(context, context.getString(R.string.justErrorCode) + " 71", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(context, context.getString(R.string.justErrorCode) + " 73", Toast.LENGTH_SHORT).show();
                done.countDown();
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                Toast.makeText(context, context.getString(R.string.justErrorCode) + " 74", Toast.LENGTH_SHORT).show();
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
