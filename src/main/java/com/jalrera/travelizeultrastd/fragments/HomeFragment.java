/*
 * Shows today's meeting counts and runs the check-in/check-out flow for the signed-in user. A tap
 * on the button checks the location permission, network, Play services and that no attempt is
 * already running. It then shows a progress dialog, checks the location settings and listens for a
 * GPS fix, falling back to the fused provider after 15 seconds. The first non-mock fix is
 * reverse-geocoded on the device, or by the web Geocoding API when that gives "NA". The address
 * and coordinates then go to the presenter's performCheckIn or performCheckOut, chosen from the
 * stored checked-in flag. The presenter reports back through the BaseView callbacks, which start
 * or stop TrackingService and relabel the button; dialogProgress doubles as the busy flag shared
 * by all these steps.
 */
package com.jalrera.travelizeultrastd.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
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
import com.google.android.gms.tasks.Task;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.mvp.presentor.BasePresentor;
import com.jalrera.travelizeultrastd.mvp.presentorimp.BasePresentorImp;
import com.jalrera.travelizeultrastd.mvp.views.BaseView;
import com.jalrera.travelizeultrastd.services.TrackingService;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.ConstantUtils;
import com.jalrera.travelizeultrastd.utils.MeetingsCount;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;
import com.jalrera.travelizeultrastd.utils.PermissionUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BaseView methods below are the callbacks the presenter created in onCreateView uses for the
 * progress dialog and for check-in/out results.
 */
public class HomeFragment extends Fragment implements BaseView, View.OnClickListener {

    public View viewFragment = null;
    /**
     * Non-null while an attempt is in progress; connectToGoogleApiClientAndGetTheAddress starts
     * nothing new until dismissProgressDialog resets it to null.
     */
    public Dialog dialogProgress = null;
    /**
     * Kept so decodeAddress does not start a second device lookup while one runs, and so onStop
     * can cancel a running one.
     */
    public ReverseGeocodingTask reverseGeocodingTask = null;
    public BasePresentor basePresentor = null;
    /**
     * Coordinates of the current attempt, set by decodeAddress and read by both lookup tasks when
     * they call the presenter.
     */
    public LatLng latLng;
    public AppCompatTextView textViewNoOfMeetings = null;

    public AppCompatTextView textViewNoOfMeetingsComplt = null;
    public AppCompatTextView textViewNoOfMeetingsCanceled = null;
    public AppCompatTextView textViewNoOfMeetingsPending = null;
    public AppCompatTextView textViewNoOfMeetingsFollowUp = null;
    public AppCompatTextView textViewNoOfTotalMeetings = null;
    /**
     * Created in onCreateView, queried on every onResume and stopped in onStop.
     */
    public MeetingsCount meetingsCount;

    public GoogleApiClient googleApiClient = null;
    /**
     * Built by checkForLocationSettings and reused by the fused fallback, so the settings check
     * must run before getLastLocationFromGoogleApiClient.
     */
    public LocationRequest locationRequest = null;
    public FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * Guarded like reverseGeocodingTask so only one web lookup runs at a time; cancelled in
     * onDestroy.
     */
    public AsyncTaskToGetTheAddress asyncTaskToGetTheAddress = null;
    public LocationManager locationManager = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        viewFragment = inflater.inflate(R.layout.fragment_home, container, false);
        viewFragment.findViewById(R.id.fragment_home_check_in_out).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_home_view_button_id).setOnClickListener(this);
        textViewNoOfMeetings = viewFragment.findViewById(R.id.fragment_home_no_of_meet_today);
        // The presenter receives this fragment as its view, so its results come back through the
        // after* methods below.
        basePresentor = new BasePresentorImp(this);

        //Set the check in / out name on the button
        if (!PreferenceUtils.getIsUserCheckedIn(getActivity()))
            ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Check-In");
        else
            ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Check-Out");

        textViewNoOfMeetingsComplt = viewFragment.findViewById(R.id.fragment_home_no_of_meet_compleated);
        textViewNoOfMeetingsCanceled = viewFragment.findViewById(R.id.fragment_home_no_of_meet_cancelled);
        textViewNoOfMeetingsPending = viewFragment.findViewById(R.id.fragment_home_no_of_meet_pending);
        textViewNoOfMeetingsFollowUp = viewFragment.findViewById(R.id.fragment_home_no_of_meet_follow_up);
        textViewNoOfTotalMeetings = viewFragment.findViewById(R.id.fragment_home_no_of_meet_total);

        // The update dialog this may open is closed again in onStop through
        // closeUpdateDialogConfig.
        CommonFunc.CheckNewUpdatesFromRemoteConfig(getActivity());

        meetingsCount = new MeetingsCount(getActivity());

        return viewFragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_home_check_in_out:
                //first check for the location permission
                if (PermissionUtils.checkLoactionPermission(getActivity()))
                    connectToGoogleApiClientAndGetTheAddress();
                else
                    PermissionUtils.openPermissionDialog(getActivity(), "Please grant location permission");
                break;
            case R.id.fragment_home_view_button_id:
                //call the method to open the meetings view in the bottom navigation
                ((NavigationActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_meeting);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume so counts reflect meetings changed elsewhere; the total is
            // prefixed, e.g. "5" is shown as "MEETINGS 5".
            meetingsCount.getAllMeetingCountFromDb(new MeetingsCount.MeetingCountListener() {
                @Override
                public void onMeetingCountDone(String completed, String followUp, String cancelled, String pending, String total) {
                    textViewNoOfMeetingsComplt.setText(completed);
                    textViewNoOfMeetingsFollowUp.setText(followUp);
                    textViewNoOfTotalMeetings.setText("MEETINGS " + total);
                    textViewNoOfMeetingsCanceled.setText(cancelled);
                    textViewNoOfMeetingsPending.setText(pending);
                }
            });
        } catch (Exception e) {
            // Only an exception thrown while starting the query lands here, and the counters then
            // show "-" placeholders.
            textViewNoOfMeetingsComplt.setText("-");
            textViewNoOfMeetingsFollowUp.setText("-");
            textViewNoOfTotalMeetings.setText("MEETINGS");
            textViewNoOfMeetingsCanceled.setText("-");
            textViewNoOfMeetingsPending.setText("-");
        }
    }


    @Override
    public void onStop() {
        // Stops the presenter, removes both location listeners so no fix arrives after stop,
        // cancels a running device lookup and finally clears the dialog so a later tap can start
        // over.
        super.onStop();
        if (basePresentor != null)
            basePresentor.onStopMvpPresentor();
        StopGoogleLocationLisner();
        stopLocationManagerLisner();
        if (reverseGeocodingTask != null && reverseGeocodingTask.getStatus() == AsyncTask.Status.RUNNING)
            reverseGeocodingTask.cancel(true);
        // Wrapped so a failure in either call cannot skip dismissProgressDialog below.
        try {
            CommonFunc.closeUpdateDialogConfig();
            meetingsCount.stopMeetingCountProcess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissProgressDialog();
    }

    /**
     * The fallback timer and the web lookup end with the fragment, so neither reaches it after it
     * is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        if (asyncTaskToGetTheAddress != null)
            asyncTaskToGetTheAddress.cancel(true);
    }

    /**
     * Reverse-geocodes one LatLng with the platform Geocoder off the main thread and returns a
     * String. The coordinates are kept in fields so onPostExecute can hand them to the web lookup.
     */
    public class ReverseGeocodingTask extends AsyncTask {
        public double latitude;
        public double longitude;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            LatLng latLng = (LatLng) objects[0];
            // "NA" stays the result when the lookup throws or finds nothing, and onPostExecute
            // reads it as the signal to try the web geocoder.
            String formatedAddress = "NA";
            Geocoder geocoder = new Geocoder(getActivity());
            List<Address> addresses = null;
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            try {
                // Asks for a single match. An IOException leaves addresses null, so the result
                // stays "NA".
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException ioException) {
                // Catch network or other I/O problems.
            }

            if (addresses == null || addresses.size() == 0) {

            } else {
                Address address = addresses.get(0);
                ArrayList<String> addressFragments = new ArrayList<>();
                int i = 0;
                while (i <= address.getMaxAddressLineIndex()) {
                    addressFragments.add(address.getAddressLine(i));
                    i++;
                }
                formatedAddress = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            }
            return formatedAddress;
        }

        @Override
        public void onPostExecute(Object result) {
            String formatedAddress = (String) result;

            System.out.println("----aaaaaaaaa----checkin/checkout---formatedAddress--------" + formatedAddress);
            // "NA" means the device lookup failed, so the same coordinates go to the web geocoder
            // instead of checking in, and the dialog stays until that lookup ends. Check-in versus
            // check-out is decided from the stored flag when the result arrives, not when the
            // button was tapped.
            if (formatedAddress.equals("NA")) {
                decodeAddress(new LatLng(latitude, longitude), "GOOGLE_API");
            } else {
                // The dialog closes before the presenter call, which may itself show a dialog or
                // toast.
                dismissProgressDialog();
                if (!PreferenceUtils.getIsUserCheckedIn(getActivity())) {
                    basePresentor.performCheckIn(getActivity(), HomeFragment.this.latLng, formatedAddress);
                } else {
                    basePresentor.performCheckOut(getActivity(), HomeFragment.this.latLng, formatedAddress);
                }
            }

        }
    }

    /**
     * Only relabels the button and toasts, and only while the fragment is attached, so no view
     * lookup or toast runs after detach.
     */
    public void performCheckOut() {
        if (isAdded()) {
            ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Check-In");
            Toast.makeText(getActivity(), "Checked Out", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Stores the coordinates and picks the lookup: "GOOGLE_API" uses the web geocoder, any other
     * value the device Geocoder. Each path starts a fresh task only when none is running, so a fix
     * that arrives mid-lookup is dropped.
     */
    private void decodeAddress(LatLng latLng, String from) {
        this.latLng = latLng;
        // Doubles are appended with Java's locale-independent formatting, e.g. 12.5 and 77.25 give
        // "latlng=12.5,77.25". getString needs the fragment to be attached.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                + latLng.latitude + "," + latLng.longitude + "&key=" + getString(R.string.google_maps_key);

        if (from.equals("GOOGLE_API")) {
            if (asyncTaskToGetTheAddress != null) {
                // An AsyncTask can execute only once, so a finished or pending task is replaced by
                // a new instance rather than re-run.
                if (asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING) {
                    asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                    asyncTaskToGetTheAddress.execute(url);
                }
            } else {
                asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                asyncTaskToGetTheAddress.execute(url);
            }
        } else {
            if (reverseGeocodingTask == null) {
                reverseGeocodingTask = new ReverseGeocodingTask();
                // A copy of the coordinates is passed, so the task works on its own LatLng.
                reverseGeocodingTask.execute(new LatLng(latLng.latitude, latLng.longitude));
            } else if (reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING) {
                reverseGeocodingTask = new ReverseGeocodingTask();
                reverseGeocodingTask.execute(new LatLng(latLng.latitude, latLng.longitude));
            }
        }

    }

    /**
     * Downloads the Geocoding JSON through makeserverConnection in the background, then completes
     * check-in or check-out on the main thread.
     */
    public class AsyncTaskToGetTheAddress extends AsyncTask {

        @Override
        public Object doInBackground(Object[] urls) {
            String url = (String) urls[0];
            return makeserverConnection(url);
        }

        @Override
        public void onPostExecute(Object result) {
            String reply = (String) result;
            System.out.println("hhhhhhhhhhhhhh-------s----------" + reply);
            // Dismissed before parsing, so the dialog also closes when parsing throws below.
            dismissProgressDialog();
            // an empty reply is a failed lookup, which checks in or out at "NA"
            if (!TextUtils.isEmpty(reply)) {
                JSONArray jsonArray = null;
                try {
                    // Expects an object with a "results" array whose first entry has
                    // "formatted_address". A missing key throws JSONException, which ends the
                    // attempt with no presenter call.
                    JSONObject jsonObject = new JSONObject(reply);
                    jsonArray = jsonObject.getJSONArray("results");
                    if (jsonArray.length() > 0) {
                        JSONObject firstResult = jsonArray.getJSONObject(0);
                        String formatedAddress = firstResult.getString("formatted_address");
                        // Both branches make the same presenter call, so an empty
                        // formatted_address is passed on as the empty string.
                        if (formatedAddress != null && !formatedAddress.isEmpty()) {
                            if (!PreferenceUtils.getIsUserCheckedIn(getActivity())) {
                                basePresentor.performCheckIn(getActivity(), HomeFragment.this.latLng, formatedAddress);
                            } else {
                                basePresentor.performCheckOut(getActivity(), HomeFragment.this.latLng, formatedAddress);
                            }
                        } else {
                            if (!PreferenceUtils.getIsUserCheckedIn(getActivity())) {
                                basePresentor.performCheckIn(getActivity(), HomeFragment.this.latLng, formatedAddress);
                            } else {
                                basePresentor.performCheckOut(getActivity(), HomeFragment.this.latLng, formatedAddress);
                            }
                        }
                    } else {
                        // A zero-length results array falls back to the "NA" address with the
                        // stored coordinates.
                        if (!PreferenceUtils.getIsUserCheckedIn(getActivity())) {
                            basePresentor.performCheckIn(getActivity(), HomeFragment.this.latLng, "NA");
                        } else {
                            basePresentor.performCheckOut(getActivity(), HomeFragment.this.latLng, "NA");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (!PreferenceUtils.getIsUserCheckedIn(getActivity())) {
                    basePresentor.performCheckIn(getActivity(), HomeFragment.this.latLng, "NA");
                } else {
                    basePresentor.performCheckOut(getActivity(), HomeFragment.this.latLng, "NA");
                }
            }


        }
    }

    /**
     * Blocking GET, so it must run off the main thread. Connect and read each time out after 15
     * seconds. It returns the body, or "" for a non-200 status or any exception, and callers treat
     * "" as a failed lookup.
     */
    public String makeserverConnection(String url_str) {
        String responseString = "";
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(url_str);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setReadTimeout(15 * 1000);
            urlConnection.setConnectTimeout(15 * 1000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // getResponseCode sends the request and waits for the status line.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                String line;
                while ((line = br.readLine()) != null) {
                    // readLine drops line terminators, so the body is concatenated without line
                    // breaks; JSON parsing does not depend on them.
                    responseString += line;
                }
                br.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Runs on every path, including exceptions, so the connection is always released.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return responseString;
    }

    @Override
    public void showProgressDialog() {

        // Not cancelable, so back cannot close it mid-attempt; only dismissProgressDialog removes
        // it. The transparent background leaves just the loading layout visible.
        dialogProgress = new Dialog(getActivity());
        dialogProgress.setCancelable(false);
        dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogProgress.setContentView(R.layout.loaging_layout);
        dialogProgress.show();
    }

    @Override
    public void dismissProgressDialog() {

        // Callable at any time: it dismisses only a showing dialog, and nulling the field re-opens
        // the busy guard in connectToGoogleApiClientAndGetTheAddress.
        if (dialogProgress != null) {
            if (dialogProgress.isShowing())
                dialogProgress.dismiss();
            dialogProgress = null;
        }


    }

    @Override
    public void afterCheckInFail(String message, String title, boolean finish) {
        // The finish flag is passed through unchanged to the common dialog.
        CommonFunc.commonDialog(getActivity(), title, message, finish);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void afterCheckInSuccess(String msg) {
        // Starts TrackingService with CALL_GPS_COORDINATES set to true, then relabels the button
        // to match the new checked-in state.
        Intent intent = new Intent(getActivity(), TrackingService.class);
        intent.setFlags(1);
        intent.putExtra("CALL_GPS_COORDINATES", true);
        getActivity().startService(intent);
        ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Check-Out");
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void afterCheckOutFail(String message, String title, boolean finish) {
        CommonFunc.commonDialog(getActivity(), title, message, finish);
    }

    @Override
    public void afterCheckOutSuccess(String msg) {
        // Stops the same service component started on check-in and relabels the button.
        Intent intent = new Intent(getActivity(), TrackingService.class);
        getActivity().stopService(intent);
        ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Check-In");
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /*
        Handles the result of the gps settings dialog: continues with the
        location request, or asks again when the user declined
     */
    public void OnGpsRequestResponseForHomeFragment(int resultCode) {
        // RESULT_OK and RESULT_CANCELED come from the settings resolution dialog.
        // On cancel the settings check runs again, which shows the dialog again. Any other code
        // still tries to get a location.
        if (resultCode == Activity.RESULT_OK)
            reqForLocToCheckIn();
        else if (resultCode == Activity.RESULT_CANCELED) {
            checkForLocationSettings();
            Toast.makeText(getActivity(), "Please grant Gps access by clicking OK in the shown dialog", Toast.LENGTH_LONG).show();
        } else {
            // As on RESULT_OK, the location request starts after the failed settings check has
            // already dismissed the progress dialog, so no dialog shows while waiting for a fix.
            reqForLocToCheckIn();
            Toast.makeText(getActivity(), "Device gps is not responding.. Please refresh your device.. Error code 92", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Short-circuit order matters: the network check, which may open its own dialog, runs first,
     * then Play services, then the busy guard. A second tap during an attempt therefore does
     * nothing.
     */
    private void connectToGoogleApiClientAndGetTheAddress() {

        if (NetworkUtils.checkInternetAndOpenDialog(getActivity()) &&
                CommonFunc.isGooglePlayServicesAvailable(getActivity()) && dialogProgress == null) {
            showProgressDialog();
            connectGoogleApiClient();


        }

    }


    /**
     * Only runs the location settings check; all later steps follow from its result.
     */
    private void connectGoogleApiClient() {
        checkForLocationSettings();
    }


    private void checkForLocationSettings() {
        // A new high-accuracy request is built on every attempt, and setAlwaysShow marks location
        // as required for the resolution dialog.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(getActivity());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult rethrows a failed check as ApiException. On success the GPS
                    // request starts with the progress dialog still showing.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location requests here.
                    reqForLocToCheckIn();
                } catch (ApiException exception) {
                    // Cleared before any resolution UI, so dialogProgress is null while the user
                    // answers the settings dialog.
                    dismissProgressDialog();
                    switch (exception.getStatusCode()) {
                        // startResolutionForResult returns its outcome to the activity's
                        // onActivityResult with REQUEST_CHECK_SETTINGS_HOME_FRAGMENT as the
                        // request code.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult().
                                resolvable.startResolutionForResult(
                                        getActivity(),
                                        ConstantUtils.REQUEST_CHECK_SETTINGS_HOME_FRAGMENT);
                            } catch (IntentSender.SendIntentException e) {

                                CommonFunc.commonDialog(getActivity(), "GPS not working.. Please refresh your device", getString(R.string.justErrorCode) + " 98", false);
                            } catch (ClassCastException e) {

                                CommonFunc.commonDialog(getActivity(), "GPS not working.. Please refresh your device", getString(R.string.justErrorCode) + " 98", false);
                            }
                            break;
                        // Status codes other than the two handled here end the attempt silently,
                        // with the dialog already dismissed.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            CommonFunc.commonDialog(getActivity(),
                                    "GPS not working.. Please refresh your device",
                                    getString(R.string.justErrorCode) + " 87", false);
                            break;
                    }
                }
            }
        });
    }


    /**
     * Requests continuous fused updates with the request from the settings check; locationCallback
     * removes them after the first result. The null looper delivers callbacks on the calling
     * thread's looper, which here is the main thread of the timer callback.
     */
    private void getLastLocationFromGoogleApiClient() {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);

    }

    @SuppressLint("MissingPermission")
    private void getTheLocationFromLocationManager() {
        // falls back to the fused provider if no gps fix arrives in time
        countDownTimer.start();
        // Zero minimum time and distance, so the first GPS fix is reported at once. The timer was
        // started first so the fallback applies even if registration blocks.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }


    /**
     * Receives fused-provider results for the fallback path started by countDownTimer.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Only the first location of a batch is used, and updates are removed after it. A
            // mock location ends the attempt with the dialog, as on the GPS path.
            for (Location location : locationResult.getLocations()) {
                // isFromMockProvider exists from API 18; older devices skip the mock check and
                // decode any fix.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location.isFromMockProvider()) {
                    dismissProgressDialog();
                    CommonFunc.commonFakeGpsDialog(getActivity(), getString(R.string.alert), getString(R.string.disable_fake_loc), false);
                } else
                    decodeAddress(new LatLng(location.getLatitude(), location.getLongitude()), "ANDROID_API");
                StopGoogleLocationLisner();
                break;
            }
        }
    };

    /**
     * Can be called whether or not updates were registered: a null client and a disconnected or
     * null GoogleApiClient are skipped.
     */
    private void StopGoogleLocationLisner() {

        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();

        }


    }


    /**
     * Receives the GPS-provider fix. The first fix cancels the timer and removes this listener
     * before decoding, so the fused fallback never starts once GPS answers.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stays false below API 18, where the mock flag cannot be read.
            boolean isFromFakeProvider = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isFromFakeProvider = location.isFromMockProvider();
            }
            countDownTimer.cancel();
            stopLocationManagerLisner();
            if (isFromFakeProvider) {
                dismissProgressDialog();
                CommonFunc.commonFakeGpsDialog(getActivity(), getString(R.string.alert), getString(R.string.disable_fake_loc), false);
            } else {
                decodeAddress(new LatLng(location.getLatitude(), location.getLongitude()), "ANDROID_API");
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Removes the GPS listener; a null manager means it was never registered.
     */
    private void stopLocationManagerLisner() {

        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }

    }

    /**
     * One instance lives with the fragment: start() on each attempt restarts the 15000 ms
     * countdown, the 1000 ms ticks are ignored, and onDestroy cancels it.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(15000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @SuppressLint("MissingPermission")
        @Override
        public void onFinish() {
            // With no GPS fix after 15 seconds, GPS listening stops and the fused provider takes
            // over with the same high-accuracy request.
            stopLocationManagerLisner();
            getLastLocationFromGoogleApiClient();


        }
    };

    /**
     * Entry point once the location settings are satisfied; every attempt tries GPS first.
     */
    private void reqForLocToCheckIn() {
        getTheLocationFromLocationManager();
    }


}
