/*
 * Drives one meeting's route through two presenters. DirectionPresentorImp is created first and
 * asked for the button label, which comes back through setTheButtonText. Each click needs location
 * permission, a network connection and a location fix before the presenter gets the coordinates;
 * its answer comes back through the start or end callbacks. Only after a route ends is
 * DistanceTravelledPresentorImp created to fetch the distance and time. Once isRouteFinished is
 * set, the button only opens MeetingStatus. onStop stops both presenters, the location updates and
 * any dialog.
 */
package com.jalrera.travelizeultrastd.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.basicactivities.SupportActivity;
import com.jalrera.travelizeultrastd.model.MeetingModel;
import com.jalrera.travelizeultrastd.mvp.presentor.DirectionPresentor;
import com.jalrera.travelizeultrastd.mvp.presentor.DistanceTravelledPresentor;
import com.jalrera.travelizeultrastd.mvp.presentorimp.DirectionPresentorImp;
import com.jalrera.travelizeultrastd.mvp.presentorimp.DistanceTravelledPresentorImp;
import com.jalrera.travelizeultrastd.mvp.views.DirectionView;
import com.jalrera.travelizeultrastd.mvp.views.DistanceTravelledView;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.CurrentLocationUtils;
import com.jalrera.travelizeultrastd.utils.LocationResultListener;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;
import com.jalrera.travelizeultrastd.utils.PermissionUtils;

/**
 * Starts and ends the route to the meeting passed as "MEETING_MODEL" ("MOT" is the mode of travel,
 * "NA" for a route already running). After the end it shows the distance and time the server
 * computed, and the button then opens MeetingStatus.
 */
public class Directions extends SupportActivity implements View.OnClickListener, DirectionView, DistanceTravelledView {

    /**
     * The progress dialog now showing, or null; dismissProgressDialog nulls it, so the repeated
     * dismisses from the location callback and onStop do nothing extra.
     */
    public Dialog dialog = null;
    public MeetingModel meetingModel = null;
    public DirectionPresentor directionPresentor = null;
    /**
     * Stays null until performEndRoute, which is why onStop checks it before stopping it.
     */
    public DistanceTravelledPresentor distanceTravelledPresentor = null;
    /**
     * Supplies one location fix per route click; onStop stops its updates.
     */
    public CurrentLocationUtils currentLocationUtils = null;
    // set once the distance and time are shown; the button then opens MeetingStatus
    public boolean isRouteFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout relativeLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_directions, relativeLayout);
        // The extras must hold MEETING_MODEL: meetingModel is read later with no null check, for
        // the texts, the route call and the broadcast.
        meetingModel = (MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL");
        getSupportActionBar().setTitle("Directions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.activity_directions_client_name_id)).setText("" + meetingModel.getFullName());
        ((TextView) findViewById(R.id.activity_directions_client_address_id)).setText("" + meetingModel.getLocation());
        // This is the only view given this listener, so onClick does not switch on the view id.
        findViewById(R.id.activity_directions_route_button_id).setOnClickListener(this);
        currentLocationUtils = new CurrentLocationUtils();
        // must come first: it also hands the interactor the context its geocoder uses
        directionPresentor = new DirectionPresentorImp(this);
        directionPresentor.getTheButtontext(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (directionPresentor != null) {
            directionPresentor.onStopMvpPresentor();
        }
        if (distanceTravelledPresentor != null) {
            distanceTravelledPresentor.onStopMvpPresentor();
        }
        // No null check is needed, since onCreate always sets currentLocationUtils before onStop
        // can run.
        currentLocationUtils.stopLocationUpdates();
        dismissProgressDialog();
    }

    @Override
    public void onClick(View view) {
        // After the distance is shown, a click only navigates; no more route calls reach the
        // presenter.
        if (isRouteFinished) {
            Intent intent = new Intent(this, MeetingStatus.class);
            intent.putExtra("MEETING_MODEL", meetingModel);
            startActivity(intent);
        } else if (PermissionUtils.checkLoactionPermission(this) == false) {
            PermissionUtils.openPermissionDialog(this, "Please grant location permission to continue");
        } else if (NetworkUtils.checkInternetAndOpenDialog(this)) {
            // the presenter shows its own dialog without checking the network, so it is checked here
            showProgressDialog();
            currentLocationUtils.getCurrentLatLng(this, false, new LocationResultListener() {
                @Override
                public void locationResult(LatLng latLng, boolean isFake) {
                    // Closed before the presenter call, because a second showProgressDialog
                    // overwrites the field and would leave this dialog with nothing to dismiss it.
                    dismissProgressDialog();
                    // binds by position to (meetingId, MOT, clientName, isMockLocEnabled)
                    directionPresentor.OnMapButtonClickHappened(Directions.this, latLng, meetingModel.getMeetingID(), getIntent().getStringExtra("MOT"), meetingModel.getFullName(), isFake);
                }
            });
        }
    }

    @Override
    public void showProgressDialog() {
        // Not cancelable, so the user waits for the callback that dismisses it.
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        // The transparent window leaves only the loading layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.loaging_layout);
        dialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void setTheButtonText(String text) {
        ((TextView) findViewById(R.id.activity_directions_route_button_id)).setText(text);
    }

    @Override
    public void performStartRoute(String msg) {
        // After the toast and the new label, the client's coordinates are broadcast. An empty
        // latitude or longitude is sent as 0.0, so "" gives 0.0 and "12.97" gives 12.97; a
        // non-numeric string throws NumberFormatException from Double.parseDouble.
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
        // The label is set here directly, without asking the presenter again.
        setTheButtonText("End Route");
        // TrackingService fences the client's place
        sendBroadcast(new Intent("GEO_FENCE_BROADCAST_ACTION")
                .putExtra("IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE", true)
                .putExtra("LAT", TextUtils.isEmpty(meetingModel.getLatitude()) ? 0.0 : Double.parseDouble(meetingModel.getLatitude()))
                .putExtra("LNG", TextUtils.isEmpty(meetingModel.getLongitude()) ? 0.0 : Double.parseDouble(meetingModel.getLongitude())));
    }

    // every fail callback gets the message first and the title second
    @Override
    public void performStartRouteFail(String message, String title, boolean terminateApp) {
        // CommonFunc.commonDialog takes the title before the message, so the two are swapped from
        // the callback's order; terminateApp is passed on unchanged.
        CommonFunc.commonDialog(this, title, message, terminateApp);
    }

    @Override
    public void performEndRoute(String msg) {
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
        // The presenter is created here, only after the end succeeds, so a route that never ended
        // leaves it null for onStop's check.
        distanceTravelledPresentor = new DistanceTravelledPresentorImp(this);
        distanceTravelledPresentor.getTheDistanceTravelledAndTimetaken(this);
    }

    @Override
    public void performEndRouteFail(String message, String title, boolean terminateApp) {
        CommonFunc.commonDialog(this, title, message, terminateApp);
    }

    @Override
    public void afterDistanceTravelledDownlodeSuccess(String distanceTravelled, String timeTaken) {
        ((TextView) findViewById(R.id.activity_directions_time_and_distance_id)).setText("Time taken: " + timeTaken + "    Distance: " + distanceTravelled);
        // Set after the text is written, so if the download fails the flag stays false and the
        // button keeps going through permission, network and the presenter.
        isRouteFinished = true;
    }

    @Override
    public void afterDistanceTravelledDownlodeFail(String message, String title, boolean terminateApp) {
        CommonFunc.commonDialog(this, title, message, terminateApp);
    }
}
