/*
 * Runs as a foreground service that collects location fixes from two sources, the fused location
 * provider callback and a raw GPS listener on LocationManager, and sends at most one fix per
 * stored time interval. A fix that is sent gets reverse-geocoded on an AsyncTask. It is then
 * posted with battery level, signal status and a mock-location flag to a server through Retrofit,
 * or written to the offline database with a sync request when there is no network. onStartCommand
 * does all setup and must run before anything else, because it assigns the shared context that
 * every callback reads; onDestroy removes the listeners, receivers and notifications. Two
 * app-local broadcast receivers let other components add or remove one geofence, or trigger a
 * location-settings check that reports GPS on or off and raises ongoing warning notifications.
 */
package com.jalrera.travelizeultrastd.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.SplashScreen;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.database.OfflineDatabase;
import com.jalrera.travelizeultrastd.model.UserLocDataModel;
import com.jalrera.travelizeultrastd.phonestate.CustomPhoneStateListener;
import com.jalrera.travelizeultrastd.retrofitapi.APIService;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;
import com.jalrera.travelizeultrastd.utils.PermissionUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binding is refused, so the service works only through start commands, and its setup runs in
 * onStartCommand rather than onCreate, so it repeats on every start command.
 */
public class TrackingService extends Service {
    /**
     * Null until onStartCommand assigns the service itself; the location callbacks, receivers,
     * geocoder, preference reads and toasts all use it, so none of them may run before a start
     * command.
     */
    public Context context = null;
    /**
     * Most recent geocoding task; saveLocToServer reads its status so that no second task is
     * started while one is still RUNNING.
     */
    public ReverseGeocodingTask reverseGeocodingTask = null;
    /**
     * Created anew in each onStartCommand; it receives a row whenever a fix cannot be posted
     * because the device is offline or the request fails.
     */
    public OfflineDatabase offlineDatabase = null;

    /**
     * Cached by performSync after the first successful account lookup; while no matching account
     * exists it stays null and the lookup is repeated on each sync request.
     */
    public Account account = null;

    /**
     * The type strings passed to showTheServiceClassErrorNotification choose the tap action, and
     * the ids below pair with them one to one, so a new notification of a type replaces the
     * earlier one of that type instead of stacking.
     */
    public final String NOTIFICATION_TYPE_RELOG_USER = "NOTIFICATION_TYPE_RELOG_USER";
    public final String NOTIFICATION_TYPE_ON_GPS = "NOTIFICATION_TYPE_ON_GPS";
    public final String NOTIFICATION_TYPE_GRANT_PERMISSION = "NOTIFICATION_TYPE_GRANT_PERMISSION";
    public final String NOTIFICATION_TYPE_NOTHING = "NOTIFICATION_TYPE_NOTHING";
    public final int NOTIFICATION_TYPE_RELOG_USER_ID = 100;
    public final int NOTIFICATION_TYPE_ON_GPS_ID = 101;
    public final int NOTIFICATION_TYPE_GRANT_PERMISSION_ID = 102;
    public final int NOTIFICATION_TYPE_NOTHING_ID = 103;
    /**
     * Set from a fix that passed the interval check and read when the geocoded result is posted; a
     * fix sent as the very first one (stored timestamp 0) leaves the earlier value, initially
     * false, in place.
     */
    public boolean isMockLocEnabled=false;

    /**
     * Written by saveLocToServer with the fix just handed to geocoding, and reset to null by
     * stopLocationUpdates.
     */
    public Location locationLastBest = null;
    public GoogleApiClient googleApiClient = null;
    public LocationRequest locationRequest = null;
    public FusedLocationProviderClient mFusedLocationClient = null;

    public TrackingService() {
    }

    /**
     * Receives batches from the fused provider. A fix is sent when no timestamp is stored yet (0)
     * or when the stored timestamp plus the stored interval is earlier than now; for example, a
     * stored 5000 with interval 300 sends only once now exceeds 5300. Because saveLocToServer
     * stores the current time, later locations in the same batch usually fail the check. The GPS
     * listener uses the same rule and the same stored timestamp, so the two sources share one send
     * window.
     */
    public LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                long trackingLastTimeStamp = PreferenceUtils.getLocationTimeStampFromSharedPref(context);
                if (trackingLastTimeStamp == 0) {
                    //calling api with location
                    saveLocToServer(location);
                } else if ((PreferenceUtils.getLocationTimeStampFromSharedPref(context) + PreferenceUtils.getTimeIntervalFromSharedPref(context)) < CommonFunc.getCurrentSystemTimeStamp()) {
                    saveLocToServer(location);
                    // The mock flag is set after the geocoding task starts, but still before its
                    // result is posted: this callback runs on the main looper, and onPostExecute
                    // is queued to the main thread and runs only after this returns.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    isMockLocEnabled = location.isFromMockProvider();
                    }
                    else {
                        isMockLocEnabled = false;
                    }
                }

            }
        }
    };
    /**
     * "Yes" or "No", recomputed from isMockLocEnabled right before each post or offline row.
     */
    public String mockLocationStatus="";
    /**
     * These flags let onDestroy unregister only receivers that were actually registered, since
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    public boolean isBroadcastRegistredGeofence = false;
    public boolean isGpsStatusChangeBroadcastRegistred = false;

    /**
     * Handles the app-local geofence broadcast. A true IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE extra
     * builds a fence around the LAT and LNG extras, which default to 0 when missing. Any other
     * value, including a missing extra, removes the fence.
     */
    public BroadcastReceiver geofenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isEventForStartGeofence = intent.getBooleanExtra("IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE", false);
            if (isEventForStartGeofence) {
                double latitude = intent.getDoubleExtra("LAT", 0);
                double longitude = intent.getDoubleExtra("LNG", 0);
                GeofencingRequest geofencingRequest = getGeofencingRequest(new LatLng(latitude, longitude));
                addGeofence(geofencingRequest);
            } else {
                removeGeoFence();
            }
        }
    };

    /**
     * Every app-local GPS broadcast triggers a fresh settings check; the intent content is not
     * read.
     */
    public BroadcastReceiver gpsStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkGpsWhenGpsChangeEventOccured();
        }
    };

    /**
     * Clears the GPS warning first so a stale one does not linger, then asks the settings client
     * whether a default LocationRequest can be served. On success it warns if location permission
     * is missing but still reports GPS as On. On RESOLUTION_REQUIRED or
     * SETTINGS_CHANGE_UNAVAILABLE it shows a GPS warning and reports Off. Any other status code
     * returns without a report, leaving the earlier warning cleared.
     */
    private void checkGpsWhenGpsChangeEventOccured() {
        closeWarnningNotification();
        LocationRequest mLocationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        SettingsClient client = LocationServices.getSettingsClient(context);

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult with ApiException.class rethrows a failed check as ApiException,
                    // which is what lets the catch branch on its status code.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied.
                    boolean isLocationPermissionGranted = PermissionUtils.checkLoactionPermission(context);
                    if (!isLocationPermissionGranted) {
                        showTheServiceClassErrorNotification("Location permission not granted!", "Please grant LOCATION permission.", NOTIFICATION_TYPE_GRANT_PERMISSION);
                    }
                    postToUpdateTheGPSStatusToTheServer(true);

                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                showTheServiceClassErrorNotification("GPS not enabled!", "Please enable your device GPS and keep gps mode accuracy high", NOTIFICATION_TYPE_ON_GPS);
                            } catch (ClassCastException e) {
                                // Should not happen; fall back to a generic message.
                                showTheServiceClassErrorNotification("GPS not working!", "Please enable your device GPS and keep gps mode accuracy high. Error code 88.", NOTIFICATION_TYPE_ON_GPS);
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            showTheServiceClassErrorNotification("GPS not working!", "GPS is not working properly in your device.. please refresh your mobile", NOTIFICATION_TYPE_ON_GPS);
                            break;
                        default:
                            // other status codes leave the reported gps status unchanged
                            return;
                    }
                    // Reached only by the two handled status codes, because the default case
                    // returns before it.
                    postToUpdateTheGPSStatusToTheServer(false);
                }
            }
        });
    }

    /**
     * Cancels only the GPS warning id 101; permission, relogin and plain notifications stay until
     * something else removes them. Failures are printed and ignored.
     */
    private void closeWarnningNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_TYPE_ON_GPS_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This chain builds no GoogleApiClient; it only configures the fused LocationRequest and
     * starts updates through setRequestTime and startLocationReq.
     */
    private void connectToGoogleApiClientAndGetTheAddress() {
        connectGoogleApiClient();
    }

    /**
     * Binding always fails with this exception, so clients must start the service instead of
     * binding to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Left empty because all setup lives in onStartCommand, which therefore repeats on every start
     * command, including a sticky restart.
     */
    @Override
    public void onCreate() {
    }

    private void connectGoogleApiClient() {
        setRequestTime();
    }


    /**
     * Turns one LatLng into a text address off the main thread. doInBackground keeps the
     * coordinates in fields, because onPostExecute receives only the address string and must post
     * all three together. Only the first vararg element is read.
     */
    public class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        public double latitude, longitude;

        public ReverseGeocodingTask() {
            super();
        }

        @Override
        public String doInBackground(LatLng... gpsLocation) {

            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = null;
            latitude = gpsLocation[0].latitude;
            longitude = gpsLocation[0].longitude;

            try {
                // Asks for at most one result. An IOException, such as one caused by no network,
                // yields "NA", and so does a null or empty list.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                return "NA";
            }

            if (addresses == null || addresses.size() == 0) {
                return "NA";
            } else {
                Address address = addresses.get(0);
                ArrayList<String> addressFragments = new ArrayList<String>();
                // getMaxAddressLineIndex is -1 when the address has no lines, so the loop is
                // skipped and an empty string is returned. Otherwise the lines are joined with the
                // platform line separator, so two lines become one string with a newline between
                // them.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                return TextUtils.join(System.getProperty("line.separator"), addressFragments);
            }
        }

        @Override
        public void onPostExecute(String address) {
            // Runs on the main thread and posts even when the address is "NA", so a failed lookup
            // still sends the coordinates.
            postAddressDataToServerForTracking(latitude, longitude, address);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Undoes the onStartCommand setup in turn: removes the foreground notification, both location
     * sources, the receivers whose flags are set and the signal listener, and finally the GPS
     * warning.
     */
    @Override
    public void onDestroy() {
        //stop foreground tracking and close the notification
        stopForeground(true);

        stopLocationUpdates();

        //unregister the geofence broadcast receiver
        if (isBroadcastRegistredGeofence)
            unregisterReceiver(geofenceReceiver);

        //unregistering the gps broadcast receiver
        if (isGpsStatusChangeBroadcastRegistred)
            unregisterReceiver(gpsStatusReceiver);

        //stop the signal strength updates
        if (signalStateListener != null)
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalStateListener, PhoneStateListener.LISTEN_NONE);

        closeWarnningNotification();
    }

    //code related to geofence
    public PendingIntent geoFencePendingIntent;
    /**
     * Request code of the geofence PendingIntent; keeping it constant lets later calls resolve to
     * the same PendingIntent.
     */
    public final int GEOFENCE_REQ_CODE = 0;
    public GeofencingClient geofencingClient = null;

    /**
     * INITIAL_TRIGGER_ENTER makes the platform fire an enter transition right away if the device
     * is already inside the circle when the fence is added.
     */
    private GeofencingRequest getGeofencingRequest(LatLng imPortantLatLng) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(toGeoFenceCoordinates(imPortantLatLng));
        return builder.build();
    }

    /**
     * Builds one fence with the fixed request id "GEOFENCE_ID", a 500 m radius, no expiry, and
     * both enter and exit transitions. The fixed id is what removeGeoFence removes by, and adding
     * a fence with the same id replaces the earlier one.
     */
    private ArrayList<Geofence> toGeoFenceCoordinates(LatLng imPortantLatLng) {
        ArrayList<Geofence> list = new ArrayList<>();
        list.add(new Geofence.Builder()
                .setRequestId("GEOFENCE_ID")
                .setCircularRegion(imPortantLatLng.latitude, imPortantLatLng.longitude, 500f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT)
                .build());
        return list;
    }

    /**
     * RECEIVER_NOT_EXPORTED restricts the receiver to broadcasts sent from this app; the flag set
     * afterwards is what onDestroy checks before unregistering.
     */
    private void registerGeofenceBroadCastStuff() {

        //register the geofence broadcast receiver
        ContextCompat.registerReceiver(this, geofenceReceiver, new IntentFilter("GEO_FENCE_BROADCAST_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);
        isBroadcastRegistredGeofence = true;


    }

    /**
     * Uses the same registration pattern as the geofence receiver, for the GPS change broadcast.
     */
    private void registerGpsBroadcast() {

        //register the gps change receiver
        ContextCompat.registerReceiver(this, gpsStatusReceiver, new IntentFilter("GPS_BROADCAST_PASSING_TO_SERVICE_CLASS_ACTION_NAME"), ContextCompat.RECEIVER_NOT_EXPORTED);
        isGpsStatusChangeBroadcastRegistred = true;
    }

    /**
     * Returns the cached field when it is set; otherwise it builds a service PendingIntent for
     * GeofenceTrasitionService. With the same component, request code 0 and FLAG_UPDATE_CURRENT,
     * each call yields a PendingIntent equal to the earlier one, so addGeofence can remove fences
     * that an earlier call registered with it.
     */
    private PendingIntent createGeofencePendingIntent() {
        if (geoFencePendingIntent != null)
            return geoFencePendingIntent;

        Intent intent = new Intent(this, GeofenceTrasitionService.class);
        return PendingIntent.getService(
                this,
                GEOFENCE_REQ_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * When a client exists from an earlier fence, all fences tied to the PendingIntent are removed
     * first, and the new one is created only if removal succeeds; a failed removal shows a toast
     * and adds no new fence. Without a client, as on the first call in this service instance, the
     * fence is created directly.
     */
    private void addGeofence(final GeofencingRequest geofencingRequest) {
        if (geofencingClient != null) {
            geofencingClient.removeGeofences(createGeofencePendingIntent())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            //initiate the geofence settings here
                            createGeoFence(geofencingRequest);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(context, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            createGeoFence(geofencingRequest);
        }

    }

    private void createGeoFence(final GeofencingRequest geofencingRequest) {
        // A new client is made on every call; after this, a non-null field is what tells
        // addGeofence and removeGeoFence that a fence may exist.
        geofencingClient = new GeofencingClient(context);
        geofencingClient.addGeofences(geofencingRequest, createGeofencePendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent without registering a receiver, then computes
     * level divided by scale as a truncated percentage. For example, level 45 with scale 100 gives
     * "45%", and level 7 with scale 8 gives 87.5, truncated to "87%". If both extras are missing,
     * -1 over -1 yields "100%".
     */
    public static String batterylevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int rawlevel = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);

        int batteryPct = (int) ((float) rawlevel / scale * 100);
        System.out.println("batteryPct" + batteryPct + "%");
        if (batteryPct == 0)
            return ("0%");
        else
            return (batteryPct + "%");

    }

    /**
     * Uses high accuracy, a 10 s interval and fastest interval, and a 10 m smallest displacement.
     * The fused provider therefore delivers at most one fix per 10 s, and only after the device
     * moves at least 10 m; the stored interval then throttles sending further.
     */
    private void setRequestTime() {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        //change the time of location updates here
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(10000);
        locationRequest.setSmallestDisplacement(10);

        startLocationReq();

    }

    /**
     * A null looper delivers callbacks on the calling thread's looper, which is the main thread
     * here because this is reached from onStartCommand.
     */
    private void startLocationReq() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);

    }


    /**
     * Each source is checked for null, so this also works before a start command has created them;
     * the last fix is forgotten afterwards.
     */
    public void stopLocationUpdates() {
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        if (gpsLocationListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsLocationListener);
        locationLastBest = null;
    }

    /**
     * Below Android M only, removing the app's task requests an immediate sync with IS_FOR_KITKAT
     * set to true. Exceptions are printed and ignored, so a failed sync request does not
     * propagate.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                performSync(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts geocoding only when no task exists or the last one is not RUNNING, so a fix that
     * arrives while a lookup is running is not posted. The timestamp is stored in every case, so
     * even that dropped fix restarts the send window: a fix at time 5000 that is blocked by a
     * running task keeps the next send waiting until 5000 plus the interval.
     */
    private void saveLocToServer(Location location) {
        if (reverseGeocodingTask == null) {
            reverseGeocodingTask = new ReverseGeocodingTask();
            reverseGeocodingTask.execute(new LatLng(location.getLatitude(), location.getLongitude()));
        } else if (reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING) {
            reverseGeocodingTask = new ReverseGeocodingTask();
            reverseGeocodingTask.execute(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        PreferenceUtils.addLocationTimeStampToSharedPref(context, CommonFunc.getCurrentSystemTimeStamp());
        locationLastBest = location;

    }

    /**
     * When offline, the fix becomes a row in the offline database stamped with the current time in
     * milliseconds, and a sync is requested to upload it. When online, it is posted
     * asynchronously. A reply with Success 1 is silent, and any other Success shows the server's
     * Msg. A body that cannot be read or parsed shows error 37, and an HTTP error shows 36. A
     * network failure shows 35 and stores the row offline without requesting a sync. Both branches
     * pass longitude before latitude.
     */
    private void postAddressDataToServerForTracking(final double latitude, final double longitude, final String address) {
        mockLocationStatus = (isMockLocEnabled)?"Yes":"No";
        if (!NetworkUtils.isConnected(context))// When there is no internet connections
        {
            System.out.println("hhhhhhhhhhhhhhh------no internet---postAddressDataToServerForTracking--------");
            offlineDatabase.addUserLocToDbWhenUserisOffline(new UserLocDataModel(PreferenceUtils.getUserIdFromThePreference(context), String.valueOf(longitude), String.valueOf(latitude), batterylevel(context),
                    PreferenceUtils.getlatestSignalStatus(context), address, "NA","NA","NA",mockLocationStatus, String.valueOf(new GregorianCalendar().getTimeInMillis())));
            try {
                performSync(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("hhhhhhhhhhhhhhh------yes  internet---postAddressDataToServerForTracking--------");
            ApiUtils.getAPIService("https://api.fieldtrack.example/standard/api/user/PostUserGetCordinates/").postUserCoordinatesToServerInService(PreferenceUtils.getUserIdFromThePreference(context), String.valueOf(longitude), String.valueOf(latitude), batterylevel(context),
                    PreferenceUtils.getlatestSignalStatus(context), address, "NA", "NA", "NA",mockLocationStatus).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        String result;
                        try {
                            // string() reads the whole body once and closes it, so the body cannot
                            // be read a second time.
                            result = response.body().string();
                            JSONObject resultJson = new JSONObject(result);
                            if (resultJson.getInt("Success") == 1) {
                            } else {

                                Toast.makeText(context, "" + resultJson.getString("Msg"), Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException | IOException e) {
                            Toast.makeText(context, "Fieldtrack error code 37", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Fieldtrack error code 36", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(context, "Fieldtrack error code 35", Toast.LENGTH_SHORT).show();
                    offlineDatabase.addUserLocToDbWhenUserisOffline(new UserLocDataModel(PreferenceUtils.getUserIdFromThePreference(context), String.valueOf(longitude), String.valueOf(latitude), batterylevel(context),
                            PreferenceUtils.getlatestSignalStatus(context), address, "NA", "NA", "NA",mockLocationStatus, String.valueOf(new GregorianCalendar().getTimeInMillis())));
                }
            });
        }
    }

    /**
     * Looks for an account of this app's type named "travelizeultrastd", turns on automatic sync
     * for the provider authority as a side effect, and returns it; returns null when no such
     * account exists.
     */
    public static Account getAccountToSync(Context context) {
        AccountManager accountManager = (AccountManager)context.getSystemService(ACCOUNT_SERVICE);
        Account accounts[] = accountManager.getAccountsByType("com.jalrera.travelizeultrastd");
        for (Account account : accounts) {
            if (account.name.equals("travelizeultrastd")) {
                ContentResolver.setSyncAutomatically(account, "com.jalrera.travelizeultrastd.provider", true);
                return account;
            }
        }
        return null;
    }

    /**
     * Skips the request while a sync is already active for this account and authority, so repeated
     * offline fixes do not queue duplicates. SYNC_EXTRAS_MANUAL and SYNC_EXTRAS_EXPEDITED ask for
     * the sync to run right away, regardless of the auto-sync setting and backoff. IS_FOR_KITKAT
     * passes the caller's flag to the sync adapter: true from onTaskRemoved, false from the
     * offline post path. Without an account, nothing happens.
     */
    private void performSync(boolean isForKitkat) {
        if (account == null) {
            account = getAccountToSync(context);
        }

        if (account != null) {
            //Data to pass to SyncAdapter in Bundle
            boolean isSyncNow = ContentResolver.isSyncActive(account, "com.jalrera.travelizeultrastd.provider");
            if (!isSyncNow) {
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                extras.putBoolean("IS_FOR_KITKAT", isForKitkat);
                ContentResolver.requestSync(account, "com.jalrera.travelizeultrastd.provider", extras);
            }
        }
    }

    /**
     * Removes the fence by its fixed id; when no client has been created in this service instance,
     * there is nothing to remove and the call does nothing.
     */
    private void removeGeoFence() {
        List<String> geoFenceId = new ArrayList<>();
        geoFenceId.add("GEOFENCE_ID");
        if (geofencingClient != null) {
            geofencingClient.removeGeofences(geoFenceId)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(context, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Sends "On" or "Off" for the current user. A Success other than 1 shows code 62, an
     * unreadable or unparsable body shows 61, and an HTTP error shows 60. A network failure is
     * ignored, so a lost status update is not retried.
     */
    private void postToUpdateTheGPSStatusToTheServer(boolean isGpsOn) {
        APIService apiService = ApiUtils.getAPIService("https://api.fieldtrack.example/standard/api/user/PostUpdateGPSStatus/");
        String gpsType = isGpsOn ? "On" : "Off";
        apiService.postToUpdateTheGPSChangeStatus(PreferenceUtils.getUserIdFromThePreference(context), gpsType).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        JSONObject result = new JSONObject(responseString);
                        int success = result.getInt("Success");
                        if (success == 1) {

                        } else {
                            Toast.makeText(context, context.getString(R.string.justErrorCode) + " 62", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, context.getString(R.string.justErrorCode) + " 61", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Toast.makeText(context, context.getString(R.string.justErrorCode) + " 61", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.justErrorCode) + " 60", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Kept so that onDestroy and the next start command can detach it with LISTEN_NONE.
     */
    public CustomPhoneStateListener signalStateListener = null;

    private void startSignalChangeReq(Context context) {
        // Resets the stored signal status to "NA" first, so a post made before a newer value is
        // stored carries "NA".
        PreferenceUtils.addlatestSignalStatusToPref(context, "NA");
        TelephonyManager telephonyManager;

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Register the listener wth the telephony manager, replacing the one of an earlier start
        // command so onDestroy has the one to remove.
        if (signalStateListener != null)
            telephonyManager.listen(signalStateListener, PhoneStateListener.LISTEN_NONE);
        // The assignment inside the call puts the new listener in the field at the same moment it
        // is registered.
        telephonyManager.listen(signalStateListener = new CustomPhoneStateListener(context), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Builds and shows an ongoing warning whose tap action and id depend on the type. The intent
     * variables form a chain in which each one inherits the previous value unless its own type
     * matches. The final intent is therefore the splash screen with CLEAR_ALL_USER_PREFERENCES for
     * relogin, location source settings for GPS, this app's details settings for permission, and
     * the plain splash screen for nothing.
     */
    private void showTheServiceClassErrorNotification(String tickertMessage, String bigTextMessage, String notificationType) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID_OF_SERVICE_ERROR_NOTIFICATION = "NOTIFICATION_CHANNEL_ID_OF_SERVICE_ERROR_NOTIFICATION";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The channel id here must match the one given to the builder below, because on
            // Android O and later a notification is only shown on an existing channel.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_OF_SERVICE_ERROR_NOTIFICATION, "NOTIFICATION_CHANNEL_NAME_OF_SERVICE_ERROR_NOTIFICATION", NotificationManager.IMPORTANCE_HIGH);
        /*    All notifications with the same channel belong to each other. The user can change the importance
        or notification behaviors after channel created, the system won't let your app change the behaviors anymore.

        The app won't see by itself if the importance is changed for any channel.  So, it should not need to
        poll every time if the user changed the behavior. It has no visibility of it.

        Once the user changes the setting, the nuance controls are all moved to the channel, instead of the notification itself.*/

            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // The pattern alternates wait and vibrate durations in milliseconds, starting with a
            // 100 ms wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(mChannel);
        }

        Bitmap launchScreenLogo = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);

        Intent relogActivityIntent = null;

        //if the notification type is relog user
        if (notificationType.equals(NOTIFICATION_TYPE_RELOG_USER)) {
            //creating the splash screen intent
            relogActivityIntent = new Intent(this, SplashScreen.class);
            relogActivityIntent.setAction("CLEAR_ALL_USER_PREFERENCES");
        }

        Intent gpsOnIntent = relogActivityIntent;
        //if the notification type is ask user to switch on gps
        if (notificationType.equals(NOTIFICATION_TYPE_ON_GPS)) {
            gpsOnIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }
        Intent permissionDeniedIntent = gpsOnIntent;
        //if the notification type is notification granting permission
        if (notificationType.equals(NOTIFICATION_TYPE_GRANT_PERMISSION)) {
            permissionDeniedIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        }

        Intent nothingIntent = permissionDeniedIntent;
        //if the notification type is nothing
        if (notificationType.equals(NOTIFICATION_TYPE_NOTHING)) {
            nothingIntent = new Intent(this, SplashScreen.class);
        }

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier equal PendingIntent and
        // creates a new one, so an older notification holding the same intent loses its tap
        // action.
        PendingIntent launchIntent =
                PendingIntent.getActivity(this, 0, nothingIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_OF_SERVICE_ERROR_NOTIFICATION);
        notificationBuilder.setSmallIcon(R.drawable.app_ticker_icon);
        notificationBuilder.setLargeIcon(launchScreenLogo);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setTicker(tickertMessage);
        notificationBuilder.setContentText(bigTextMessage);
        // Ongoing and not auto-cancelled, so tapping or swiping does not dismiss it; only a cancel
        // by id removes it, and this class cancels only the GPS id.
        notificationBuilder.setAutoCancel(false);

        notificationBuilder.setOngoing(true);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(bigTextMessage));

        notificationBuilder.setContentIntent(launchIntent);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification notificationcompat = notificationBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Only one of these four checks can match, so each type posts under its own id.
        if (notificationType.equals(NOTIFICATION_TYPE_RELOG_USER)) {
            mNotificationManager.notify(NOTIFICATION_TYPE_RELOG_USER_ID, notificationcompat);
        }
        if (notificationType.equals(NOTIFICATION_TYPE_ON_GPS)) {
            mNotificationManager.notify(NOTIFICATION_TYPE_ON_GPS_ID, notificationcompat);
        }
        if (notificationType.equals(NOTIFICATION_TYPE_GRANT_PERMISSION)) {
            mNotificationManager.notify(NOTIFICATION_TYPE_GRANT_PERMISSION_ID, notificationcompat);
        }
        if (notificationType.equals(NOTIFICATION_TYPE_NOTHING)) {
            mNotificationManager.notify(NOTIFICATION_TYPE_NOTHING_ID, notificationcompat);
        }

    }

    /**
     * Builds the persistent notification needed to run in the foreground and calls startForeground
     * with id 10. That id differs from the warning ids 100 to 103, so warnings never replace it,
     * and tapping it opens NavigationActivity.
     */
    private void showTheForegroundNotification() {
        // ADDING FOREGROUND NOTIFICATION TO THE SERVICE CLASS WHEN DUTY STARTS
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Create the NotificationChannel

            NotificationChannel mChannel = new NotificationChannel("NOTIFICATION_CHANNEL_ID_OF_TRACKING_NOTIFICATION", "OREO_TRACK_NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
        /*    All notifications with the same channel belong to each other. The user can change the importance
        or notification behaviors after channel created, the system won't let your app change the behaviors anymore.

        The app won't see by itself if the importance is changed for any channel.  So, it should not need to
        poll every time if the user changed the behavior. It has no visibility of it.

        Once the user changes the setting, the nuance controls are all moved to the channel, instead of the notification itself.*/

            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(mChannel);
        }

        Bitmap launchScreenLogo = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);

        // activity opened when the tracking notification is tapped
        Intent notificationIntent = new Intent(this, NavigationActivity.class);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_OF_TRACKING_NOTIFICATION");
        notificationBuilder.setSmallIcon(R.drawable.app_ticker_icon);
        notificationBuilder.setContentTitle("Fieldtrack");
        notificationBuilder.setLargeIcon(launchScreenLogo);
        notificationBuilder.setTicker("Duty started");
        notificationBuilder.setContentText("You are on Duty");
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification notificationcompat = notificationBuilder.build();

        // stopForeground(true) in onDestroy is what removes this notification.
        startForeground(10,
                notificationcompat);
        //END OF ADDING FOREGROUND NOTIFICATION TO THE SERVICE CLASS WHEN DUTY STARTS
    }

    /**
     * Kept so that stopLocationUpdates and the next start command can remove it from
     * LocationManager.
     */
    public LocationListener gpsLocationListener = null;

    /**
     * Runs the whole setup on every start, including a sticky restart with a null intent, which is
     * never read here. context must be set first because every later step reads it. The signal
     * listener, fused request and GPS listener replace those of an earlier start, while the two
     * receivers are registered again each time.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        offlineDatabase = new OfflineDatabase(context);
        startSignalChangeReq(context);
        showTheForegroundNotification();
        connectToGoogleApiClientAndGetTheAddress();
        registerGeofenceBroadCastStuff();
        registerGpsBroadcast();

        LocationManager myLocationManager =  (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // The listener of an earlier start command is replaced, so onDestroy has the one to remove.
        if (gpsLocationListener != null)
            myLocationManager.removeUpdates(gpsLocationListener);
        myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                1000 * 60 * 1, //every 1 minutes
                100, gpsLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        //Location Change event occure here
                        /** call the code through location to post address weather the internet connection is on or off.. it will work either way
                         * because when the internet is off.. it will add the data to the offline database and it will send to server when it become online
                         */
                        long trackingLastTimeStamp = PreferenceUtils.getLocationTimeStampFromSharedPref(context);
                        // Uses the same throttle and the same stored timestamp as the fused
                        // callback, so whichever source first delivers a fix after the interval
                        // ends is the one sent.
                        if (trackingLastTimeStamp == 0) {
                            //calling api with location
                            saveLocToServer(location);
                        } else if ((PreferenceUtils.getLocationTimeStampFromSharedPref(context) + PreferenceUtils.getTimeIntervalFromSharedPref(context)) < CommonFunc.getCurrentSystemTimeStamp()) {
                            saveLocToServer(location);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                isMockLocEnabled = location.isFromMockProvider();
                            }
                            else {
                                isMockLocEnabled = false;
                            }
                        }

                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        //Gps enabled event occure here
                        /**
                         * Call the method to dismiss the earlier notification, then call the send_gps_status to send the gps on status to the server
                         */
                        closeWarnningNotification();
                        // Reports On directly, without the settings check that the broadcast path
                        // runs.
                        postToUpdateTheGPSStatusToTheServer(true);

                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        //Gps disable event occure here
                        /**When the gps got turned off, removing the earlier gps warning notification.
                         * Then send the gps status as off to the serveer
                         * Then call method to show gps notification if the event is about the gps actually
                         * Then call method to show gps permission notification if the event is about the gps permission actually
                         */
                        closeWarnningNotification();
                        boolean isLocationPermissionGranted = PermissionUtils.checkLoactionPermission(context);
                        if (!isLocationPermissionGranted) {
                            // Off is reported in both branches, and only the warning differs; the
                            // permission warning (id 102) is not cleared by
                            // closeWarnningNotification, so it stays after GPS comes back.
                            postToUpdateTheGPSStatusToTheServer(false);
                            showTheServiceClassErrorNotification("Location permission not granted!", "Please grant LOCATION permission.", NOTIFICATION_TYPE_GRANT_PERMISSION);
                        } else {
                            postToUpdateTheGPSStatusToTheServer(false);
                            showTheServiceClassErrorNotification("GPS not enabled!", "Please enable your device GPS and keep gps mode accuracy high", NOTIFICATION_TYPE_ON_GPS);
                        }
                    }
                });

        return START_STICKY; //returning start sticky makes the variable intent null,which contains the intent details passed,so have to avoid premature null pointer exception
    }
}
