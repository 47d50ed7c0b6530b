/*
 * Lets a user build and send a meeting schedule for a client. The form is filled from a meeting
 * passed in the intent or from a client chosen in ClientNameActForRes. It is posted only after the
 * user has checked in and every field is filled. A dialog can add a new client, whose location
 * comes from a map place picker or from the device's current position. The current-position path
 * runs GoogleApiClient connect, a location-settings check, fused location updates, the device
 * Geocoder and, when that finds nothing, the web geocoding service, and it writes the address into
 * the dialog or the form. dialogProgress also serves as a busy flag, and onStop cancels pending
 * Retrofit calls, location updates and a running web lookup.
 */
package com.jalrera.travelizeultrastd.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.common.ConnectionResult;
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
import com.jalrera.travelizeultrastd.activitysforresults.ClientNameActForRes;
import com.jalrera.travelizeultrastd.basicactivities.SupportActivity;
import com.jalrera.travelizeultrastd.model.CommRespModel;
import com.jalrera.travelizeultrastd.model.CustomerDataModel;
import com.jalrera.travelizeultrastd.model.CustomerModel;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.ConstantUtils;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;
import com.jalrera.travelizeultrastd.utils.PermissionUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddmeetingAct extends SupportActivity implements View.OnClickListener {
    /**
     * Request code for results from ClientNameActForRes; onActivityResult copies the chosen client
     * into customerData and the form only for this code.
     */
    public final int REQ_CODE_TO_GET_THE_ClIENT_DATA = 11;
    /**
     * Request code for the map place picker started from the add-client dialog; its result fills
     * the dialog's location field and tempLat/tempLng.
     */
    public int PLACE_AUTOCOMPLETE_REQUEST_CODE = 111;
    /**
     * Holds the ID of the last client picked, as text; set in onActivityResult.
     */
    public String TEMP_CUST_ID = null;
    /**
     * Coordinates sent with a new client as strings; they stay "0.0" unless a place was picked or
     * a device location arrived.
     */
    public String tempLat = "0.0";
    public String tempLng = "0.0";
    /**
     * Non-null while a progress dialog is up; connectToGoogleApiClientAndGetTheAddress reads it as
     * a busy flag, so dismissProgressDialog must reset it to null.
     */
    public Dialog dialogProgress = null;
    /**
     * Null until the add-client dialog is first opened and not reset after it is dismissed; both
     * address tasks check it, and whether it is showing, to decide which location field gets the
     * address.
     */
    public Dialog dialogAddClient = null;
    /**
     * Kept so decodeAddress can skip starting a second device lookup while one is still running.
     */
    public ReverseGeocodingTask reverseGeocodingTask = null;
    /**
     * The Retrofit calls are kept in fields so onStop can cancel any request still in flight.
     */
    public Call<CommRespModel> CallpostAddTheNewClient = null;
    public Call<CustomerModel> CallpostToGetTheListOfClientList = null;
    public Call<CommRespModel> CallpostScheduleMeeting = null;
    /**
     * Client whose coordinates go into the scheduled meeting; set from the intent's meeting in
     * onCreate or from a client pick in onActivityResult.
     */
    public CustomerDataModel customerData = null;

    /**
     * Built anew for each location request; set to null on connection failure so
     * stopLocationUpdates skips it.
     */
    public GoogleApiClient googleApiClient = null;
    /**
     * Built in checkForLocationSettings and reused by getLastLocation, so the settings check must
     * run before updates are requested.
     */
    public LocationRequest locationRequest = null;
    public FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * Kept so onStop can cancel the web lookup while it runs and decodeAddress can avoid starting
     * a second one.
     */
    public AsyncTaskToGetTheAddress asyncTaskToGetTheAddress = null;

    /**
     * Sets up the screen, registers every form view with this activity's onClick, and prefills the
     * form when a meeting was passed in.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        // The screen's layout is inflated into the content_support container of the inherited
        // layout, and toolbar is the inherited field.
        RelativeLayout content = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_addmeeting, content);
        getSupportActionBar().setTitle("Schedule meeting");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow acts like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // All form views route to onClick below, which dispatches by view ID; the mobile, email
        // and location fields only show a hint there.
        findViewById(R.id.activity_add_meeting_button_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_add_customer_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_mobile_no_edittext_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_email_edittext_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_location_edittext_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_date_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_time_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_customer_name_edittext_id).setOnClickListener(this);
        // A passed-in meeting rebuilds customerData, so sendScheduledMeetToServer has coordinates
        // without a client pick; email is filled with "NA", which also lets the email check in
        // validateAll pass.
        if(getIntent().getSerializableExtra("meetingModel") != null){
            MeetingModel meModel = (MeetingModel) getIntent().getSerializableExtra("meetingModel");
            customerData = new CustomerDataModel();
            customerData.setCustomerName(meModel.getFullName());
            customerData.setMobile(meModel.getPhone());
            customerData.setLocation(meModel.getLocation());
            customerData.setLongitude(meModel.getLongitude());
            customerData.setLatitude(meModel.getLatitude());
            ((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).setText(meModel.getFullName());
            ((AppCompatEditText) findViewById(R.id.activity_add_meeting_mobile_no_edittext_id)).setText(meModel.getPhone());
            ((AppCompatEditText) findViewById(R.id.activity_add_meeting_email_edittext_id)).setText("NA");
            ((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).setText(meModel.getLocation());
        }
    }

    /**
     * Builds a fresh dialog on each call and replaces the reference in dialogAddClient; the
     * listeners below read its views through that field.
     */
    private void openAddCustomerDialog(){
        dialogAddClient = new Dialog(this, R.style.CustomDialog);
        dialogAddClient.setTitle("Add Client");
        dialogAddClient.setCancelable(true);
        dialogAddClient.setContentView(R.layout.add_client_dialog);
        // Auto-location button: location permission is required; without it the permission dialog
        // opens and no lookup starts.
        dialogAddClient.findViewById(R.id.add_client_dialog_customer_auto_loc_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtils.checkLoactionPermission(AddmeetingAct.this)) {
                    PermissionUtils.openPermissionDialog(AddmeetingAct.this, "Please grant location permission");
                }else {
                    connectToGoogleApiClientAndGetTheAddress();
                }
            }
        });
        // Checks the required fields in the order name, contact person, mobile, location, and
        // marks only the first empty one; email is optional but, when filled, must pass
        // CommonFunc.isValidEmail before connectivity is checked and the client is posted.
        dialogAddClient.findViewById(R.id.add_client_dialog_add_customer_button_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).getText().toString().isEmpty()){
                    ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).setError("Please enter client name!");
                }else if(((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_contact_persion_id)).getText().toString().isEmpty()){
                    ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_contact_persion_id)).setError("Please enter contact person");
                }else if(((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString().isEmpty()){
                    ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setError("Please enter mobile no!");
                }else if(((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString().isEmpty()){
                    ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setError("Please enter location");
                }else if(!((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_email_id)).getText().toString().isEmpty()) {
                    if (!CommonFunc.isValidEmail(((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_email_id)).getText().toString())) {
                        ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_email_id)).setError("Please enter valid email");
                        return;
                    }    
                    // Both branches end in the same post; they differ only in whether an email was
                    // checked first.
                    if (!NetworkUtils.checkInternetAndOpenDialog(AddmeetingAct.this)) return;
                    postNewClientTOServer();
                }else{
                    if (!NetworkUtils.checkInternetAndOpenDialog(AddmeetingAct.this)) return;
                    postNewClientTOServer();
                }

            }
        });
        // Tapping the location field opens the place picker with the maps key; any exception while
        // starting it is reported as Google Play services being unavailable.
        dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(AddmeetingAct.this, PlacePickMap.class);
                    intent.putExtra("GOOGLE_MAPS_KEY",getString(R.string.google_maps_key));	/*Supply Google MAP Key Here*/
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (Exception e) {
                    CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.alert), "Google play service is not available", false);
                }
            }
        });
        dialogAddClient.show();
    }

    /**
     * Reads the dialog's fields when it is called, so dialogAddClient must still hold the open
     * dialog; tempLat/tempLng, the fixed "1" and the user ID from preferences are sent with them.
     */
    private void postNewClientTOServer(){
        showProgressDialog();
        CallpostAddTheNewClient = ApiUtils.getAPIService("https://accounts.fieldapp.example/standard/api/user/PostAddClients/").postAddTheNewClient(((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).getText().toString(), ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString(), ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_email_id)).getText().toString(), ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString(), "1", PreferenceUtils.getUserIdFromThePreference(AddmeetingAct.this), ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_contact_persion_id)).getText().toString(), tempLat, tempLng);
        CallpostAddTheNewClient.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                // The progress dialog is closed first on every response path.
                dismissProgressDialog();
                if(response.isSuccessful()) {
                    // The server reports success by success == 1 in the body; any other value
                    // shows its message and leaves the dialog open for correction.
                    if(response.body().getSuccess() == 1){
                        Toast.makeText(AddmeetingAct.this, ""+response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        if(dialogAddClient != null && dialogAddClient.isShowing()){
                            dialogAddClient.dismiss();
                        }
                        // After the dialog closes, the client picker opens, and its result fills
                        // the meeting form through onActivityResult.
                        startActivityForResult(new Intent(AddmeetingAct.this, ClientNameActForRes.class), REQ_CODE_TO_GET_THE_ClIENT_DATA);
                    }else{
                        CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.alert), response.body().getMsg(), false);
                    }
                }else{
                    // A non-2xx HTTP status shows an internal-error dialog instead of the server's
                    // message.
                    CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.internalError), getString(R.string.justErrorCode)+" 85+", false);
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                dismissProgressDialog();
                // cancelled by onStop, not a network failure
                if (call.isCanceled()) return;
                CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage)+" 84", true);
            }
        });
    }

    /**
     * Opens a date picker set to today, blocks earlier days through the minimum date, and writes
     * the chosen date into editTextId as day/month/year.
     */
    private void selectDate(final int editTextId){
        SimpleDateFormat df_date = new SimpleDateFormat("yyyy-mm-dd");
        Date currentDate = new Date();
        String prevDate = df_date.format(currentDate);
        Calendar today = Calendar.getInstance();
        today.setTime(currentDate);
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, so one is added; month and day below
                        // 10 get a leading zero, e.g. month 2 and day 5 give "05/03/" followed by
                        // the year.
                        String formatMonth = String.valueOf(month + 1);
                        String formatDay = String.valueOf(day);
                        if ((month + 1) < 10) {
                            formatMonth = "0" + (month + 1);
                        }
                        if(day < 10){
                            formatDay = "0" + day;
                        }
                        ((AppCompatEditText)findViewById(editTextId)).setText(formatDay + "/" + formatMonth  + "/" + year);
                        ((AppCompatEditText)findViewById(editTextId)).setError(null);
                        ((AppCompatEditText)findViewById(editTextId)).clearFocus();
                        ((AppCompatEditText)findViewById(R.id.activity_add_meeting_time_id)).setText("");
                    }
                }, year, month, day);
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        datePickerDialog.show();
        datePickerDialog.getDatePicker().setMinDate(today.getTimeInMillis());
    }

    /**
     * Opens a 12-hour time picker at the current time and writes the choice into editTextId,
     * unless the choice is too soon on today's date.
     */
    private void selectTime(final int editTextId){
        final Calendar currentDate = Calendar.getInstance();
        int hour = currentDate.get(Calendar.HOUR_OF_DAY);
        int minute = currentDate.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // The picker gives unpadded numbers, e.g. 9 and 5 make "9:5"; parsing with "HH:mm"
                // accepts that, and formatting with "hh:mm a" then uppercasing gives "09:05 AM".
                String _24HourTime = selectedHour + ":" + selectedMinute;
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                Date _24HourDt = null;
                try {
                    _24HourDt = _24HourSDF.parse(_24HourTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                String selTime = _12HourSDF.format(_24HourDt).toLowerCase();
                // selectTimeCal keeps today's date with only hour and minute replaced, so the
                // comparison is meaningful only for a meeting dated today.
                Calendar selectTimeCal = Calendar.getInstance();
                Calendar currentTimeCal = Calendar.getInstance();
                selectTimeCal.set(Calendar.HOUR_OF_DAY, selectedHour);
                selectTimeCal.set(Calendar.MINUTE, selectedMinute);
                // Applies only when the date field equals CommonFunc.getTodayDate(); then a time
                // less than 900000 ms (15 minutes) ahead is refused and the field keeps its old
                // text, e.g. at 10:00 a choice of 10:10 is refused and 10:15 is accepted.
                if(CommonFunc.getTodayDate().equals(((AppCompatEditText)findViewById(R.id.activity_add_meeting_date_id)).getText().toString()) && selectTimeCal.getTimeInMillis() < currentTimeCal.getTimeInMillis() + (15*60*1000)){
                    CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.alert), "Meeting should be assigned before 15 Mins", false);
                }else{
                    ((AppCompatEditText)findViewById(editTextId)).setText(_12HourSDF.format(_24HourDt).toUpperCase());
                    ((AppCompatEditText)findViewById(editTextId)).setError(null);
                }
                ((AppCompatEditText)findViewById(editTextId)).clearFocus();
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * Posts the meeting with status "Pending", the form's date, time, name, mobile and location
     * text, and customerData's coordinates; customerData must already be set by the intent prefill
     * or a client pick.
     */
    private void sendScheduledMeetToServer(){
        showProgressDialog();
        CallpostScheduleMeeting = ApiUtils.getAPIService("https://accounts.fieldapp.example/standard/api/user/PostScheduleMeeting/").postScheduleMeeting(PreferenceUtils.getUserIdFromThePreference(this),"Pending" ,((AppCompatEditText)findViewById(R.id.activity_add_meeting_date_id)).getText().toString(), ((AppCompatEditText)findViewById(R.id.activity_add_meeting_time_id)).getText().toString(),((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).getText().toString(),((AppCompatEditText)findViewById(R.id.activity_add_meeting_mobile_no_edittext_id)).getText().toString(),((AppCompatEditText)findViewById(R.id.activity_add_meeting_location_edittext_id)).getText().toString(),customerData.getLatitude(), customerData.getLongitude());
        CallpostScheduleMeeting.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                System.out.println("yyyyyyyyyyyyy------------onResponse--------");
                dismissProgressDialog();
                if(response.isSuccessful()) {
                    // With success == 1 the activity shows the message and finishes, returning to
                    // the screen that opened it.
                    if(response.body().getSuccess() == 1){
                        Toast.makeText(AddmeetingAct.this, ""+response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.alert), response.body().getMsg(), false);
                    }
                }else{
                    CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.internalError), getString(R.string.justErrorCode)+" 109+", false);
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                System.out.println("yyyyyyyyyyyyy------------onFailure--------");
                dismissProgressDialog();
                if (call.isCanceled()) return;
                CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage)+" 108", true);
            }
        });
    }

    /**
     * Each case handles one view ID registered in onCreate; other IDs are ignored.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.activity_add_meeting_add_customer_id:
                openAddCustomerDialog();
                break;
            case R.id.activity_add_meeting_button_id:
                // Scheduling is allowed only after the check-in flag in preferences is set; the
                // form is then validated and connectivity checked before posting.
                if(PreferenceUtils.getIsUserCheckedIn(this)){
                    if(validateAll()){
                        if (!NetworkUtils.checkInternetAndOpenDialog(this)) return;
                        sendScheduledMeetToServer();
                    }
                }else{
                    CommonFunc.commonDialog(this, getString(R.string.alert), "Please check-in first.. .", false);
                }
                break;
            case R.id.activity_add_meeting_customer_name_edittext_id:
                // Tapping the client name opens the client picker, whose result fills name,
                // mobile, email and location together.
                startActivityForResult(new Intent(AddmeetingAct.this, ClientNameActForRes.class), REQ_CODE_TO_GET_THE_ClIENT_DATA);
                break;
            case R.id.activity_add_meeting_mobile_no_edittext_id:
                Toast.makeText(this, "Mobile no will get auto-filled based on client name selected", Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_add_meeting_email_edittext_id:
                Toast.makeText(this, "Email Id will get auto-filled based on client name selected", Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_add_meeting_location_edittext_id:
                Toast.makeText(this, "Location will get auto-filled based on client name selected", Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_add_meeting_date_id:
                selectDate(view.getId());
                break;
            case R.id.activity_add_meeting_time_id:
                selectTime(view.getId());
                break;
        }
    }

    /**
     * Checks fields in screen order and returns false at the first empty one, so only one error
     * shows at a time.
     */
    private boolean validateAll(){
        boolean status = true;
        if(((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).getText().toString().isEmpty()){
            ((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).setError("Please enter client name");
            findViewById(R.id.activity_add_meeting_customer_name_edittext_id).requestFocus();
            return false;
        }

        // Mobile, email and location are filled from the picked client, so an empty one means no
        // client was picked, and the error goes on the client name field to lead the user there.
        if(((AppCompatEditText)findViewById(R.id.activity_add_meeting_mobile_no_edittext_id)).getText().toString().isEmpty()) {
            ((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).setError("Please enter client name / phone no will get auto-fill");
            findViewById(R.id.activity_add_meeting_customer_name_edittext_id).requestFocus();
            return false;
        }
        if(((AppCompatEditText)findViewById(R.id.activity_add_meeting_email_edittext_id)).getText().toString().isEmpty()) {
            ((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).setError("Please enter client name / email no will get auto-fill");
            findViewById(R.id.activity_add_meeting_customer_name_edittext_id).requestFocus();
            return false;
        }
        if(((AppCompatEditText)findViewById(R.id.activity_add_meeting_location_edittext_id)).getText().toString().isEmpty()) {
            ((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).setError("Please enter client name / location will get auto-fill");
            findViewById(R.id.activity_add_meeting_customer_name_edittext_id).requestFocus();
            return false;
        }
        // Date and time errors are set on their own fields, without moving focus.
        if(((AppCompatEditText)findViewById(R.id.activity_add_meeting_date_id)).getText().toString().isEmpty()){
            ((AppCompatEditText)findViewById(R.id.activity_add_meeting_date_id)).setError("Please enter meeting date");
            return false;
        }
        if(((AppCompatEditText)findViewById(R.id.activity_add_meeting_time_id)).getText().toString().isEmpty()){
            ((AppCompatEditText)findViewById(R.id.activity_add_meeting_time_id)).setError("Please enter meeting time");
            return false;
        }
        return status;
    }

    /**
     * Handles the two request codes separately; any other code, or a result that is neither OK nor
     * cancelled, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The place picker is started only from the add-client dialog, so dialogAddClient is set
        // here; missing extras give 0.0 coordinates.
        if(requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                double latitude = data.getDoubleExtra("SELECT_LOCATION_LATITUDE",0.0);
                double longitude = data.getDoubleExtra("SELECT_LOCATION_LONGITUDE",0.0);
                String place = data.getStringExtra("PLACE_PICKER_ADDRESS");
                ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText(""+place);
                setTheTempLatLng(String.valueOf(latitude), String.valueOf(longitude));
            }else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
        if(requestCode == REQ_CODE_TO_GET_THE_ClIENT_DATA){
            if(resultCode == RESULT_OK){
                // The picked client becomes customerData, which later supplies the coordinates for
                // sendScheduledMeetToServer.
                customerData = data.getParcelableExtra("cust_model");
                TEMP_CUST_ID = ""+customerData.getCustomerID();
                ((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).setText(""+customerData.getCustomerName());
                ((AppCompatEditText)findViewById(R.id.activity_add_meeting_mobile_no_edittext_id)).setText(""+customerData.getMobile());
                ((AppCompatEditText)findViewById(R.id.activity_add_meeting_location_edittext_id)).setText(""+customerData.getLocation());
                ((AppCompatEditText)findViewById(R.id.activity_add_meeting_email_edittext_id)).setText(""+customerData.getEmail());
                ((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).setError(null);
                ((AppCompatEditText)findViewById(R.id.activity_add_meeting_mobile_no_edittext_id)).setError(null);
                ((AppCompatEditText)findViewById(R.id.activity_add_meeting_location_edittext_id)).setError(null);
            }
        }

    }

    /**
     * Finds the address of one LatLng with the device Geocoder on a background thread and returns
     * the joined address lines, or "NA" when nothing is found; the coordinates are stored in
     * fields so onPostExecute can pass the same point to the web lookup.
     */
    public class ReverseGeocodingTask extends AsyncTask {
        public double latitude, longitude;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            LatLng latLng = (LatLng) objects[0];
            double latitude = latLng.latitude;
            double longitude = latLng.longitude;
            this.latitude = latitude;
            this.longitude = longitude;
            Geocoder geocoder;
            List<Address> addresses = null;
            geocoder = new Geocoder(AddmeetingAct.this);
            try {
                // Asks for at most one result; an IOException leaves addresses null and so the
                // result "NA".
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
            }
            String addressText = "NA";
            if(addresses != null && addresses.size() != 0) {
                Address address = addresses.get(0);
                ArrayList<String> addressFragments = new ArrayList<String>();
                // getMaxAddressLineIndex is inclusive, hence <=; the lines are joined with the
                // platform line separator, so a multi-line address shows on several lines.
                for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                addressText = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            }
            return addressText;
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            dismissProgressDialog();
            System.out.println("--------aaaaaaaaaa--addmeeting--clint-dialog-------"+result);
            // Any address that reads exactly "NA" also takes the fallback path.
            if(result.equals("NA")){
                // the device geocoder found nothing, fall back to the web geocoding service
                decodeAddress(new LatLng(latitude, longitude), "GOOGLE_API");
            }else{
                // Target choice: if no dialog has been opened, the form's location field gets the
                // address; otherwise the dialog's field gets it while the dialog is showing, and
                // the form's field gets it after the dialog closes.
                if(dialogAddClient == null){
                    ((AppCompatEditText)findViewById(R.id.activity_add_meeting_location_edittext_id)).setText(result);
                }else{
                    if(dialogAddClient.isShowing()){
                        ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText(result);
                    }else {
                        ((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).setText(result);
                    }
                }
            }
        }
    }

    /**
     * Cancels the Retrofit calls, whose onFailure handlers then return early because isCanceled is
     * true, stops location updates, and cancels a running web lookup so its onPostExecute does not
     * run.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(CallpostAddTheNewClient != null){
            CallpostAddTheNewClient.cancel();
        }
        if(CallpostToGetTheListOfClientList != null){
            CallpostToGetTheListOfClientList.cancel();
        }
        if(CallpostScheduleMeeting != null){
            CallpostScheduleMeeting.cancel();
        }
        stopLocationUpdates();
        if(asyncTaskToGetTheAddress != null && asyncTaskToGetTheAddress.getStatus() == AsyncTask.Status.RUNNING){
            asyncTaskToGetTheAddress.cancel(true);
        }
        dismissProgressDialog();
    }

    /**
     * Starts the current-location flow; it does nothing when offline, when Play services are
     * unavailable, or while a progress dialog is already up, so a second tap cannot start a
     * parallel lookup.
     */
    private void connectToGoogleApiClientAndGetTheAddress(){
        if (!NetworkUtils.checkInternetAndOpenDialog(this)) return;
        if(CommonFunc.isGooglePlayServicesAvailable(this) && dialogProgress == null){
            showProgressDialog();
            connectGoogleApiClient();
        }
    }

    /**
     * onConnected continues to checkForLocationSettings; on connection failure the client is
     * dropped and the progress dialog closed, which ends the flow, and a suspension is ignored.
     */
    private void connectGoogleApiClient(){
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
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Toast.makeText(AddmeetingAct.this, "Google play service not responding... please refresh your mobile", Toast.LENGTH_LONG).show();
                        googleApiClient = null;
                        dismissProgressDialog();
                    }
                })
                .build();
        googleApiClient.connect();
    }

    /**
     * Requests ongoing updates rather than reading a cached position; locationCallback stops them
     * after the first batch, and the null Looper sends callbacks to the calling thread's looper,
     * here the settings task's listener thread.
     */
    private void getLastLocation(){
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback,
                null /* Looper */);
    }

    /**
     * For each delivered location it starts a device address lookup, stores the coordinates for a
     * new client and stops updates; in a batch of several, later points overwrite tempLat/tempLng
     * while decodeAddress skips them because the first lookup is still running.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                decodeAddress(new LatLng(location.getLatitude(), location.getLongitude()), "ANDROID_API");
                setTheTempLatLng(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                stopLocationUpdates();
            }
        };
    };

    /**
     * Sends a point to one of two lookups: "GOOGLE_API" runs the web geocoding service in
     * AsyncTaskToGetTheAddress, and any other name runs the device Geocoder in
     * ReverseGeocodingTask; a new task starts only if none of that kind is running, since an
     * AsyncTask can be executed once.
     */
    private void decodeAddress(LatLng latLng, String apiName){
        // The URL is built for both routes but used only for the web lookup.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latLng.latitude+","+latLng.longitude+"&key="+getString(R.string.google_maps_key);
        if(apiName.equals("GOOGLE_API")){
            if(asyncTaskToGetTheAddress != null){
                if(asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING){
                    asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                    asyncTaskToGetTheAddress.execute(new String[]{url});
                }
            }else{
                asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                asyncTaskToGetTheAddress.execute(new String[]{url});
            }
        }else{
            if(reverseGeocodingTask == null){
                reverseGeocodingTask = new ReverseGeocodingTask();
                reverseGeocodingTask.execute(new LatLng(latLng.latitude, latLng.longitude));
            }else{
                if(reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING){
                    reverseGeocodingTask = new ReverseGeocodingTask();
                    reverseGeocodingTask.execute(new LatLng(latLng.latitude, latLng.longitude));
                }
            }
        }
    }

    /**
     * Fetches geocoding JSON on a background thread through makeserverConnection and writes
     * results[0].formatted_address, or "NA" when there is none, into the field chosen as in
     * ReverseGeocodingTask.
     */
    public class AsyncTaskToGetTheAddress extends AsyncTask{
        @Override
        public Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            return makeserverConnection(url);
        }

        @Override
        public void onPostExecute(Object o) {
            String response = (String) o;
            dismissProgressDialog();
            if(response != null && !response.isEmpty()){
                try{
                    // A non-JSON body makes the JSONObject constructor throw. That is only logged,
                    // so no location field is updated in that case. A failed request gives "" and
                    // shows "NA".
                    JSONObject responseJson = new JSONObject(response);
                    // A body without "results", or a first entry without "formatted_address", also
                    // throws JSONException and is only logged.
                    JSONArray resultArray = responseJson.getJSONArray("results");
                    // An empty results array writes "NA" to the chosen field.
                    if(resultArray.length() > 0){
                        String address = resultArray.getJSONObject(0).getString("formatted_address");
                        if(address != null && !address.isEmpty()){
                            if(dialogAddClient == null){
                                ((AppCompatEditText)findViewById(R.id.activity_add_meeting_location_edittext_id)).setText(address);
                            }else{
                                if(dialogAddClient.isShowing()){
                                    ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText(address);
                                }else {
                                    ((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).setText(address);
                                }
                            }
                        }else{
                            if(dialogAddClient == null){
                                ((AppCompatEditText)findViewById(R.id.activity_add_meeting_location_edittext_id)).setText("NA");
                            }else{
                                if(dialogAddClient.isShowing()){
                                    ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText("NA");
                                }else {
                                    ((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).setText("NA");
                                }
                            }
                        }

                    }else{
                        if(dialogAddClient == null){
                            ((AppCompatEditText)findViewById(R.id.activity_add_meeting_location_edittext_id)).setText("NA");
                        }else{
                            if(dialogAddClient.isShowing()){
                                ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText("NA");
                            }else {
                                ((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).setText("NA");
                            }
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }else{
                if(dialogAddClient == null){
                    ((AppCompatEditText)findViewById(R.id.activity_add_meeting_location_edittext_id)).setText("NA");
                }else{
                    if(dialogAddClient.isShowing()){
                        ((AppCompatEditText)dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText("NA");
                    }else {
                        ((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).setText("NA");
                    }
                }
            }


        }
    }

    /**
     * Runs a blocking GET, so it must stay off the main thread; it is called from
     * AsyncTaskToGetTheAddress.doInBackground. Only a status 200 body is read, and any other
     * status or any exception returns "".
     */
    public String makeserverConnection(String requestedURL){
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(requestedURL);
            conn = (HttpURLConnection) url.openConnection();
            // 15-second limits on connecting and reading stop a stalled request from holding the
            // background task without end.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            if (conn.getResponseCode() == 200) {
                BufferedReader in=new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                // Lines are joined with no separator, which the JSON parse in
                // AsyncTaskToGetTheAddress does not need.
                while ((inputLine = in.readLine()) != null)
                    result = result + inputLine;
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    private void setTheTempLatLng(String lat, String lng){
        tempLat = lat;
        tempLng = lng;
    }

    /**
     * Asks for high-accuracy location settings; when they are met, location updates start,
     * otherwise the progress dialog closes and the user may see the system prompt to change them.
     */
    private void checkForLocationSettings(){
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new
                LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    getLastLocation();
                } catch (ApiException exception) {
                    dismissProgressDialog();
                    // RESOLUTION_REQUIRED opens the system prompt with
                    // ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECT_VISIT_FRAGMENT, and if that
                    // cannot start, an error dialog shows; SETTINGS_CHANGE_UNAVAILABLE shows an
                    // error dialog, and other status codes end the flow with no message.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED :
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(
                                        AddmeetingAct.this,
                                        ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECT_VISIT_FRAGMENT);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                CommonFunc.commonDialog(AddmeetingAct.this, "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode)+" 99", false);
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            CommonFunc.commonDialog(AddmeetingAct.this, "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode)+" 87", false);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Each step checks its object first, so it can run more than once; it is called from
     * locationCallback after a location arrives and from onStop.
     */
    private void stopLocationUpdates() {
        if(mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        if(googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Builds a new non-cancelable dialog with a transparent background on each call and stores it
     * in dialogProgress, which marks work in progress.
     */
    public void showProgressDialog(){
        dialogProgress = new Dialog(this);
        dialogProgress.setCancelable(false);
        dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogProgress.setContentView(R.layout.loaging_layout);
        dialogProgress.show();
    }

    /**
     * Sets dialogProgress to null even when the dialog was not showing, so the busy check in
     * connectToGoogleApiClientAndGetTheAddress passes again; with nothing stored it does nothing.
     */
    public void dismissProgressDialog(){
        if(dialogProgress != null){
            if(dialogProgress.isShowing()){
                dialogProgress.dismiss();
            }
            dialogProgress = null;
        }
    }
}
