/*
 * Lets a user close out a meeting by choosing a status, optionally filling follow-up time and date
 * fields, attaching up to three photos from the gallery or camera, and submitting. Submitting
 * requires automatic time and zone and a location without fake GPS. A background task then
 * measures the distance to the client coordinates in the MEETING_MODEL extra, and only under 500
 * metres does the presenter validate. After validation the images are joined as base64 and sent
 * with the form. A successful update posts a check-out, clears the stored meeting id, broadcasts,
 * and restarts at NavigationActivity. One shared progress dialog spans these async steps, and
 * onStop cancels pending work.
 */
package com.jalrera.travelizeultrastd.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.LatLng;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.basicactivities.SupportActivity;
import com.jalrera.travelizeultrastd.customwidgits.LabelledSpinner;
import com.jalrera.travelizeultrastd.model.CommRespModel;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.model.TravelImageModel;
import com.jalrera.travelizeultrastd.mvp.presentor.MeetingStatusFragPresentor;
import com.jalrera.travelizeultrastd.mvp.presentorimp.MeetingStatusFragPresentorImp;
import com.jalrera.travelizeultrastd.mvp.views.MeetingStatusFragView;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.CurrentLocationUtils;
import com.jalrera.travelizeultrastd.utils.ImageUtility;
import com.jalrera.travelizeultrastd.utils.LocationResultListener;
import com.jalrera.travelizeultrastd.utils.PermissionUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the view for MeetingStatusFragPresentor, as click handler for the submit button and
 * follow-up fields, and as listener for the status spinner. It needs a serializable MeetingModel
 * under the "MEETING_MODEL" extra, which it reads for the title and for the client coordinates.
 */
public class MeetingStatus extends SupportActivity implements View.OnClickListener, LabelledSpinner.OnItemChosenListener, MeetingStatusFragView {

    /**
     * Request code for the gallery chooser; onActivityResult routes on it.
     */
    public final int SELECT_FILE = 20;
    /**
     * Request code for the camera capture; it must differ from SELECT_FILE so onActivityResult can
     * tell the two results apart.
     */
    public final int REQUEST_CAMERA = 21;
    /**
     * Target file for the camera picture, set by openCamera before launch and read back in
     * onCaptureImageResult, because the capture result intent is not used for the image.
     */
    public Uri uriCachedBuffer = null;
    /**
     * The single progress dialog shared by location lookup, distance task, image load and
     * check-out; null whenever nothing is showing.
     */
    public Dialog dialog = null;
    public MeetingStatusFragPresentor meetingStatusFragPresentor = null;
    /**
     * Thumbnail list backing the adapter. The add-image placeholder stays last, and real images
     * are added at the front.
     */
    public LinkedList<TravelImageModel> travelImageModels = new LinkedList<>();
    public TravelImageAdapter travelImageAdapter = null;
    /**
     * Kept so onStop can cancel an in-flight check-out request.
     */
    public Call<CommRespModel> callpostToServerAfterUserExitedTheGeoFencedRegion = null;
    public CalculateTheDistance calculateTheDistance = null;
    /**
     * Device position from the last submit; CalculateTheDistance reads it, so it must be set
     * before that task runs.
     */
    public Location locationOfUserCurrentLoc = null;
    public CurrentLocationUtils currentLocationUtils;


    /**
     * Posts the check-out for the meeting id stored in preferences. Runs only from the
     * update-success callback, so it is the last network step of a submit.
     */
    private void afterGeoFenceExitEventTOTheServer() {
        callpostToServerAfterUserExitedTheGeoFencedRegion = ApiUtils.getAPIService("https://accounts.crm-backend.example/standard/api/user/PostMeetingCheckOut/").postToServerAfterUserExitedTheGeoFencedRegion(PreferenceUtils.getMeetingIdFromStartRoutePreference(this));
        callpostToServerAfterUserExitedTheGeoFencedRegion.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // The stored id is cleared before the broadcast and navigation, so a later
                    // start does not reuse this meeting's id.
                    PreferenceUtils.clearTheStartedRouteMeetingIdFromTheSharedPreference(MeetingStatus.this);
                    Intent customGeoFencedBroadCast = new Intent("GEO_FENCE_BROADCAST_ACTION");
                    // The false flag marks this broadcast as an exit (check-out) event rather than
                    // a start event for its receivers.
                    customGeoFencedBroadCast.putExtra("IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE", false);
                    sendBroadcast(customGeoFencedBroadCast);
                    // finishAffinity closes this task's activities, then NavigationActivity is
                    // started fresh as the landing screen.
                    finishAffinity();
                    Intent nav = new Intent(MeetingStatus.this, NavigationActivity.class);
                    startActivity(nav);
                    Toast.makeText(MeetingStatus.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    CommonFunc.commonDialog(MeetingStatus.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 73", true);
                }

            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                // A call cancelled in onStop also lands here; returning early keeps an error
                // dialog from opening over a stopped screen.
                if (call.isCanceled())
                    return;
                dismissProgressDialog();
                CommonFunc.commonDialog(MeetingStatus.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " " + "74", true);
            }
        });

    }

    private void calculateTheDistance() {
        calculateTheDistance = new CalculateTheDistance();
        calculateTheDistance.execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave the list untouched. The progress dialog shown here is dismissed
        // in addattachmentImageToLinkedList once Glide delivers the bitmap, or when the load fails.
        if (resultCode == RESULT_OK) {
            showProgressDialog();
            // Routing is on requestCode only; data may be null for the camera, which is why that
            // branch ignores it.
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }
        }
    }

    /**
     * The camera wrote its picture to uriCachedBuffer through EXTRA_OUTPUT, so the image is loaded
     * from there rather than from the intent.
     */
    private void onCaptureImageResult(Intent data) {
        loadImageFromUri(uriCachedBuffer);
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        // For a gallery pick the chosen content Uri comes back as the intent data.
        loadImageFromUri(data.getData());
    }

    /**
     * Position 2 is "Follow up" in the array set by setTheMeetingStatusSpinner. A ViewStub is
     * found by its own id only until inflated, after which the inflated layout carries the inflate
     * id. The stub lookup therefore tells whether the follow-up fields exist yet.
     */
    @Override
    public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id) {
        // Any other status hides the follow-up block if it was ever inflated. The hidden fields
        // keep their text and can still be found, so later reads still return it.
        if (position != 2) {
            if ((ViewStub) findViewById(R.id.fragment_uplode_meet_result_followup_viewstub) != null) {
                return;
            }
            findViewById(R.id.fragment_uplode_meet_result_followup_viewstub_inflateId).setVisibility(View.GONE);
            return;
        }

        // First choice of "Follow up" inflates the stub and wires both fields once; later choices
        // only make the existing block visible again.
        if ((ViewStub) findViewById(R.id.fragment_uplode_meet_result_followup_viewstub) != null) {
            ((ViewStub) findViewById(R.id.fragment_uplode_meet_result_followup_viewstub)).inflate();
            findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id).setOnClickListener(this);
            findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id).setOnClickListener(this);
            return;
        }
        findViewById(R.id.fragment_uplode_meet_result_followup_viewstub_inflateId).setVisibility(View.VISIBLE);
    }

    @Override
    public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {

    }

    @Override
    public void showProgressDialog() {
        // A new dialog replaces the field each time; it is non-cancelable and transparent so the
        // loading layout alone shows until dismissProgressDialog is called.
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.loaging_layout);
        dialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // Nulling the field makes repeated calls harmless, which matters because several callbacks
        // dismiss on the same path.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout is inflated into the content area provided by SupportActivity rather
        // than set with setContentView.
        RelativeLayout viewGroup = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.fragment_meeting_status, viewGroup);
        // Reads the MEETING_MODEL extra; the screen cannot start without it.
        getSupportActionBar().setTitle(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getFullName() + "'s" + " " + "meeting status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingStatus.this.onBackPressed();
            }
        });
        findViewById(R.id.fragment_uplode_meet_result_submit_button).setOnClickListener(this);
        // The placeholder list and adapter are set up here, before any image can arrive through
        // onActivityResult.
        setTheInitialPlaceholderImage();
        meetingStatusFragPresentor = new MeetingStatusFragPresentorImp(this);
        currentLocationUtils = new CurrentLocationUtils();
        setTheMeetingStatusSpinner();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (meetingStatusFragPresentor != null) {
            meetingStatusFragPresentor.onStopMvpPresentor();
        }

        if (callpostToServerAfterUserExitedTheGeoFencedRegion != null) {
            callpostToServerAfterUserExitedTheGeoFencedRegion.cancel();
        }

        dismissProgressDialog();
        if (currentLocationUtils != null) {
            currentLocationUtils.stopLocationUpdates();
        }

        // Only a running distance task is cancelled; cancel(true) also skips its onPostExecute, so
        // validation is not started.
        if (calculateTheDistance != null && calculateTheDistance.getStatus() == AsyncTask.Status.RUNNING) {
            calculateTheDistance.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_uplode_meet_result_submit_button:
                // Submitting depends on automatic date and time; without it the user is offered
                // the date-time settings screen.
                if (CommonFunc.isAutomaticTimeAndZoneEnabelled(MeetingStatus.this)) {
                    showProgressDialog();
                    currentLocationUtils.getCurrentLatLng(MeetingStatus.this, false, new LocationResultListener() {
                        @Override
                        public void locationResult(LatLng latLng, boolean isFakeGpsEnabelled) {
                            // Dismisses the dialog from the line above before either branch; the
                            // distance task then shows its own dialog.
                            dismissProgressDialog();
                            if (isFakeGpsEnabelled) {
                                dismissProgressDialog();
                                CommonFunc.commonFakeGpsDialog(MeetingStatus.this, getString(R.string.alert), getString(R.string.disable_fake_loc), false);
                            } else {
                                // Builds a Location only to hold the fix so Location.distanceTo
                                // can compare it with the client point.
                                locationOfUserCurrentLoc = new Location("currentLocation");
                                locationOfUserCurrentLoc.setLatitude(latLng.latitude);
                                locationOfUserCurrentLoc.setLongitude(latLng.longitude);
                                calculateTheDistance();
                            }

                        }
                    });

                } else {
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle("Alert!!")
                            .setMessage(getString(R.string.app_name) + " " + getString(R.string.time_zone_alert))
                            .setCancelable(false)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    CommonFunc.OpenDateTimeSettingsScreen(MeetingStatus.this);
                                }
                            })
                            .create()
                            .show();
                }
                break;
            // The from-field opens a time picker and the to-field a date picker; each writes its
            // text back into the field with that id.
            case R.id.fragment_uplode_meet_result_followup_stub_from_date_id:
                selectTime(v.getId());
                break;
            case R.id.fragment_uplode_meet_result_followup_stub_to_date_id:
                myDatePicker(v.getId());
                break;
        }
    }

    /**
     * Serves as the view's callback for a passed validation. With only the placeholder in the
     * list, the attachment stays empty. Otherwise each real image's base64 is joined with commas,
     * for example two images give "A,B".
     */
    @Override
    public void afterMeetingStatusValidationSuccess() {
        String fileAttchment = "";
        if (travelImageModels.size() > 1) {
            ArrayList<TravelImageModel> onlyAttchedImage = new ArrayList<>();
            for (int u = 0; u < travelImageModels.size(); u++) {
                // Skips the add-image placeholder, whose base64 is null.
                if (!travelImageModels.get(u).isAddImageButton()) {
                    onlyAttchedImage.add(travelImageModels.get(u));
                }
            }
            for (int i = 0; i < onlyAttchedImage.size(); i++) {
                if (onlyAttchedImage.size() == 1 || fileAttchment.isEmpty()) {
                    fileAttchment = onlyAttchedImage.get(i).get_b64String();
                } else {
                    fileAttchment = fileAttchment + "," + onlyAttchedImage.get(i).get_b64String();
                }
            }
        }

        // Sends status position, from text, to text, attachments and notes. A follow-up field
        // never inflated sends an empty string.
        meetingStatusFragPresentor.reqToUpdateTheMeetingStatusToTheServer(this,
                ((LabelledSpinner) findViewById(R.id.fragment_meeting_status_status_spinner_id)).getSpinner().getSelectedItemPosition(),
                (findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id) == null) ? "" : ((AppCompatEditText) findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id)).getText().toString(),
                (findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id) == null) ? "" : ((AppCompatEditText) findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id)).getText().toString(),
                fileAttchment,
                ((AppCompatEditText) findViewById(R.id.fragment_uplode_meet_result_notes_id)).getText().toString()
        );

    }

    @Override
    public void afterMeetingStatusAndexpenceUpdatedToServerIsSuccess(String successMsg) {

        // A successful status update is followed directly by the check-out request.
        afterGeoFenceExitEventTOTheServer();
    }

    @Override
    public void afterMeetingStatusAndexpenceUpdatedToServerIsFail(String errMsg, String msgTitle, boolean isCancleable) {
        CommonFunc.commonDialog(MeetingStatus.this, msgTitle, errMsg, isCancleable);
    }

    /**
     * Glide decodes the Uri off the main thread and delivers a Bitmap. The image is resized with
     * the value 400 before being stored, which keeps the base64 payload small.
     */
    private void loadImageFromUri(Uri path) {

        Glide.with(this)
                .asBitmap()
                .load(path)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (bitmap != null) {
                            Bitmap resizedBitmap = ImageUtility.getResizedBitmap(bitmap, 400);
                            addattachmentImageToLinkedList(resizedBitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Nothing to attach; ends the progress dialog shown in onActivityResult.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Shows a date picker that starts on today and whose minimum date is now, so earlier days
     * cannot be chosen. The chosen date is written into the field with id ui.
     */
    private void myDatePicker(int ui) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-mm-dd");
        final Date curent_date = new Date();

        format.format(curent_date);

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(curent_date);

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);

        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                // Month from the picker is zero-based, hence the +1.
                String month1 = String.valueOf((monthOfYear + 1));
                String day1 = String.valueOf(dayOfMonth);

                // Day and month are zero-padded to two digits, so 5 March is written as "05/03/"
                // followed by the year.
                if (dayOfMonth < 10) {
                    day1 = "0" + dayOfMonth;
                }
                if ((monthOfYear + 1) < 10) {
                    month1 = "0" + (monthOfYear + 1);
                }
                ((AppCompatEditText) findViewById(ui)).setText(day1 + "/" + month1 + "/" + year);
                ((AppCompatEditText) findViewById(ui)).clearFocus();
            }
        }, currentYear, currentMonth, currentDay);

        dateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        dateDialog.show();
        DatePicker datePicker = dateDialog.getDatePicker();
        // The minimum date is applied after show(); it still limits the picker shown to the user.
        datePicker.setMinDate(calendar.getTimeInMillis());

    }

    /**
     * Encodes the bitmap once here so submit can reuse the stored base64. addFirst keeps the
     * placeholder at the end of the list.
     */
    private void addattachmentImageToLinkedList(Bitmap bitmap) {
        String stringImage = ImageUtility.convertImageToBase64(bitmap, MeetingStatus.this);
        travelImageModels.addFirst(new TravelImageModel(stringImage, bitmap, false));
        travelImageAdapter.notifyDataSetChanged();
        // Ends the progress dialog started in onActivityResult for this pick.
        dismissProgressDialog();
    }

    /**
     * Any image type through ACTION_GET_CONTENT, wrapped in a chooser; the result returns under
     * SELECT_FILE.
     */
    private void openGalary() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Creates a cache file named by the current epoch seconds. It passes the file's Uri as
     * EXTRA_OUTPUT with read and write grants, so the camera app can write the full picture there.
     */
    private void openCamera() {
        uriCachedBuffer = null;
        long epochSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        uriCachedBuffer = ImageUtility.saveImageInCachaFolder("" + epochSeconds, MeetingStatus.this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCachedBuffer);
        startActivityForResult(intent, REQUEST_CAMERA);

    }

    /**
     * Shows a 12-hour time picker that starts at the current time. The chosen time is written as
     * "h:mma" in upper case: 14 and 5 become "14:5", are parsed as HH:mm and formatted as
     * "2:05PM".
     */
    private void selectTime(int id) {
        Calendar defaultDateTime = Calendar.getInstance();
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                String time = (selectedHour + ":" + selectedMinute);
                DateFormat f = new SimpleDateFormat("HH:mm");
                Date d = null;
                try {
                    d = f.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                f = new SimpleDateFormat("h:mma");
                f.format(d).toLowerCase(); // "12:18am"
                ((AppCompatEditText) findViewById(id)).setText(f.format(d).toUpperCase());
                ((AppCompatEditText) findViewById(id)).setError(null);
                ((AppCompatEditText) findViewById(id)).clearFocus();
            }
        }, defaultDateTime.get(Calendar.HOUR_OF_DAY), defaultDateTime.get(Calendar.MINUTE), false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * Resets the list to just the add-image placeholder, which has no base64 and no bitmap, then
     * attaches a horizontal list and adapter.
     */
    private void setTheInitialPlaceholderImage() {

        travelImageModels.clear();
        travelImageModels.add(new TravelImageModel(null, null, true));
        travelImageAdapter = new TravelImageAdapter();
        ((RecyclerView) findViewById(R.id.fragment_meeting_status_add_imege_recycleview)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ((RecyclerView) findViewById(R.id.fragment_meeting_status_add_imege_recycleview)).setAdapter(travelImageAdapter);
    }

    /**
     * Offers gallery or camera. Each path needs its permissions, and if they are missing a
     * permission prompt is shown instead of opening the picker.
     */
    private void selectUploadImage() {
        final AlertDialog.Builder alertUplode = new AlertDialog.Builder(this);
        alertUplode.setTitle("Upload Pictures Option");
        alertUplode.setMessage("How do you want to set your picture?");
        alertUplode.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PermissionUtils.checkStoragePermission(MeetingStatus.this)) {
                    openGalary();
                } else {
                    PermissionUtils.openPermissionDialog(MeetingStatus.this, "Please grant Storage Permission");
                }
            }
        });

        alertUplode.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PermissionUtils.checkCameraPermissionAndStoragePermission(MeetingStatus.this)) {
                    openCamera();
                } else {
                    PermissionUtils.openPermissionDialog(MeetingStatus.this, "Please grant Camera and Storage Permission");
                }
            }
        });
        final AlertDialog dialog = alertUplode.create();
        dialog.show();
    }

    /**
     * Shows each list entry as a thumbnail. The placeholder shows an add icon and no delete
     * button. Real images show their bitmap and a delete button that removes them.
     */
    public class TravelImageAdapter extends RecyclerView.Adapter<TravelImageAdapter.TravelImageHolder> {

        @NonNull
        @Override
        public TravelImageAdapter.TravelImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MeetingStatus.this).inflate(R.layout.fragment_travel_image_row, parent, false);
            return new TravelImageAdapter.TravelImageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TravelImageAdapter.TravelImageHolder holder, int position) {
            // getAdapterPosition is read at bind and click time rather than captured, so clicks
            // act on the item's current index after removals shift the list.
            if (travelImageModels.get(holder.getAdapterPosition()).isAddImageButton()) {
                holder.deleteView.setVisibility(View.GONE);
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(MeetingStatus.this, R.drawable.ic_add_image));
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap(travelImageModels.get(holder.getAdapterPosition()).getBitmap());
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (travelImageModels.get(holder.getAdapterPosition()).isAddImageButton()) {
                        // The list holds the placeholder plus images, so a size under 4 allows at
                        // most three attached images.
                        if (travelImageModels.size() < 4) {
                            selectUploadImage();
                        } else {
                            Toast.makeText(MeetingStatus.this, "Maximum image upload limit is 3.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });

            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only real images show this button, so the placeholder itself is never
                    // removed here.
                    travelImageModels.remove(holder.getAdapterPosition());
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return travelImageModels.size();
        }

        public class TravelImageHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView imageView = null;
            public AppCompatImageView deleteView = null;

            public TravelImageHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.fragment_travel_image_row_imageview_id);
                deleteView = itemView.findViewById(R.id.fragment_travel_image_row_delete_imageview);
            }
        }
    }

    /**
     * Raw AsyncTask: the client coordinates and distance are computed in doInBackground, and the
     * result is handled on the main thread in onPostExecute. It runs only after
     * locationOfUserCurrentLoc has been set from a fresh fix.
     */
    public class CalculateTheDistance extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        public Float computeDistance() {
            // Client point built from the MEETING_MODEL extra's latitude and longitude strings.
            Location locatedUrLog = new Location("locationClient");
            // Missing client coordinates (null or "") fall back to 0.0.
            locatedUrLog.setLatitude(!TextUtils.isEmpty(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLatitude()) ? Double.parseDouble(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLatitude()) : 0.000);
            locatedUrLog.setLongitude(!TextUtils.isEmpty(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLongitude()) ? Double.parseDouble(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLongitude()) : 0.000);

            // Straight-line distance in metres from the client point to the device fix.
            return locatedUrLog.distanceTo(locationOfUserCurrentLoc);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return computeDistance();
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            dismissProgressDialog();
            Float distanceInMetres = (Float) o;
            // Submitting is only allowed within 500 metres of the client location
            if (distanceInMetres < 500) {
                try {
                    // Passes the to-field text before the from-field text; a follow-up field that
                    // was never inflated gives an empty string.
                    meetingStatusFragPresentor.validateMeetingStatus(
                            MeetingStatus.this,
                            ((LabelledSpinner) findViewById(R.id.fragment_meeting_status_status_spinner_id)).getSpinner().getSelectedItemPosition(),
                            (findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id) == null) ? "" : ((AppCompatEditText) findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id)).getText().toString(),
                            (findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id) == null) ? "" : ((AppCompatEditText) findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id)).getText().toString()
                    );
                } catch (Exception e) {
                    // Exceptions from validation are shown as an alert with their message instead
                    // of crashing the screen.
                    CommonFunc.commonDialog(MeetingStatus.this, getString(R.string.alert), "" + e.getLocalizedMessage(), false);
                }
            } else {
                // Converts metres to kilometres rounded half-up to one decimal: 1250 metres gives
                // 1.25 and is shown as "1.3".
                float kmsf = distanceInMetres / 1000;
                BigDecimal bigDecimal = new BigDecimal(kmsf).setScale(1, BigDecimal.ROUND_HALF_UP);
                CommonFunc.commonDialog(MeetingStatus.this, getString(R.string.alert), "Can not submit because you are " + bigDecimal.toString() + " kms far from this client location.", false);
            }

        }

    }

    private void setTheMeetingStatusSpinner() {
        // Positions follow this array: 0 "Select", 1 "Completed", 2 "Follow up", 3 "Cancelled".
        // onItemChosen depends on "Follow up" staying at index 2.
        String[] meetingStatus = new String[]{"Select", "Completed", "Follow up", "Cancelled"};
        ((LabelledSpinner) findViewById(R.id.fragment_meeting_status_status_spinner_id)).setItemsArray(meetingStatus);
        ((LabelledSpinner) findViewById(R.id.fragment_meeting_status_status_spinner_id)).setDefaultErrorEnabled(false);
        ((LabelledSpinner) findViewById(R.id.fragment_meeting_status_status_spinner_id)).setOnItemChosenListener(this);
    }

}
