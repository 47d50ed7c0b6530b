/*
 * Records a direct client visit from a form: the user picks a client, a visit time, an optional
 * follow-up date and time and up to three photos, and the visit is posted only when the device is
 * under 500 metres from the client's stored position. The save button starts a chain of callbacks:
 * a Play services connection, a location settings check, one location fix, a device reverse
 * geocode with a web geocode fallback, a distance check, and then the post on a background task. A
 * second dialog adds a new client and reuses the same location chain to fill its location field;
 * whether dialogAddClient is showing decides whether a geocoded address goes into that field or on
 * to the distance check. One progress dialog field spans the chain: it is shown at the start and
 * dismissed at each end point, and its being null is what lets a new chain start. onStop cancels
 * pending calls, tasks and location updates.
 */
package com.jalrera.travelizeultrastd.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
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
import com.google.gson.Gson;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.activitysforresults.ClientNameActForRes;
import com.jalrera.travelizeultrastd.model.CommRespModel;
import com.jalrera.travelizeultrastd.model.CustomerDataModel;
import com.jalrera.travelizeultrastd.model.TravelImageModel;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.ConstantUtils;
import com.jalrera.travelizeultrastd.utils.ImageUtility;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;
import com.jalrera.travelizeultrastd.utils.PermissionUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;
import com.jalrera.travelizeultrastd.utils.ServerConnectionUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every form view and as the follow-up checkbox listener; the inner
 * task classes and anonymous callbacks read and write this fragment's fields directly, so they all
 * share one set of state.
 */
public class DirectVisit extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Request code for the place-picker activity; onActivityResult uses it to route the picked
     * latitude, longitude and address into the add-client dialog.
     */
    public int PLACE_AUTOCOMPLETE_REQUEST_CODE = 111;
    public View viewFragment = null;
    public Dialog dialogProgress = null, dialogAddClient = null;

    //////---------------------For Image Selection in the recycleview
    public final int SELECT_FILE = 20, REQUEST_CAMERA = 21, REQ_CODE_TO_GET_THE_ClIENT_DATA = 11;
    /**
     * Camera output target created in openCamera; the camera app writes the photo here, and
     * onCaptureImageResult reads it back from this URI rather than from the result intent, so it
     * must hold its value until the camera result arrives.
     */
    public Uri uriCachedBuffer = null;
    /**
     * Backing list of the image strip. Its last element is the add-image placeholder (built with
     * isAddImageButton true); photos are inserted at the front with addFirst, so they appear
     * newest first ahead of it. The list size therefore counts the placeholder, which both the
     * three-photo limit and the attachment build rely on.
     */
    public LinkedList<TravelImageModel> directvisitImageModels = new LinkedList<>();
    public DirectVisit.DirectvisitImageAdapter travelImageAdapter = null;

    /**
     * TEMP_CUST_ID holds the id of the last picked client. tempLat and tempLng are strings sent
     * with a new client; the place picker or the latest non-mock location fix overwrites them, and
     * they stay "0.0" until either happens.
     */
    public String TEMP_CUST_ID = null, tempLat = "0.0", tempLng = "0.0";
    /**
     * Kept so onStop can cancel the add-client request; a cancelled call reaches onFailure, which
     * returns early.
     */
    public Call<CommRespModel> CallpostAddTheNewClient = null;

    ///////////////////////////---------------------When The User Hits the save button
    public DirectVisit.AsyncTaskToSaveTheDirectVisitToServer asyncTaskToSaveTheDirectVisitToServer = null;

    ///////////////////////////---------------------When the user hits the location button
    public ReverseGeocodingTask reverseGeocodingTask = null;
    /**
     * Built for each location request in connectGoogleApiClient, then disconnected and nulled by
     * stopLocationUpdates.
     */
    public GoogleApiClient googleApiClient = null;
    /**
     * This it to calculate the distance when the user taps on the get current location button
     */
    public boolean isMockLocEnabled = false;
    /**
     * Holds the last distance task started by calculateTheDistance.
     */
    public DirectVisit.CalculateTheDistance calculateTheDistance = null;
    /**
     * Client returned by the client picker. Its latitude and longitude are the reference point for
     * the 500-metre check and are also the coordinates sent with the visit, so both
     * CalculateTheDistance and the save task read it.
     */
    public CustomerDataModel customerModel = null;
    /**
     * The user's latest non-mock fix, set in locationCallback; CalculateTheDistance measures from
     * it.
     */
    public Location locationOfUserCurrentLoc = null;
    /**
     * Address of the user's fix, sent as CurrentAddress; whichever geocoding step finishes sets
     * it, and it becomes "NA" when neither finds an address.
     */
    public String currentAddress = "NA";

    /**
     * This is for getting the address from the provided latlng and this address is sent along with the direct visit
     */
    public LocationRequest locationRequest = null;
    /**
     * Non-null only between getLastLocation and stopLocationUpdates, which is how
     * stopLocationUpdates knows whether updates are registered.
     */
    public FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * The web geocode task; decodeAddress checks its status so that only one runs at a time.
     */
    public DirectVisit.AsyncTaskToGetTheAddress asyncTaskToGetTheAddress = null;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // viewFragment is assigned first because setTheInitialPlaceholderImage and every later
        // lookup in this class go through it.
        viewFragment = inflater.inflate(R.layout.fragment_direct_visit, container, false);
        viewFragment.findViewById(R.id.fragment_direct_vist_add_customer_id).setOnClickListener(this);
        // The mobile and location fields only show a hint toast when tapped, since
        // onActivityResult fills them from the picked client.
        viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_edittext_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_location_edittext_id).setOnClickListener(this);
        ((AppCompatCheckBox)viewFragment.findViewById(R.id.fragment_direct_followup_checkbox)).setOnCheckedChangeListener(this);
        ((AppCompatAutoCompleteTextView)viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_location_button_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_button_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_time_edittext_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id).setOnClickListener(this);
        // Seeds the image strip with the placeholder so there is something to tap before any photo
        // exists.
        setTheInitialPlaceholderImage();
        return viewFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only shows or hides the follow-up section; its text is kept, but validateAll and the
        // save task read follow-up fields only while the box is checked.
        if(isChecked){
            viewFragment.findViewById(R.id.fragment_direct_vist_followup_linear_layout).setVisibility(View.VISIBLE);
        }else{
            viewFragment.findViewById(R.id.fragment_direct_vist_followup_linear_layout).setVisibility(View.GONE);
        }

    }

    /**
     * This is to set the Initial layout of the recycleview when the view loaded is loaded
     */
    private void setTheInitialPlaceholderImage() {
        // Clearing first makes this a full reset, as resetAllTheView uses it: afterwards the list
        // holds exactly the placeholder and a fresh adapter is attached.
        directvisitImageModels.clear();
        directvisitImageModels.add(new TravelImageModel(null, null, true));
        travelImageAdapter = new DirectvisitImageAdapter();
        ((RecyclerView) viewFragment.findViewById(R.id.fragment_direct_add_imege_recycleview)).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        ((RecyclerView) viewFragment.findViewById(R.id.fragment_direct_add_imege_recycleview)).setAdapter(travelImageAdapter);
    }

    /**
     * This is to show the time picker dialog
     *
     */
    private void selectTime(final int viewId) {
        // The picker opens at the current hour and minute, in 12-hour mode because of the false
        // argument below.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hrs, int min) {
                // Hour and minute are joined without padding, parsed as HH:mm and reformatted as
                // hh:mm a; for example 14 and 5 give "14:5", which parses to 14:05 and, after the
                // upper-casing below, shows as "02:05 PM" in an English locale.
                String time = hrs + ":" + min;
                DateFormat formatter = new SimpleDateFormat("HH:mm");
                Date date = null;
                try {
                    date = formatter.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DateFormat formatTo = new SimpleDateFormat("hh:mm a");
                String formattedTime = formatTo.format(date).toLowerCase();

                // cal is today at the picked hour and minute, with seconds kept from the current
                // time; oneHrAfterCal is now, and the check below adds one hour to it.
                Calendar cal = Calendar.getInstance();
                Calendar oneHrAfterCal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, hrs);
                cal.set(Calendar.MINUTE, min);
                // The visit time field accepts any time; only follow-up times are checked.
                if(viewId==R.id.fragment_direct_vist_time_edittext_id) {
                    ((AppCompatEditText) viewFragment.findViewById(viewId)).setText(formatTo.format(date).toUpperCase());
                    ((AppCompatEditText) viewFragment.findViewById(viewId)).setError(null);
                }else {
                    // A follow-up dated today must be at least one hour ahead: with the clock at
                    // 10:00, picking 10:45 gives 10:45 < 11:00 and shows the alert without filling
                    // the field, while 11:30 is accepted. The date text must equal
                    // CommonFunc.getTodayDate() exactly for this check to apply; on any other date
                    // the time is taken as is.
                    if (CommonFunc.getTodayDate().equals(((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id)).getText().toString())) {
                        if (cal.getTimeInMillis() < (oneHrAfterCal.getTimeInMillis() + (60 * 60 * 1000))) {
                            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Meeting should be assigned before 1 hour", false);
                        } else {
                            ((AppCompatEditText) viewFragment.findViewById(viewId)).setText(formatTo.format(date).toUpperCase());
                            ((AppCompatEditText) viewFragment.findViewById(viewId)).setError(null);
                        }
                    } else {
                        ((AppCompatEditText) viewFragment.findViewById(viewId)).setText(formatTo.format(date).toUpperCase());
                        ((AppCompatEditText) viewFragment.findViewById(viewId)).setError(null);
                    }
                }
                ((AppCompatEditText) viewFragment.findViewById(viewId)).clearFocus();
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * This is to show the dialog box for taking the random image from gallary or camera
     */
    private void selectUploadImage() {
        // The two choices need different permissions: the gallery checks storage only, the camera
        // checks camera and storage together. Without the permission a dialog asks for it and
        // nothing opens.
        AlertDialog.Builder imagesSelectionDialog = new AlertDialog.Builder(getActivity());
        imagesSelectionDialog.setTitle("Upload Pictures Option");
        imagesSelectionDialog.setMessage("How do you want to set your picture?");
        imagesSelectionDialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PermissionUtils.checkStoragePermission(getActivity())) {
                    openGalary();
                } else {
                    PermissionUtils.openPermissionDialog(getActivity(), "Please grant Storage Permission");
                }
            }
        });
        imagesSelectionDialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PermissionUtils.checkCameraPermissionAndStoragePermission(getActivity())) {
                    openCamera();
                } else {
                    PermissionUtils.openPermissionDialog(getActivity(), "Please grant Camera and Storage Permission");
                }

            }
        });
        imagesSelectionDialog.create().show();
    }

    /**
     * This is to create the intent for opening the gallary
     */
    private void openGalary() {
        // A chooser over ACTION_GET_CONTENT for any image type; the result returns to
        // onActivityResult under SELECT_FILE, where its data URI is loaded.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    @Override
    public void onClick(View v) {
        // One handler serves every form view, dispatching on view id; the visit time and follow-up
        // time fields share selectTime, which branches on the same id.
        switch (v.getId()) {
            case R.id.fragment_direct_vist_location_edittext_id:
                Toast.makeText(getActivity(), "Location will get auto-filled based on client name selected", Toast.LENGTH_SHORT).show();
                break;
            case R.id.fragment_direct_vist_mobile_no_edittext_id:
                Toast.makeText(getActivity(), "Mobile no will get auto-filled based on client name selected", Toast.LENGTH_SHORT).show();
                break;
            case R.id.fragment_direct_vist_customer_name_edittext_id:
                // The client picker returns a parcelable client under
                // REQ_CODE_TO_GET_THE_ClIENT_DATA; name, mobile, location and email are filled
                // only from that result.
                startActivityForResult(new Intent(getActivity(), ClientNameActForRes.class), REQ_CODE_TO_GET_THE_ClIENT_DATA);
                break;
            case R.id.fragment_direct_vist_time_edittext_id:
                selectTime(v.getId());
                break;
            case R.id.fragment_direct_vist_followup_date_edittext_id:
                selectDate(v.getId());
                break;
            case R.id.fragment_direct_vist_followup_time_edittext_id:
                selectTime(v.getId());
                break;
            case R.id.fragment_direct_vist_add_customer_id:
                openAddCustomerDialog();
                break;
            case R.id.fragment_direct_vist_button_id:
                // The save path passes three gates in order: automatic time and zone must be on,
                // the user must be checked in, then the form must validate and the network be up.
                // Because validateAll runs before the network check, form errors show even
                // offline. Only after all gates does the location chain start, which ends in the
                // distance check and the post.
                if (CommonFunc.isAutomaticTimeAndZoneEnabelled(getActivity())) {
                    if(PreferenceUtils.getIsUserCheckedIn(getActivity())){
                        if (validateAll() && NetworkUtils.checkInternetAndOpenDialog(getActivity()))
                            connectToGoogleApiClientAndGetTheAddress();
                    }else{
                        CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Please check-in first.. .", false);
                    }

                } else {
                    // With automatic time off, the dialog offers the system date and time
                    // settings; its cancel listener closes the host activity.
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setTitle("Alert!!")
                            .setMessage("" + getString(R.string.app_name) + " " + getString(R.string.time_zone_alert)).setCancelable(false)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            })
                            .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    CommonFunc.OpenDateTimeSettingsScreen(getActivity());
                                }
                            }).create().show();
                }
                break;
            case R.id.fragment_direct_vist_location_button_id:
                if (PermissionUtils.checkLoactionPermission(getActivity())) {
                    // Locating ends in the distance check and the save, so it takes the save
                    // button's checks.
                    onClick(viewFragment.findViewById(R.id.fragment_direct_vist_button_id));
                } else {
                    PermissionUtils.openPermissionDialog(getActivity(), "Please grant location permission");
                }
                break;
        }
    }

    /**
     * This is to show the date picker dialog
     */
    private void selectDate(final int viewId) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-mm-dd");
        Date date = new Date();
        String todaysDate = dateFormatter.format(date);
        // Today's calendar values start the picker and, through setMinDate below, keep earlier
        // days from being chosen.
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Day and month are zero-padded into dd/MM/yyyy; monthOfYear is
                        // zero-based, so day 5 with monthOfYear 2 gives "05/03/" followed by the
                        // year. The follow-up time is cleared afterwards because the one-hour rule
                        // in selectTime depends on whether this date is today.
                        String selectedDay = String.valueOf(dayOfMonth);
                        String selectedMonth = String.valueOf((monthOfYear + 1));
                        if (dayOfMonth < 10) {
                            selectedDay = "0" + dayOfMonth;
                        }
                        if (monthOfYear + 1 < 10) {
                            selectedMonth = "0" + (monthOfYear + 1);
                        }
                        ((AppCompatEditText) viewFragment.findViewById(viewId)).setText(selectedDay + "/" + selectedMonth + "/"
                                + year);
                        ((AppCompatEditText) viewFragment.findViewById(viewId)).setError(null);
                        ((AppCompatEditText) viewFragment.findViewById(viewId)).clearFocus();
                        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id)).setText("");
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        datePickerDialog.show();
        // Applied to the picker after show(); c still holds the current time, so today stays
        // selectable while earlier days do not.
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
    }

    /**
     * This is to validate all the datas in the Fragment Direct visit
     */
    private boolean validateAll() {
        // Checks run in a fixed order and stop at the first failure, which gets an error and
        // focus. Mobile and location are filled only from the client picker, so their errors are
        // placed on the client name field to send the user back there. Follow-up date and time are
        // required only while the follow-up box is checked.
        if (((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).getText().toString().isEmpty()) {
            ((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).setError("Please enter client name");
            viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id).requestFocus();
            return false;
        } else if (CommonFunc.isEditTextEmpty(((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_edittext_id)))) {
            ((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).setError("Please enter client name / phone no will get auto-fill");
            viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id).requestFocus();
            return false;
        } else if (CommonFunc.isEditTextEmpty(((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_time_edittext_id)))) {
            ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_time_edittext_id)).setError("Please enter direct visit time");
            ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_time_edittext_id)).requestFocus();
            return false;
        } else if (CommonFunc.isEditTextEmpty(((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_location_edittext_id)))) {
            ((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).setError("Please enter client name / location will get auto-fill");
            viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id).requestFocus();
            return false;
        } else if (((AppCompatCheckBox) viewFragment.findViewById(R.id.fragment_direct_followup_checkbox)).isChecked() && CommonFunc.isEditTextEmpty(((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id)))) {
            ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id)).setError("Please enter follow up date");
            ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id)).requestFocus();
            return false;
        } else if (((AppCompatCheckBox) viewFragment.findViewById(R.id.fragment_direct_followup_checkbox)).isChecked() && CommonFunc.isEditTextEmpty(((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id)))) {
            ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id)).setError("Please enter follow up time");
            ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id)).requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private void openAddCustomerDialog() {
        // A new dialog is built on each open and replaces the field. dialogAddClient then stays
        // non-null after dismissal, so the geocoding callbacks check isShowing() to decide whether
        // an address belongs in this dialog's location field or in the visit save.
        dialogAddClient = new Dialog(getActivity(), R.style.CustomDialog);
        dialogAddClient.setTitle("Add Client");
        dialogAddClient.setCancelable(true);
        dialogAddClient.setContentView(R.layout.add_client_dialog);
        dialogAddClient.findViewById(R.id.add_client_dialog_customer_auto_loc_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same location chain as the save button; because this dialog is showing
                // when the geocoded address arrives, the address goes into its location field and
                // no distance check or save follows. The fix also sets tempLat and tempLng, which
                // postNewClientTOServer sends.
                if (PermissionUtils.checkLoactionPermission(getActivity())) {
                    connectToGoogleApiClientAndGetTheAddress();
                } else {
                    PermissionUtils.openPermissionDialog(getActivity(), "Please grant location permission");
                }
            }
        });

        dialogAddClient.findViewById(R.id.add_client_dialog_add_customer_button_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, contact person, mobile and location are required in that order. Email is
                // optional: an empty email posts straight away, a filled one posts only if
                // CommonFunc.isValidEmail accepts it, and otherwise the email field gets an error.
                if (CommonFunc.isEditTextEmpty(((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)))) {
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).setError("Please enter client name!");
                } else if (CommonFunc.isEditTextEmpty(((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_contact_persion_id)))) {
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_contact_persion_id)).setError("Please enter contact person");
                } else if (CommonFunc.isEditTextEmpty(((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)))) {
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setError("Please enter mobile no!");
                } else if (CommonFunc.isEditTextEmpty(((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)))) {
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setError("Please enter location");
                } else if (CommonFunc.isEditTextEmpty(((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_email_id)))) {
                    if (NetworkUtils.checkInternetAndOpenDialog(getActivity()))
                        postNewClientTOServer();
                } else if (CommonFunc.isValidEmail(((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_email_id)).getText().toString())) {
                    if (NetworkUtils.checkInternetAndOpenDialog(getActivity()))
                        postNewClientTOServer();
                } else {
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_email_id)).setError("Please enter valid email");
                }
            }
        });
        dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The place picker receives the app's maps key as an extra and returns
                    // latitude, longitude and address to onActivityResult under
                    // PLACE_AUTOCOMPLETE_REQUEST_CODE. Any exception while starting it is reported
                    // as Play services being unavailable.
                    Intent intent = new Intent(getActivity(), PlacePickMap.class);
                    intent.putExtra("GOOGLE_MAPS_KEY", getString(R.string.google_maps_key));
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (Exception e) {
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Google play service is not available", false);
                }
            }
        });
        dialogAddClient.show();
    }

    /**
     * This is to post the new client details to the server for the Adding the new cust.....
     * if the server does not accept it, an error dialog is shown
     */
    private void postNewClientTOServer() {
        // This dialog is closed in onResponse, or in onFailure unless the call was cancelled.
        showProgressDialog();
        // Fields are read from the add-client dialog at call time; a fixed "1" is passed, and
        // tempLat and tempLng carry the last picked or located position, "0.0" if there was none.
        CallpostAddTheNewClient = ApiUtils.getAPIService("https://accounts.fieldvisit.example/standard/api/user/PostAddClients/").postAddTheNewClient((((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).getText().toString()), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString(), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_email_id)).getText().toString(), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString(), "1", PreferenceUtils.getUserIdFromThePreference(getActivity()), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_contact_persion_id)).getText().toString(), tempLat, tempLng);
        CallpostAddTheNewClient.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // Success is decided by the body's success flag equal to 1, not by HTTP status
                    // alone; on success the dialog closes and the client picker opens so the new
                    // client can be picked into the form.
                    if (response.body().getSuccess() == 1) {
                        Toast.makeText(getActivity(), "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        if (dialogAddClient != null && dialogAddClient.isShowing()) {
                            dialogAddClient.dismiss();
                        }
                        Intent intent = new Intent(getActivity(), ClientNameActForRes.class);
                        startActivityForResult(intent, REQ_CODE_TO_GET_THE_ClIENT_DATA);
                    } else {
                        CommonFunc.commonDialog(getActivity(), getString(R.string.alert), response.body().getMsg(), false);
                    }
                } else {
                    // A non-2xx HTTP response gets a generic internal-error dialog with code 85+.
                    CommonFunc.commonDialog(getActivity(), getString(R.string.internalError), getString(R.string.justErrorCode) + " 85+", false);
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                // onStop cancels this call and dismisses the progress dialog itself, so a
                // cancelled call shows nothing.
                if (call.isCanceled())
                    return;
                dismissProgressDialog();
                CommonFunc.commonDialog(getActivity(), getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 84", true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing coordinates default to 0.0. The address is written into the add-client
                // dialog, so that dialog must still exist when the picker returns.
                double SELECT_LOCATION_LATITUDE = data.getDoubleExtra("SELECT_LOCATION_LATITUDE", 0.0);
                double SELECT_LOCATION_LONGITUDE = data.getDoubleExtra("SELECT_LOCATION_LONGITUDE", 0.0);
                String PLACE_PICKER_ADDRESS = data.getStringExtra("PLACE_PICKER_ADDRESS");
                ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText("" + PLACE_PICKER_ADDRESS);
                setTheTempLatLng(String.valueOf(SELECT_LOCATION_LATITUDE), String.valueOf(SELECT_LOCATION_LONGITUDE));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQ_CODE_TO_GET_THE_ClIENT_DATA) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked client becomes customerModel, the reference point for the distance
                // check and the coordinates sent with the visit; its fields are copied into the
                // form and their earlier errors cleared.
                customerModel = data.getParcelableExtra("cust_model");
                TEMP_CUST_ID = "" + customerModel.getCustomerID();
                ((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).setText("" + customerModel.getCustomerName());
                ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_edittext_id)).setText("" + customerModel.getMobile());
                ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_location_edittext_id)).setText("" + customerModel.getLocation());
                ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_email_edittext_id)).setText("" + customerModel.getEmail());
                ((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).setError(null);
                ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_edittext_id)).setError(null);
                ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_location_edittext_id)).setError(null);
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // The progress dialog opened here is dismissed in addattachmentImageToLinkedList
                // once the image is in the list, or when the image fails to load.
                showProgressDialog();
                // Gallery results carry the chosen URI in the intent; camera results are read from
                // uriCachedBuffer.
                if (requestCode == SELECT_FILE) {
                    onSelectFromGalleryResult(data);
                }
                if (requestCode == REQUEST_CAMERA) {
                    onCaptureImageResult(data);
                }
            }
        }
    }

    /**
     * This is to open the camera intent to save the image in the file path which is specified
     */
    private void openCamera() {
        Intent takePictureIntent;
        takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh cache file named from the current time in whole seconds is made for each
        // capture; the write and read grant flags let the camera app write to it.
        uriCachedBuffer = null;
        uriCachedBuffer = ImageUtility.saveImageInCachaFolder("" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), getActivity());
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriCachedBuffer);
        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    }

    @SuppressWarnings("deprecation")
    private void onCaptureImageResult(Intent data) {
        // The camera writes to the EXTRA_OUTPUT URI, so the photo is read from uriCachedBuffer and
        // the intent is not used.
        loadImageFromUri(uriCachedBuffer);
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        loadImageFromUri(data.getData());
    }

    private void loadImageFromUri(Uri uri) {
        // Glide decodes the URI to a bitmap and calls back on the main thread; the bitmap goes
        // through ImageUtility.getResizedBitmap with 400 before it is stored. A failed load only
        // closes the progress dialog and leaves the list unchanged.
        Glide.with(getActivity()).asBitmap().load(uri).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    Bitmap bitMapImage = ImageUtility.getResizedBitmap(resource, 400);
                    addattachmentImageToLinkedList(bitMapImage);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * This is to fill the linkedlist with the random selected images
     */
    private void addattachmentImageToLinkedList(Bitmap bm) {
        // Each photo is kept both as a base64 string, which the save task joins into the
        // attachment, and as a bitmap for display. addFirst keeps the placeholder last; the strip
        // is redrawn before the dialog opened in onActivityResult is closed.
        String b64String = ImageUtility.convertImageToBase64(bm, getActivity());
        directvisitImageModels.addFirst(new TravelImageModel(b64String, bm, false));
        travelImageAdapter.notifyDataSetChanged();
        dismissProgressDialog();
    }

    /**
     * Binds directvisitImageModels directly, so every change to that list must be followed by a
     * notify call. Positions come from holder.getAdapterPosition() at bind and at click time, so a
     * click after items moved acts on the item's current position.
     */
    public class DirectvisitImageAdapter extends RecyclerView.Adapter<DirectvisitImageAdapter.TravelImageHolder> {

        //this method is returning the view for each item in the list
        @Override
        public DirectvisitImageAdapter.TravelImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_travel_image_row, parent, false);
            return new TravelImageHolder(v);
        }

        //this method is binding the image and the delete button of each item
        @Override
        public void onBindViewHolder(final TravelImageHolder holder, int position) {
            // The placeholder shows the add icon with delete hidden, so it can never be removed.
            // Each bind sets visibility again, because a recycled holder may last have shown the
            // other kind.
            if (directvisitImageModels.get(holder.getAdapterPosition()).isAddImageButton()) {
                holder.deleteView.setVisibility(View.GONE);
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_image));
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap(directvisitImageModels.get(holder.getAdapterPosition()).getBitmap());
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (directvisitImageModels.get(holder.getAdapterPosition()).isAddImageButton()) {
                        // The size includes the placeholder, so fewer than 4 means fewer than 3
                        // photos: with 3 photos the list has 4 entries and the toast is shown
                        // instead.
                        if (directvisitImageModels.size() < 4) {
                            selectUploadImage();
                        } else {
                            Toast.makeText(getActivity(), "Maximum image upload limit is 3.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the photo at the holder's current position and redraws every item.
                    directvisitImageModels.remove(holder.getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
        }

        //this method is giving the size of the list
        @Override
        public int getItemCount() {
            return directvisitImageModels.size();
        }

        public class TravelImageHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView imageView = null, deleteView = null;

            public TravelImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.fragment_travel_image_row_imageview_id);
                deleteView = itemView.findViewById(R.id.fragment_travel_image_row_delete_imageview);
            }
        }
    }

    /**
     * This is to show the progress dialog when this fragment attached with activity
     */
    public void showProgressDialog() {
        // Builds a new non-cancelable transparent dialog on each call and replaces the field.
        // connectToGoogleApiClientAndGetTheAddress treats a non-null dialogProgress as a chain in
        // progress, so each end of a chain has to call dismissProgressDialog to null it again.
        dialogProgress = new Dialog(getActivity());
        dialogProgress.setCancelable(false);
        dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogProgress.setContentView(R.layout.loaging_layout);
        dialogProgress.show();
    }

    /**
     * This is to dismiss the progress dialog
     */
    public void dismissProgressDialog() {
        // Does nothing while detached. Nulling the field after dismissal is what lets the next
        // location request start, and a second call is harmless.
        if (getActivity() != null) {
            if (dialogProgress != null) {
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
                dialogProgress = null;
            }
        }
    }

    /**
     * This is to stop the async task and api call when the user goes other page.
     * This is called when the lifecycle's onStop() function is called.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Cancels in this order: the add-client call, then location updates and Play services,
        // then each task that is in the RUNNING state. Dismissing the progress dialog last also
        // clears the guard for the next location request.
        if (CallpostAddTheNewClient != null) {
            CallpostAddTheNewClient.cancel();
        }

        stopLocationUpdates();
        if (asyncTaskToGetTheAddress != null && asyncTaskToGetTheAddress.getStatus() == AsyncTask.Status.RUNNING) {
            asyncTaskToGetTheAddress.cancel(true);
        }
        if (asyncTaskToSaveTheDirectVisitToServer != null && asyncTaskToSaveTheDirectVisitToServer.getStatus() == AsyncTask.Status.RUNNING) {
            asyncTaskToSaveTheDirectVisitToServer.cancel(true);
        }
        if (reverseGeocodingTask != null && reverseGeocodingTask.getStatus() == AsyncTask.Status.RUNNING) {
            reverseGeocodingTask.cancel(true);
        }
        dismissProgressDialog();
    }

    /**
     * This is to stop the location changes when location of the user is changed and also removes the references of location variables.
     */
    private void stopLocationUpdates() {
        // Removing the callback stops further fixes; nulling both clients makes getLastLocation
        // and connectGoogleApiClient build fresh ones next time.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
            mFusedLocationClient = null;
        }
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
            googleApiClient = null;
        }
    }

    /**
     * This is to find the address of the given latlng with the device geocoder,
     * falling back to the google geocode api when no address is found
     */
    public class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        public double latitude, longitude;

        public ReverseGeocodingTask() {
            super();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        // Finding address using reverse geocoding
        @Override
        public String doInBackground(LatLng... params) {
            // Asks the device Geocoder for at most one result. An IOException leaves addresses
            // null and an empty list is treated the same way, so both return "NA".
            Geocoder geocoder = new Geocoder(getActivity());
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;
            // The coordinates are kept on the task so onPostExecute can hand them to the web
            // fallback.
            this.latitude = latitude;
            this.longitude = longitude;
            String addressText = "NA";
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
            }
            if (addresses != null && addresses.size() != 0) {
                Address address = addresses.get(0);

                ArrayList<String> addressFragments = new ArrayList<String>();

                // getMaxAddressLineIndex is inclusive, hence <=; a one-line address has index 0
                // and gives one fragment. Fragments are joined with the system line separator.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                addressText = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            }
            return addressText;
        }

        @Override
        public void onPostExecute(String addressText) {
            // "NA" is the sentinel doInBackground returns when the device Geocoder gave nothing.
            // It triggers the fallback to the web geocode request with the same coordinates, and
            // the dialog stays until that request ends.
            if (addressText.equals("NA")) {
                decodeAddress(new LatLng(latitude, longitude), "GOOGLE_API");
            } else {
                // A device address ends geocoding here: with the add-client dialog showing it
                // fills that dialog's location field and stops; with no dialog yet, or a dismissed
                // one, it becomes currentAddress and the distance check follows.
                dismissProgressDialog();
                if (dialogAddClient == null) {
                    currentAddress = addressText;
                    calculateTheDistance();
                } else if (dialogAddClient.isShowing()) {
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText(addressText);
                } else {
                    currentAddress = addressText;
                    calculateTheDistance();
                }
            }

        }
    }

    private void calculateTheDistance() {
        // A new task per check; it reads customerModel and locationOfUserCurrentLoc off the main
        // thread.
        calculateTheDistance = new CalculateTheDistance();
        calculateTheDistance.execute();
    }

    public class CalculateTheDistance extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            // A client with no stored latitude or longitude (null or "", never tagged) is placed at 0.0.
            Location locationClient = new Location("locationClient");
            locationClient.setLatitude(Double.parseDouble(!TextUtils.isEmpty(customerModel.getLatitude()) ? customerModel.getLatitude() : "0.0"));
            locationClient.setLongitude(Double.parseDouble(!TextUtils.isEmpty(customerModel.getLongitude()) ? customerModel.getLongitude() : "0.0"));
            // distanceTo returns metres on the WGS84 ellipsoid. The client position comes from
            // customerModel, so a client must have been picked before this runs.
            Float distance = locationClient.distanceTo(locationOfUserCurrentLoc);
            return distance;
        }

        @Override
        public void onPostExecute(Object result) {
            Float distanceDiff = (Float) result;
            super.onPostExecute(distanceDiff);
            dismissProgressDialog();
            // Under 500 metres the visit is posted with currentAddress; exactly 500 or more is
            // refused. The refusal shows kilometres rounded half-up to one decimal: 1250 m gives
            // 1.25 and shows "1.3 kms".
            if (distanceDiff < 500f) {
                try {
                    asyncTaskToSaveTheDirectVisitToServer = new AsyncTaskToSaveTheDirectVisitToServer();
                    asyncTaskToSaveTheDirectVisitToServer.execute(currentAddress);
                } catch (Exception e) {
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "" + e.getLocalizedMessage(), false);

                }
            } else {
                float inKms = distanceDiff / 1000;
                BigDecimal bd = new BigDecimal(inKms);
                bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Can not submit because you are " + bd.toString() + " kms far from this client location.", false);
            }
        }
    }

    /**
     * This Async task in for saving the direct visit details to the server..
     * if it is successfully added, it will give an confirmation dialog
     * else it will show the message returned by the server.
     */
    public class AsyncTaskToSaveTheDirectVisitToServer extends AsyncTask {
        /**
         * Filled in onPreExecute on the main thread from the form views, so doInBackground only
         * reads these strings and never touches views.
         */
        public String userId = null, status = null, attachment = null, onDate = null, onTime = null, fullName = null, phone = null, location = null, remarks = null, followUpDate = null, followUpTime = null;

        @Override
        public Object doInBackground(Object[] objects) {
            // Latitude and Longitude are the client's stored coordinates, not the user's fix;
            // CurrentAddress is the address passed to execute. Follow-up keys are added only when
            // onPreExecute read them, which happens only with the follow-up box checked.
            HashMap<String, String> params = new HashMap<>();
            params.put("UserId", userId);
            params.put("Status", status);
            params.put("Attachment", attachment);
            params.put("OnDate", onDate);
            params.put("OnTime", onTime);
            params.put("FullName", fullName);
            params.put("Phone", phone);
            params.put("Location", location);
            params.put("Remarks", remarks);
            params.put("Latitude", customerModel.getLatitude());
            params.put("Longitude", customerModel.getLongitude());
            params.put("CurrentAddress", (String) objects[0]);
            params.put("IsMockLocEnabled", String.valueOf(isMockLocEnabled));
            if (followUpDate != null && followUpTime != null) {
                params.put("FollowUpDate", followUpDate);
                params.put("FollowUpTime", followUpTime);
            }
            System.out.println("pppppppppppp-----AsyncTaskToSaveTheDirectVisitToServer-----------" + params.toString());
            // The return value is cast to String in onPostExecute and parsed as JSON there.
            return ServerConnectionUtils.performPostCall("https://accounts.fieldvisit.example/standard/api/user/PostDirectVisit/", params);
        }

        @Override
        public void onPostExecute(Object result) {
            String jsonResponse = (String) result;
            super.onPostExecute(result);
            System.out.println("---------eeeeeeeeeeeee--------------" + new Gson().toJson(jsonResponse));

            dismissProgressDialog();
            try {
                // The body must be JSON with an integer Success and a string Msg. Success 1 shows
                // Msg and resets the form; any other value shows Msg and keeps the form for
                // another try. A body that does not parse ends in a toast with the parse error.
                JSONObject resultObj = new JSONObject(jsonResponse);
                if (resultObj.getInt("Success") == 1) {
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), resultObj.getString("Msg"), false);
                    resetAllTheView();
                } else {
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), resultObj.getString("Msg"), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so all view reads for the post happen
            // here.
            showProgressDialog();
            userId = PreferenceUtils.getUserIdFromThePreference(getActivity());
            // Status is fixed to "Completed", and attachment starts empty so a visit without
            // photos sends an empty string.
            status = "Completed";
            attachment = "";
            // A size above 1 means at least one photo besides the placeholder. Photos are
            // comma-joined in list order, newest first: photos A then B give "B,A". The first
            // photo sets the string because attachment is still empty at that point.
            if (directvisitImageModels.size() > 1) {
                ArrayList<TravelImageModel> attachmentImageList = new ArrayList<>();
                for (int i = 0; i < directvisitImageModels.size(); i++) {
                    if (!directvisitImageModels.get(i).isAddImageButton()) {
                        attachmentImageList.add(directvisitImageModels.get(i));
                    }
                }
                for (int i = 0; i < attachmentImageList.size(); i++) {
                    if (attachmentImageList.size() == 1 || attachment.isEmpty()) {
                        attachment = attachmentImageList.get(i).get_b64String();
                    } else {
                        attachment = attachment + "," + attachmentImageList.get(i).get_b64String();
                    }
                }
            }
            // OnDate is always today; OnTime is the time field's text as shown, such as "02:05
            // PM".
            onDate = CommonFunc.getTodayDate();
            onTime = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_time_edittext_id)).getText().toString();
            fullName = ((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).getText().toString();
            phone = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_edittext_id)).getText().toString();
            location = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_location_edittext_id)).getText().toString();
            remarks = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_notes_edittext_id)).getText().toString();
            if (((AppCompatCheckBox) viewFragment.findViewById(R.id.fragment_direct_followup_checkbox)).isChecked()) {
                followUpDate = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id)).getText().toString();
                followUpTime = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id)).getText().toString();
            }
        }
    }

    ///=========================================Reverse geocode FUnction ===========================================

    public class AsyncTaskToGetTheAddress extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            // Performs the web geocode GET off the main thread; the URL comes from decodeAddress.
            return makeserverConnection((String) objects[0]);
        }

        @Override
        public void onPostExecute(Object result) {
            String jsonOutput = (String) result;
            // Ends the web fallback. makeserverConnection returns "" rather than null on failure,
            // and "" does not parse, so a failed request lands in the JSONException branch.
            dismissProgressDialog();
            if (jsonOutput != null) {
                try {
                    JSONObject geocodeJson = new JSONObject(jsonOutput);
                    JSONArray resultsArray = geocodeJson.getJSONArray("results");
                    // The first result's formatted_address is used; an empty results array or an
                    // empty address becomes "NA". With the add-client dialog showing, the value
                    // goes into its location field and the method returns; otherwise it becomes
                    // currentAddress and the distance check still runs, even with "NA".
                    if (resultsArray.length() > 0) {
                        String address = resultsArray.getJSONObject(0).getString("formatted_address");
                        if (address != null && !address.isEmpty()) {
                            if (dialogAddClient == null) {
                                currentAddress = address;
                            } else {
                                if (dialogAddClient.isShowing()) {
                                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText(address);
                                    return;
                                } else {
                                    currentAddress = address;
                                }
                            }
                        } else {
                            if (dialogAddClient != null && dialogAddClient.isShowing()) {
                                ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText("NA");
                                return;
                            } else {
                                currentAddress = "NA";
                            }
                        }
                    } else {
                        if (dialogAddClient != null && dialogAddClient.isShowing()) {
                            ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText("NA");
                            return;
                        } else {
                            currentAddress = "NA";
                        }
                    }
                    // Reached only outside the add-client dialog, because every branch that fills
                    // the dialog returns first.
                    calculateTheDistance();
                } catch (JSONException e) {
                    // A parse failure follows the same rule as an empty result: the dialog field
                    // gets "NA", or the save path continues with "NA".
                    if (dialogAddClient == null || !dialogAddClient.isShowing()) {
                        currentAddress = "NA";
                        calculateTheDistance();
                    } else {
                        ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText("NA");
                    }
                }
            } else {
                if (dialogAddClient != null && dialogAddClient.isShowing()) {
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText("NA");
                } else {
                    currentAddress = "NA";
                    calculateTheDistance();
                }
            }
        }
    }

    /**
     * Plain GET with 15-second connect and read timeouts. Lines are concatenated without
     * separators, which JSON parsing does not need. A non-200 status or any exception yields the
     * empty string.
     */
    public String makeserverConnection(String urlString) {
        String response = "";
        BufferedReader br = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /*milliseconds*/);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return response;
    }

    private void decodeAddress(LatLng latLng, final String decoder) {
        // The web geocode request URL carries the coordinates and the app's maps key; it is built
        // on each call but used only by the GOOGLE_API branch.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLng.latitude + "," + latLng.longitude + "&key=" + getString(R.string.google_maps_key);
        if (decoder.equals("GOOGLE_API")) {
            // A request that arrives while a task of the same kind is RUNNING is dropped, not
            // queued; a finished task is replaced with a new one because an AsyncTask instance can
            // execute only once.
            if (asyncTaskToGetTheAddress != null) {
                if (asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING) {
                    asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                    asyncTaskToGetTheAddress.execute(url);
                }
            } else {
                asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                asyncTaskToGetTheAddress.execute(url);
            }
        } else {
            // Any other decoder value runs the device Geocoder first; its onPostExecute falls back
            // to the GOOGLE_API branch when it finds nothing.
            if (reverseGeocodingTask == null) {
                reverseGeocodingTask = new ReverseGeocodingTask();
                reverseGeocodingTask.execute(new LatLng(latLng.latitude, latLng.longitude));
            } else if (reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING) {
                reverseGeocodingTask = new ReverseGeocodingTask();
                reverseGeocodingTask.execute(new LatLng(latLng.latitude, latLng.longitude));
            }
        }
    }

    private void connectToGoogleApiClientAndGetTheAddress() {
        if (NetworkUtils.checkInternetAndOpenDialog(getActivity())) {
            if (CommonFunc.isGooglePlayServicesAvailable(getActivity())) {
                // A non-null progress dialog means a location chain is already running, so
                // repeated taps are ignored; the dialog shown here is dismissed at the chain's end
                // points.
                if (dialogProgress == null) {
                    showProgressDialog();
                    connectGoogleApiClient();
                }
            }
        }
    }

    private void connectGoogleApiClient() {
        // Location work waits for the connection: onConnected starts the settings check. A failed
        // connection nulls the client and ends the chain by dismissing the progress dialog; a
        // suspended connection is ignored.
        googleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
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
                Toast.makeText(getActivity(), "Google play service not responding... please refresh your mobile", Toast.LENGTH_LONG).show();
                googleApiClient = null;
                dismissProgressDialog();
            }
        }).build();
        googleApiClient.connect();
    }

    private void setTheTempLatLng(String lat, String lng) {
        tempLat = lat;
        tempLng = lng;
    }

    /**
     * Takes the result code of the settings resolution started in checkForLocationSettings. OK
     * starts the location request; cancel runs the settings check again, which offers the
     * resolution again while location stays off; any other code only shows a toast. The progress
     * dialog was already closed when the resolution started, so the chain goes on without it.
     */
    public void OnGpsStatusChangeForDirectVisit(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                getLastLocation();
                break;
            case Activity.RESULT_CANCELED:
                checkForLocationSettings();
                Toast.makeText(getActivity(), "Please grant Gps access by clicking OK in the shown dialog", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(getActivity(), "Device gps is not responding.. Please refresh your device.. Error code 95", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * This if to check for the location settings, if the gps is not enabled, it will enable the
     * gps as well as it will give the message Box for confirmation
     */
    private void checkForLocationSettings() {
        // High accuracy is requested, and getLastLocation reuses this same locationRequest, so
        // this check has to run before it. setAlwaysShow marks location as required for the
        // resolution dialog.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(getActivity());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the settings are not met; on success the
                    // location request starts at once.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    getLastLocation();
                } catch (ApiException exception) {
                    // Each failure closes the progress dialog first. RESOLUTION_REQUIRED opens the
                    // system dialog, whose result goes to the host activity under
                    // REQUEST_CHECK_SETTINGS_DIRECT_VISIT_FRAGMENT; SETTINGS_CHANGE_UNAVAILABLE
                    // shows code 87; any other status code ends the chain with no message.
                    dismissProgressDialog();
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(getActivity(), ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECT_VISIT_FRAGMENT);
                            } catch (IntentSender.SendIntentException e) {
                                CommonFunc.commonDialog(getActivity(), "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode) + " 99", false);
                            } catch (ClassCastException ex) {
                                CommonFunc.commonDialog(getActivity(), "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode) + " 99", false);
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            CommonFunc.commonDialog(getActivity(), "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode) + " 87", false);
                            break;
                    }
                }
            }
        });
    }

    private void getLastLocation() {
        // Despite the name, it registers for updates with the high-accuracy locationRequest
        // instead of reading a cached fix; locationCallback unregisters after the first fix. A
        // null looper delivers callbacks on the calling thread.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        //Just requesting for the current location
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                boolean isMockLoc = false;
                // isFromMockProvider exists only from API 18; on older devices every fix counts as
                // real.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    isMockLoc = location.isFromMockProvider();
                }
                // This runs after the first fix, and the loop ends after it, so a single position
                // is used per request. It nulls the client and disconnects.
                stopLocationUpdates();
                // A mock fix ends the chain with a dialog; no geocoding, distance check or save
                // follows.
                if (isMockLoc) {
                    dismissProgressDialog();
                    CommonFunc.commonFakeGpsDialog(getActivity(), getString(R.string.alert), getString(R.string.disable_fake_loc), false);
                } else {
                    // decodeAddress starts before locationOfUserCurrentLoc is set, but the geocode
                    // result is delivered on the main thread after this callback returns, so the
                    // distance check sees this fix. The fix also becomes tempLat and tempLng for a
                    // new client.
                    decodeAddress(new LatLng(location.getLatitude(), location.getLongitude()), "ANDROID_API");
                    locationOfUserCurrentLoc = location;
                    setTheTempLatLng(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                }
                break;
            }
        }
    };

    /**
     * Called after a successful save. Unchecking the follow-up box hides its section through
     * onCheckedChanged, and the image strip is rebuilt holding only the placeholder; customerModel
     * and TEMP_CUST_ID keep the last client.
     */
    private void resetAllTheView() {
        ((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_edittext_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_email_edittext_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_time_edittext_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_location_edittext_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_notes_edittext_id)).setText("");
        ((AppCompatCheckBox) viewFragment.findViewById(R.id.fragment_direct_followup_checkbox)).setChecked(false);
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id)).setText("");
        setTheInitialPlaceholderImage();
    }
}
