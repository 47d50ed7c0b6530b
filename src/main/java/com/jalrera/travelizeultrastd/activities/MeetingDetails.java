/*
 * Shows one meeting's client details from the launching intent, offers call and directions
 * actions, and fills in a current-location address line. Once the presenter delivers the travel
 * modes, the spinner is filled with a "Select" entry first. Play services then connect, location
 * settings are checked and location updates start. The first non-mock fix is reverse geocoded on
 * the device by ReverseGeocodingTask; a result of "NA" hands the same point to
 * AsyncTaskToGetTheAddress, which calls the geocoding web service through makeserverConnection.
 * Both tasks write to the same address view, and many of these steps close the shared loading
 * dialog when they end or fail.
 */
package com.jalrera.travelizeultrastd.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.basicactivities.SupportActivity;
import com.jalrera.travelizeultrastd.customwidgits.LabelledSpinner;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.model.ModeOfTravelDataModel;
import com.jalrera.travelizeultrastd.mvp.presentor.MeetingDetailsPresentor;
import com.jalrera.travelizeultrastd.mvp.presentorimp.MeetingDetailsPresentorImp;
import com.jalrera.travelizeultrastd.mvp.views.MeetingDetailsView;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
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

public class MeetingDetails extends SupportActivity implements View.OnClickListener, MeetingDetailsView {

    /**
     * Loading dialog shared by showProgressDialog and dismissProgressDialog; it is null whenever
     * no dialog is tracked, so dismissing can be requested any number of times.
     */
    public Dialog dialog = null;

    /**
     * After afterMOTlistDownlodeSuccess, index 0 is the "Select" placeholder and index i matches
     * spinner position i, which is how onClick maps a selection to its travel mode.
     */
    public ArrayList<ModeOfTravelDataModel> TempModeOfTravelDataModels = new ArrayList<>();

    public MeetingDetailsPresentor meetingDetailsPresentor = null;

    /**
     * Kept so decodeAddress can skip starting a second device lookup while one is still RUNNING.
     */
    public ReverseGeocodingTask reverseGeocodingTask = null;

    /**
     * Kept so decodeAddress can skip starting a second web lookup while one is still RUNNING.
     */
    public AsyncTaskToGetTheAddress asyncTaskToGetTheAddress = null;

    public GoogleApiClient googleApiClient = null;

    /**
     * Created in checkForLocationSettings and reused by getLastLocation, so the settings check
     * must run before updates are requested.
     */
    public LocationRequest locationRequest = null;

    /**
     * Set only once updates are requested; stopLocationUpdates checks it for null, so it can run
     * from onDestroy even if updates never started.
     */
    public FusedLocationProviderClient mFusedLocationClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RelativeLayout relativeLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_meeting_details, relativeLayout);
        findViewById(R.id.activity_meeting_details_direction_button_id).setOnClickListener(this);
        findViewById(R.id.activity_meeting_details_call_button_id).setOnClickListener(this);
        findViewById(R.id.activity_meeting_details_back_button_id).setOnClickListener(this);
        // The extra is read again on each call; a null model leaves the default title.
        if (getMeetingModelDataViaIntent() != null) {

            getSupportActionBar().setTitle(getMeetingModelDataViaIntent().getFullName() + "'s details");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Views are filled before the presenter starts, and the travel-mode request is what later
        // starts the location and address chain through afterMOTlistDownlodeSuccess.
        setTheMeetDataToAllViews();
        meetingDetailsPresentor = new MeetingDetailsPresentorImp(this);
        meetingDetailsPresentor.reqToGetTheMOT(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter is stopped and any loading dialog closed each time the screen leaves view,
        // while location updates are only removed in onDestroy.
        if (meetingDetailsPresentor != null) {
            meetingDetailsPresentor.onStopMvpPresentor();
        }
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates still waiting for a real fix, and the connected client, end with the screen.
        stopLocationUpdates();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.activity_meeting_details_back_button_id: {
                onBackPressed();
                break;
            }
            case R.id.activity_meeting_details_direction_button_id: {

                if (PermissionUtils.checkLoactionPermission(this) == true) {

                    // Position 0 is the "Select" placeholder, so a real travel mode must be chosen
                    // before Directions opens; the break leaves the switch without starting it.
                    if (((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition() == 0) {
                        CommonFunc.commonDialog(this, getString(R.string.alert), "Please select mode of travel", false);
                        break;
                    }


                    Intent intent = new Intent(this, Directions.class);
                    intent.putExtra("MEETING_MODEL", getMeetingModelDataViaIntent());
                    // The spinner position indexes TempModeOfTravelDataModels directly because
                    // both were built in the same order, so position 2 gives the second mode the
                    // server returned.
                    intent.putExtra("MOT", TempModeOfTravelDataModels.get(((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition()).getModeOfTravel());
                    startActivity(intent);
                } else {
                    PermissionUtils.openPermissionDialog(this, "Please grant location permission to continue");
                }
                break;
            }

            case R.id.activity_meeting_details_call_button_id: {

                // A direct ACTION_CALL needs both the phone permission and a checked-in user;
                // otherwise a dialog explains which one is missing.
                if (PermissionUtils.checkCallPermission(this)) {

                    if (PreferenceUtils.getIsUserCheckedIn(this)) {
                        Intent phIntent = new Intent(Intent.ACTION_CALL);
                        phIntent.setData(Uri.parse("tel:" + getMeetingModelDataViaIntent().getPhone()));
                        startActivity(phIntent);
                    } else {

                        CommonFunc.commonDialog(this, getString(R.string.alert), getString(R.string.check_in_error), false);
                    }
                } else {
                    PermissionUtils.openPermissionDialog(this, "Please grant phone permission to launch call's directly through fieldtrack");
                }

                break;
            }

        }

    }


    @Override
    public void showProgressDialog() {
        // Each call builds a new dialog and overwrites the field, so only the latest one can be
        // reached by dismissProgressDialog.
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.loaging_layout);
        dialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the field makes later calls do nothing until a new dialog is shown.
            dialog = null;

        }
    }

    /**
     * Returns the Serializable extra stored under MEETING_MODEL; Directions is sent the same key
     * in onClick.
     */
    private MeetingModel getMeetingModelDataViaIntent() {
        return (MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL");
    }

    /**
     * Prefixing "" makes a null field show as the text "null" instead of an empty view.
     */
    private void setTheMeetDataToAllViews() {
        ((AppCompatTextView) findViewById(R.id.activity_meeting_details__client_name_id)).setText("" + getMeetingModelDataViaIntent().getFullName());
        ((AppCompatTextView) findViewById(R.id.activity_meeting_details_client_address_id)).setText("" + getMeetingModelDataViaIntent().getLocation());
        ((AppCompatTextView) findViewById(R.id.activity_meeting_details_client_phno_id)).setText("" + getMeetingModelDataViaIntent().getPhone());
        ((AppCompatTextView) findViewById(R.id.activity_meeting_details_client_timing_id)).setText("" + getMeetingModelDataViaIntent().getOnTime());
    }

    @Override
    public void afterMOTlistDownlodeSuccess(ArrayList<ModeOfTravelDataModel> modeOfTravelDataModels) {
        // Clearing first keeps a repeated success from stacking a second placeholder. With server
        // modes A and B, the list becomes Select, A, B and the spinner shows those three labels in
        // that order.
        TempModeOfTravelDataModels.clear();
        TempModeOfTravelDataModels.add(new ModeOfTravelDataModel("Select"));
        for (int i = 0; i < modeOfTravelDataModels.size(); i++) {
            TempModeOfTravelDataModels.add(modeOfTravelDataModels.get(i));
        }
        String[] temp_array = new String[TempModeOfTravelDataModels.size()];
        for (int i = 0; i < temp_array.length; i++) {
            temp_array[i] = TempModeOfTravelDataModels.get(i).getModeOfTravel();
        }
        ((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).setItemsArray(temp_array);
        ((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).setDefaultErrorEnabled(false);
        // The address lookup starts only after the modes load; a failed load ends with a dialog
        // and no location work.
        connectToGoogleApiClientAndGetTheAddress();

    }

    @Override
    public void afterMOTlistDownlodeFail(String message, String title, boolean isInfo) {
        CommonFunc.commonDialog(this, title, message, isInfo);
    }

    /**
     * Asks Play services whether the device settings meet a high-accuracy request, with
     * setAlwaysShow asking for the settings prompt to be shown. On success, updates start only
     * when location permission and a network are both present, because the address lookups that
     * follow need the network.
     */
    private void checkForLocationSettings() {

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(MeetingDetails.this).checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult rethrows a settings failure as ApiException, which routes it to
                    // the catch below; the response itself is not used further.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    if (PermissionUtils.checkLoactionPermission(MeetingDetails.this) == true && NetworkUtils.isConnected(MeetingDetails.this)) {

                        getLastLocation();

                    } else {
                        dismissProgressDialog();
                        // Permission is checked first, so a device lacking both permission and
                        // network sees only the permission dialog.
                        if (PermissionUtils.checkLoactionPermission(MeetingDetails.this) == false) {
                            PermissionUtils.openPermissionDialog(MeetingDetails.this, "Please grant location permission");
                        } else {
                            NetworkUtils.checkInternetAndOpenDialog(MeetingDetails.this);
                        }
                    }

                } catch (ApiException exception) {
                    dismissProgressDialog();
                    // RESOLUTION_REQUIRED opens the GPS settings, SETTINGS_CHANGE_UNAVAILABLE
                    // shows error code 87, and any other status code only closes the loading
                    // dialog.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes
                                .RESOLUTION_REQUIRED:


                            try {

                                NetworkUtils.openGpsSettings(MeetingDetails.this);


                            } catch (ClassCastException e) {
                                CommonFunc.commonDialog(MeetingDetails.this, getString(R.string.alert), getString(R.string.justErrorCode) + " 86", false);
                            }
                            break;
                        case LocationSettingsStatusCodes
                                .SETTINGS_CHANGE_UNAVAILABLE:

                            CommonFunc.commonDialog(MeetingDetails.this, "GPS not working", getString(R.string.justErrorCode) + " 87", false);
                            break;
                    }
                }
            }
        });


    }

    /**
     * Registers locationCallback for repeated updates using the locationRequest built in
     * checkForLocationSettings; stopLocationUpdates removes them once a real fix has been handed
     * to the geocoder.
     */
    private void getLastLocation() {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback,
                null);
    }

    private void connectGoogleApiClient() {

        // Builds a client for the location API and connects asynchronously, with onConnected
        // continuing into the settings check. A failed connection clears the field, so
        // stopLocationUpdates skips disconnecting it.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        checkForLocationSettings();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Toast.makeText(MeetingDetails.this, "Google play service not responding... please refresh your mobile", Toast.LENGTH_LONG).show();
                        googleApiClient = null;
                        dismissProgressDialog();
                    }
                }).build();
        googleApiClient.connect();
    }

    /**
     * Handles each delivered fix in turn. A mock-provider fix shows a fake-location dialog and
     * leaves updates running, while a real fix goes to the device geocoder and updates are
     * removed. isFromMockProvider exists only from API 18, so older devices treat every fix as
     * real.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {

            for (Location location : locationResult.getLocations()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? location.isFromMockProvider() : false) {

                    dismissProgressDialog();

                    CommonFunc.commonFakeGpsDialog(MeetingDetails.this, getString(R.string.alert), getString(R.string.disable_fake_loc), false);


                } else {

                    decodeAddress(new LatLng(location.getLatitude(), location.getLongitude()), "ANDROID_API");

                    stopLocationUpdates();
                }
            }

        }
    };

    /**
     * Starts the chain only when a network is present and Play services is available; otherwise no
     * client is built and nothing further runs here.
     */
    private void connectToGoogleApiClientAndGetTheAddress() {
        if (NetworkUtils.checkInternetAndOpenDialog(this) == true) {
            if (CommonFunc.isGooglePlayServicesAvailable(this) == true) {
                connectGoogleApiClient();
            }
        }
    }

    /**
     * Reverse geocodes one point on a background thread with the platform Geocoder, storing the
     * coordinates in fields so onPostExecute can retry the same point with the web service.
     */
    public class ReverseGeocodingTask extends AsyncTask<LatLng, Void, Object> {
        public double latitude;
        public double longitude;

        public ReverseGeocodingTask() {
            super();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(LatLng... params) {

            Geocoder geocoder;

            geocoder = new Geocoder(MeetingDetails.this);

            double latitude = params[0].latitude;
            this.latitude = latitude;
            double longitude = params[0].longitude;
            this.longitude = longitude;

            List<Address> addresses = null;
            String addressText = "";

            try {
                // Asks for at most one address; an IOException leaves addresses null, which yields
                // "NA" below.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException ignored) {
                // catch network error
            }

            if (null != addresses && !addresses.isEmpty()) {
                Address address = addresses.get(0);

                ArrayList<String> addressFragments = new ArrayList<String>();


                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                addressText = TextUtils.join(System.getProperty("line.separator"), addressFragments);

            } else {
                addressText = "NA";
            }
            return addressText;
        }

        @Override
        public void onPostExecute(Object address) {

            // Closes the loading dialog before either showing the text or starting the web
            // fallback.
            dismissProgressDialog();
            System.out.println("-------aaaaaaaaaaaaaa------meeeting details----" + address);

            // Fall back to the web geocoding service when the device geocoder finds nothing
            if (address.equals("NA")) {
                decodeAddress(new LatLng(latitude, longitude), "GOOGLE_API");
            } else {
                ((AppCompatTextView) MeetingDetails.this.findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("" + address);
            }
        }
    }

    // "GOOGLE_API" queries the geocoding web service, anything else uses the device geocoder
    private void decodeAddress(LatLng latlon, String keyToCheck) {

        final String BASE_URL = "https://maps.googleapis.com/maps/api/geocode/json?";
        // Builds the web request from the point and the key resource: latitude 12.5 and longitude
        // 77.25 give latlng=12.5,77.25 after the base query, followed by the key parameter.
        String locationLatLong = "latlng=" + latlon.latitude + "," + latlon.longitude;
        final String API_KEY = "&key=" + getString(R.string.google_maps_key);
        final String URL_TO_SEND_REQUSET = BASE_URL + locationLatLong + API_KEY;

        // For either source, a new task starts unless the previous task of the same kind is
        // RUNNING, and a call made while it runs is dropped, not queued. An AsyncTask runs only
        // once, so a fresh instance is made each time.
        if (keyToCheck.equals("GOOGLE_API")) {
            if (asyncTaskToGetTheAddress != null) {
                if (asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING) {
                    asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                    asyncTaskToGetTheAddress.execute(URL_TO_SEND_REQUSET);
                }
            } else {
                asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                asyncTaskToGetTheAddress.execute(URL_TO_SEND_REQUSET);
            }
        } else {
            if (reverseGeocodingTask == null) {
                reverseGeocodingTask = new ReverseGeocodingTask();
                reverseGeocodingTask.execute(new LatLng(latlon.latitude, latlon.longitude));
            } else {
                if (reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING) {
                    reverseGeocodingTask = new ReverseGeocodingTask();
                    reverseGeocodingTask.execute(new LatLng(latlon.latitude, latlon.longitude));
                }
            }
        }

    }

    /**
     * Fetches the geocoding JSON on a background thread and shows the first formatted address on
     * the main thread.
     */
    public class AsyncTaskToGetTheAddress extends AsyncTask<String, Void, Object> {

        @Override
        public Object doInBackground(String... params) {
            // makeserverConnection returns an empty string on any error or non-200 status, which
            // onPostExecute shows as "NA".
            String response = makeserverConnection(params[0]);
            return response;
        }

        @Override
        public void onPostExecute(Object completeData) {

            dismissProgressDialog();

            if (completeData != null && !((String) completeData).isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject((String) completeData);
                    JSONArray jsonResultsArray = jsonObject.getJSONArray("results");
                    // Only the first result's formatted_address is shown. No results, or an empty
                    // address, shows "NA", as does a failed request. A JSONException leaves the
                    // view unchanged.
                    if (jsonResultsArray.length() > 0) {

                        JSONObject jsonObjectTemp = jsonResultsArray.getJSONObject(0);
                        String address = jsonObjectTemp.getString("formatted_address");
                        if (address != null && !address.isEmpty()) {
                            ((AppCompatTextView) MeetingDetails.this.findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("" + address);
                        } else {
                            ((AppCompatTextView) MeetingDetails.this.findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("NA");
                        }
                    } else {
                        ((AppCompatTextView) MeetingDetails.this.findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("NA");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((AppCompatTextView) MeetingDetails.this.findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("NA");
            }
        }
    }

    /**
     * Performs a blocking GET and returns the body with its line breaks dropped by readLine, so it
     * must run off the main thread, as it does from doInBackground. The connect and read timeouts
     * are each 15 seconds.
     */
    public String makeserverConnection(String url) {
        String data = "";
        URL url_to_send_request;
        HttpURLConnection connection = null;
        try {
            url_to_send_request = new URL(url);
            connection = (HttpURLConnection) url_to_send_request.openConnection();
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            int responseCode = connection.getResponseCode();
            // Only HTTP 200 reads the body; any other code returns the initial empty string.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    data = data + line;
                }
                reader.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path, including after an exception.
            if (connection != null)
                connection.disconnect();
        }
        return data;

    }

    /**
     * Both steps are guarded, so this can run before updates were ever requested, after a failed
     * connection cleared the client, or more than once.
     */
    private void stopLocationUpdates() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

    }

}
