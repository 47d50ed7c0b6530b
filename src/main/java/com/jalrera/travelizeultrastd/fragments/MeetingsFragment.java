/*
 * Shows the signed-in user's meetings for one date and routes a tapped meeting to the right next
 * screen. The MeetingPresentor created in onCreateView does the loading and cancelling, and
 * reports back through the MeetingView callbacks, which fill the RecyclerView and update the
 * meeting count on the home page. The date field drives every load: it is reset to today on each
 * resume and changed through a date picker. Tapping a meeting runs permission, date, GPS-settings,
 * network and check-in checks before opening details, directions or status. A long press offers
 * cancelling or re-scheduling.
 */
package com.jalrera.travelizeultrastd.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.activities.AddmeetingAct;
import com.jalrera.travelizeultrastd.activities.Directions;
import com.jalrera.travelizeultrastd.activities.MeetingDetails;
import com.jalrera.travelizeultrastd.activities.MeetingStatus;
import com.jalrera.travelizeultrastd.adapters.MeetingAdapter;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.mvp.presentor.MeetingPresentor;
import com.jalrera.travelizeultrastd.mvp.presentorimp.MeetingPresentorImp;
import com.jalrera.travelizeultrastd.mvp.views.MeetingView;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;
import com.jalrera.travelizeultrastd.utils.PermissionUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MeetingsFragment extends Fragment implements MeetingView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Root view inflated in onCreateView; every callback below looks up its widgets through it, so
     * none of them may run before the view exists.
     */
    public View viewFragment = null;

    /**
     * Loading dialog currently on screen, or null once it has been dismissed.
     */
    public Dialog dialog = null;

    public MeetingPresentor meetingPresentor = null;

    /**
     * List owned by this fragment and handed to the adapter; it is rebuilt on every successful
     * load and cleared on failure.
     */
    public ArrayList<MeetingModel> meetingModelsTemp = new ArrayList<>();

    public MeetingAdapter meetingAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_meetings, container, false);
        ((SwipeRefreshLayout) viewFragment.findViewById(R.id.fragment_meeting_swipe_referesh_id)).setOnRefreshListener(this);
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).setOnClickListener(this);
        // This fragment handles clicks on both the date field and the add-meeting button, told
        // apart in onClick by view id.
        viewFragment.findViewById(R.id.fragment_meeting_add_meeting).setOnClickListener(this);

        // The presenter gets this fragment as its MeetingView, so its results come back through
        // the after... and progress-dialog callbacks below.
        meetingPresentor = new MeetingPresentorImp(this);
        return viewFragment;
    }

    //Request the list of meetings for today's date
    @Override
    public void onResume() {
        // Each resume puts today's date back in the field, so a date picked earlier is replaced
        // whenever the user returns to this screen.
        super.onResume();
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).setText(CommonFunc.getTodayDate());
        // The load request sends the field's text as it stands, so it always uses the date just
        // written above.
        meetingPresentor.reqToGetTheListOfMeetingsFromPresentor(getActivity(), ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).getText().toString());
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the dialog is cleared, so a dialog still open when the
        // screen stops is dismissed.
        super.onStop();
        if (meetingPresentor != null) {
            meetingPresentor.onStopMvpPresentor();
        }
        dismissProgressDialog();
    }

    //To refresh the list.
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the date shown in the field, whether it was set on resume or by
        // the picker.
        meetingPresentor.reqToGetTheListOfMeetingsFromPresentor(getActivity(), ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).getText().toString());
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.fragment_meeting_date_id:
                opendatePickerToGetTheMeetingDate();
                break;
            case R.id.fragment_meeting_add_meeting:
                startActivity(new Intent(getActivity(), AddmeetingAct.class));
                break;
        }
    }

    /**
     * Only a meeting whose date string equals today's can be started, and only with location
     * permission. Otherwise an alert or the permission dialog is shown instead.
     */
    public void onMeetingListClick(MeetingModel model) {
        //StartMeeting
        if (model.getOnDate().equals(CommonFunc.getTodayDate())) {
            if (PermissionUtils.checkLoactionPermission(getActivity())) {
                checkGPSisOnAndOpenMeetingDetailsActivity(model);
            } else {
                PermissionUtils.openPermissionDialog(getActivity(), "Please grant location permission");
            }

        } else {
            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "You can start only same day meeting...", false);
        }
    }

    public void onMeetingLongClick(MeetingModel model) {
        // The button labelled "No" only closes the dialog. The other two buttons both call
        // reqToCancelTheMeeting and differ only in the rescheduling flag, which
        // afterMeetingCancelSuccess receives back.
        new AlertDialog.Builder(getActivity())
                .setTitle("Alert!!")
                .setMessage("Do you want to cancel or re-schedule meeting with " + model.getFullName() + " ?")
                .setCancelable(true)
                .setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Re-Schedule", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        meetingPresentor.reqToCancelTheMeeting(model, getActivity(), true);
                    }
                })
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        meetingPresentor.reqToCancelTheMeeting(model, getActivity(), false);
                    }
                })
                .create().show();

    }

    //ArrayList of the Meeting Details
    @Override
    public void afterMeetingsListDownlodeSuccess(ArrayList<MeetingModel> arrayList) {
        // The list is cleared before refilling so results from an earlier date do not remain.
        meetingModelsTemp.clear();
        // A null entry is placed ahead of the meetings, so the adapter's list is one longer than
        // the download: three meetings give four entries.
        meetingModelsTemp.add(null);
        for (int i = 0; i < arrayList.size(); i++) {
            meetingModelsTemp.add(arrayList.get(i));
        }
        // A new adapter and layout manager are set on each successful load rather than updating
        // the old adapter.
        meetingAdapter = new MeetingAdapter(getActivity(), meetingModelsTemp, this);
        ((RecyclerView) viewFragment.findViewById(R.id.fragment_meeting_recycleview_id)).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) viewFragment.findViewById(R.id.fragment_meeting_recycleview_id)).setAdapter(meetingAdapter);
        // The home page's counter gets the real meeting count without the leading null, so three
        // meetings show "3". Page 0 of the activity's adapter is cast to HomeFragment; if a cast
        // or lookup throws, the error is only printed and the list still shows.
        if (arrayList.size() <= 1) {
            try {
                ((HomeFragment) ((NavigationActivity) getActivity()).adapter.getItem(0)).textViewNoOfMeetings.setText(arrayList.size() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ((HomeFragment) ((NavigationActivity) getActivity()).adapter.getItem(0)).textViewNoOfMeetings.setText(arrayList.size() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The no-meeting message is shown only for an empty download.
        viewFragment.findViewById(R.id.fragment_meeting_no_meeting_found).setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    //On Fail
    @Override
    public void afterMeetingsListDownlodeFail(String msg, String title, boolean isFinish) {
        // Everything here sits inside one try block, so an exception part way leaves the later
        // steps undone and is only printed.
        try {
            // Clearing the shared list and notifying the old adapter removes rows left from the
            // last successful load.
            meetingModelsTemp.clear();
            if (meetingAdapter != null) {
                meetingAdapter.notifyDataSetChanged();
            }
            // The failure dialog appears only while the meetings tab is the selected item, so a
            // load failing in the background stays silent.
            if (((NavigationActivity) getActivity()).navigation.getSelectedItemId() == R.id.navigation_meeting)
                CommonFunc.commonDialog(getActivity(), title, msg, isFinish);
            ((HomeFragment) ((NavigationActivity) getActivity()).adapter.getItem(0)).textViewNoOfMeetings.setText("" + 0);
            viewFragment.findViewById(R.id.fragment_meeting_no_meeting_found).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterMeetingCancelSuccess(String message, boolean is_for_rescheduling, MeetingModel meetingModel) {
        // Plain cancel shows the message and reloads the current date. Re-scheduling opens
        // AddmeetingAct with the "Re-schedule meeting" action and the meeting in the
        // "meetingModel" extra, and does not reload here.
        if (!is_for_rescheduling) {
            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
            onRefresh();
        } else {
            Intent intent = new Intent(getActivity(), AddmeetingAct.class);
            intent.setAction("Re-schedule meeting");
            intent.putExtra("meetingModel", meetingModel);
            startActivity(intent);
        }
    }

    @Override
    public void afterMeetingCancelFail(String message, String title, boolean isFinish) {
        // A failed cancel or re-schedule only shows a dialog; the list is left as it was.
        CommonFunc.commonDialog(getActivity(), title, message, isFinish);
    }

    @Override
    public void showProgressDialog() {
        // A new dialog is created on each call and stored in the field; it cannot be cancelled by
        // the user and has a transparent window, so only the loading layout shows.
        dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.loaging_layout);
        dialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // The same call also stops the pull-to-refresh spinner, so one dismiss covers both ways a
        // load can start.
        if (((SwipeRefreshLayout) viewFragment.findViewById(R.id.fragment_meeting_swipe_referesh_id)).isRefreshing())
            ((SwipeRefreshLayout) viewFragment.findViewById(R.id.fragment_meeting_swipe_referesh_id)).setRefreshing(false);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the field lets a later dismiss call do nothing.
            dialog = null;
        }
    }

    //Open Date Picker Dialog to get the meeting date
    private void opendatePickerToGetTheMeetingDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-mm-dd");
        Date c = new Date();
        df.format(c);
        final Calendar cldr = Calendar.getInstance();
        cldr.setTime(c);
        int currentYear = cldr.get(Calendar.YEAR);
        int currentMonth = cldr.get(Calendar.MONTH);
        int currentDay = cldr.get(Calendar.DAY_OF_MONTH);
        // The picker opens on the current year, month and day taken from the calendar above.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months count from zero, so one is added. Single-digit day and
                        // month get a leading zero: dayOfMonth 5 and monthOfYear 2 give "05/03/"
                        // followed by the year.
                        String dateOfMonth = String.valueOf(dayOfMonth), monthOfTheYear = String.valueOf((monthOfYear + 1));
                        if (dayOfMonth < 10) {
                            dateOfMonth = "0" + dayOfMonth;
                        }
                        if ((monthOfYear + 1) < 10) {
                            monthOfTheYear = "0" + (monthOfYear + 1);
                            Log.e("month ", " " + (monthOfYear + 1));
                        }
                        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id))
                                .setText(dateOfMonth + "/" + monthOfTheYear + "/" + year);
                        // Picking a date immediately loads the meetings for the text just written
                        // into the field.
                        meetingPresentor.reqToGetTheListOfMeetingsFromPresentor(getActivity(), ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).getText().toString());
                    }
                }, currentYear, currentMonth, currentDay);

        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        datePickerDialog.show();
    }

    private void checkGPSisOnAndOpenMeetingDetailsActivity(MeetingModel model) {
        // A default location request is used only to ask the settings client whether the device's
        // location settings satisfy it.
        LocationRequest request = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
        SettingsClient client = LocationServices.getSettingsClient(getActivity());
        Task<LocationSettingsResponse> result = client.checkLocationSettings(builder.build());
        // The check runs asynchronously, so the branching below happens in this listener, after
        // onMeetingListClick has already returned.
        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                // The screen may be gone by the time the check ends.
                if (!isAdded()) return;
                try {
                    // getResult throws ApiException when the location settings are not met, which
                    // sends control to the catch block below.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // Permission and network are both checked again here; a missing permission
                    // takes priority over a missing connection in the fallbacks below.
                    if (PermissionUtils.checkLoactionPermission(getActivity()) && NetworkUtils.isConnected(getActivity())) {
                        // A meeting can be opened only after the user has checked in.
                        if (PreferenceUtils.getIsUserCheckedIn(getActivity())) {
                            // With no meeting id stored for a started route, the tapped meeting
                            // opens in MeetingDetails.
                            if (!PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(getActivity())) {
                                Intent intent = new Intent(getActivity(), MeetingDetails.class);
                                intent.putExtra("MEETING_MODEL", model);
                                getActivity().startActivity(intent);
                            } else {
                                // If the flag says a route was started but no id is stored, the
                                // tapped meeting still opens in MeetingDetails.
                                if (PreferenceUtils.getMeetingIdFromStartRoutePreference(getActivity()) != null) {
                                    // Only the meeting whose route was started can continue:
                                    // directions while the route is not ended, otherwise the
                                    // status screen. Any other meeting gets an alert asking to
                                    // finish the started one.
                                    if (PreferenceUtils.getMeetingIdFromStartRoutePreference(getActivity()).equals(model.getMeetingID())) {
                                        Intent intent = null;
                                        if (!PreferenceUtils.isStartedRouteEnded(getActivity())) {
                                            intent = new Intent(getActivity(), Directions.class);
                                            intent.putExtra("MEETING_MODEL", model);
                                            intent.putExtra("MOT", "NA");
                                        } else {
                                            intent = new Intent(getActivity(), MeetingStatus.class);
                                            intent.putExtra("MEETING_MODEL", model);
                                        }
                                        startActivity(intent);
                                    } else {
                                        CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Please finish the started meeting first", false);
                                    }
                                } else {
                                    Intent intent = new Intent(getActivity(), MeetingDetails.class);
                                    intent.putExtra("MEETING_MODEL", model);
                                    getActivity().startActivity(intent);
                                }

                            }
                        } else {
                            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Please check in first.", false);
                        }
                    } else if (!PermissionUtils.checkLoactionPermission(getActivity())) {
                        PermissionUtils.openPermissionDialog(getActivity(), "Please grant location permission.");
                    } else {
                        NetworkUtils.checkInternetAndOpenDialog(getActivity());
                    }
                } catch (ApiException exception) {
                    // Both handled status codes send the user to the GPS settings; any other
                    // status code does nothing.
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                NetworkUtils.openGpsSettings(getActivity());
                            } catch (ClassCastException e) {
                                NetworkUtils.openGpsSettings(getActivity());
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            NetworkUtils.openGpsSettings(getActivity());
                            break;
                    }

                }
            }
        });
    }

}
