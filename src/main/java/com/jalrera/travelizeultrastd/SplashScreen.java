/*
 * Launch gate that runs on every resume. It first handles a reset action and the location and
 * phone permissions. After a two-second delay it checks the network and the login state. A
 * logged-in user must then give a location fix that is not fake, and a server subscription check
 * decides the next step: the main screen, an update prompt, the end-of-subscription screen, an
 * error dialog, or a reset and relaunch. onCreate prepares the location helper, the sync account
 * and the installed version name that the check compares against. onStop cancels all pending work,
 * so each resume starts the flow again from the beginning.
 */
package com.jalrera.travelizeultrastd;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.jalrera.travelizeultrastd.basicactivities.NavigationActivity;
import com.jalrera.travelizeultrastd.model.SubscriptionModel;
import com.jalrera.travelizeultrastd.notifications.CommNotifications;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.services.TrackingService;
import com.jalrera.travelizeultrastd.uservalidating.EndOfSubscription;
import com.jalrera.travelizeultrastd.uservalidating.ReqForMobileNo;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.CurrentLocationUtils;
import com.jalrera.travelizeultrastd.utils.LocationResultListener;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;
import com.jalrera.travelizeultrastd.utils.PermissionUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen extends AppCompatActivity {

    /**
     * Kept so that onStop can cancel a request still in flight; it stays null until the first
     * subscription check starts.
     */
    public Call<List<SubscriptionModel>> callSubscription = null;
    /**
     * Created in onCreate and used by startTheApp for a single location fix; onStop null-checks it
     * before stopping updates.
     */
    public CurrentLocationUtils locationUtils;
    /**
     * Holds the single loading spinner; showProgressDialog assigns it and dismissProgressDialog
     * resets it to null.
     */
    public Dialog dialog = null;
    /**
     * Filled in onCreate from the package info; if the lookup fails it stays null, and the
     * subscription check then shows error 107.
     */
    public String versonName = null;
    public Handler handler = new Handler();

    /**
     * Adds an account with a fixed name and type through AccountManager. The boolean result of
     * addAccountExplicitly, which is false when the account can't be added (for example, because
     * it already exists), is ignored, so every launch returns an Account with the same name and
     * type.
     */
    public static Account CreateSyncAccount(Context context) {
        // Create the account type and default account
        Account newAccount = new Account("travelizeultrastd", "com.jalrera.travelizeultrastd");
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        accountManager.addAccountExplicitly(newAccount, null, null);

        return newAccount;
    }


    /**
     * Checks the user out automatically once 12 hours have passed since the stored check-in time.
     * It resets the check-in time, stops the tracking service if it is running, clears the started
     * route meeting, marks the user as checked out and posts a notification.
     */
    @SuppressLint("WrongConstant")
    private void checkAutoCheckOutAppSide() {
        // A stored timestamp of 0 means no check-in is recorded, so nothing happens.
        if (PreferenceUtils.getTodayCheckInTimeStamp(SplashScreen.this)!=0) {
            Long checkedIntime= PreferenceUtils.getTodayCheckInTimeStamp(SplashScreen.this);
            Long currentTime= CommonFunc.getCurrentSystemTimeStamp();
            // 12 hours after check in
            long checkVal= (60 * 60 * 12 * 1000L);
            // Example: a check-in at 1,000,000 ms gives 1,000,000 + 43,200,000 = 44,200,000 ms as
            // the cutoff.
            long gapt=(checkedIntime+checkVal);
            // The comparison is >=, so a current time exactly equal to the cutoff already triggers
            // the checkout.
            if (currentTime>=gapt){
                // clear all the check in time and service if any..
                PreferenceUtils.addCheckInTimeToSharedPreference(SplashScreen.this,0L);
                // stop the service
                if (CommonFunc.isServiceRunning(SplashScreen.this)) {
                    Intent stopIntent = new Intent(SplashScreen.this, TrackingService.class);
                    stopIntent.setFlags(1);
                    stopService(stopIntent);
                }
                // clear starting id for the route travel
                PreferenceUtils.clearTheStartedRouteMeetingIdFromTheSharedPreference(SplashScreen.this);
                PreferenceUtils.setUserHasCheckedOut(SplashScreen.this);
                String title=getString(R.string.app_name);
                String message="Hi, You have checked out for the day automatically";
                CommNotifications.notifyy(SplashScreen.this,title,404,message,title);
            }
        }
    }

    /**
     * Called from every onResume. A reset action restarts from a clean state; any other action, or
     * none, goes to the permission check, which either starts the delayed flow or asks for the
     * permissions.
     */
    private void checkTheUserActivity() {
        if (getIntent().getAction()!=null)
        {
            // Stops tracking, wipes the stored preferences, closes this task's activities and
            // launches a fresh splash instance.
            if (getIntent().getAction().equals("CLEAR_ALL_USER_PREFERENCES")){
                stopService(new Intent(SplashScreen.this,TrackingService.class));
                PreferenceUtils.clearUserPreference(SplashScreen.this);
                finishAffinity();
                startActivity(new Intent(SplashScreen.this,SplashScreen.class));
            }else if (PermissionUtils.checkLocAndPhonePermission(SplashScreen.this)){
                startTheApp();
            }else {
                reqForTheLocationAndPhonePermission(SplashScreen.this);
            }
        }else if (PermissionUtils.checkLocAndPhonePermission(SplashScreen.this)){
            startTheApp();
        }else {
            reqForTheLocationAndPhonePermission(SplashScreen.this);
        }
    }

    /**
     * Shows the spinner, posts the stored user id, and handles the reply in a fixed order. First
     * it checks for a session mismatch or a disabled account, then a missing version name, then a
     * version mismatch, then zero days left, and finally the SIM card. Only the first list element
     * is read.
     */
    private void checkUserHasSubscription() {
        showProgressDialog();
        callSubscription = ApiUtils.getAPIService("https://accounts.fieldapp.example/standard/api/user/PostExpiryCheck/").postToGetTheUserSubscription(PreferenceUtils.getUserIdFromThePreference(SplashScreen.this));
        callSubscription.enqueue(new Callback<List<SubscriptionModel>>() {
            @SuppressLint("WrongConstant")
            @Override
            public void onResponse(Call<List<SubscriptionModel>> call, Response<List<SubscriptionModel>> response) {
                // The spinner is dismissed before any branch runs, so each outcome starts without
                // it.
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body()!=null) {
                        if (!response.body().isEmpty()) {
                            // The stored session differing from the server's, or an enable status
                            // other than "1", is treated as a forced logout.
                            if (!response.body().get(0).getAppSession().equals(PreferenceUtils.getTheAppSessionPreference(SplashScreen.this))
                            ||!response.body().get(0).getEnableStatus().equals("1")) {
                                String str1;
                                // Picks one of three messages; for example, a matching session
                                // with status "0" falls through to "Account disabled".
                                if (!response.body().get(0).getAppSession().equals(PreferenceUtils.getTheAppSessionPreference(SplashScreen.this))
                                        &&!response.body().get(0).getEnableStatus().equals("1"))
                                    str1 = "Duplicate session identified and account disabled";
                                else if (!response.body().get(0).getAppSession().equals(PreferenceUtils.getTheAppSessionPreference(SplashScreen.this)))
                                    str1 = "Duplicate session identified";
                                else
                                    str1 = "Account disabled";
                                Toast.makeText(SplashScreen.this, str1, 0).show();
                                // Clears the preferences, launches a new splash, signs out of
                                // FirebaseAuth and finishes this instance.
                                PreferenceUtils.clearUserPreference(SplashScreen.this);
                                startActivity(new Intent(SplashScreen.this, SplashScreen.class));
                                FirebaseAuth.getInstance().signOut();
                                finish();
                            } else {
                                String str;
                                String title;
                                if (versonName==null){
                                    // pass error dialog
                                    title=getString(R.string.internalError);
                                    str=getString(R.string.justErrorCode)+" "+"107";
                                    CommonFunc.commonDialog(SplashScreen.this,title,str,false);
                                }else {
                                    // Exact string comparison: any difference from the server's
                                    // version, such as "3.5" against "3.6", opens the
                                    // non-cancelable update dialog, and the flow stops there.
                                    if (!versonName.equals(response.body().get(0).getAppVersion())) {
                                        updateNeededDialog();
                                    } else {
                                        // Exactly zero days left sends the user to the
                                        // end-of-subscription screen.
                                        if (response.body().get(0).getDaysLeft() == 0) {
                                            startActivity(new Intent(SplashScreen.this, EndOfSubscription.class));
                                            finish();
                                        }else {
                                            // The current SIM description is compared with the one
                                            // stored at verification; "NO_SIM_CARD" is the marker
                                            // for no SIM.
                                            String simInfo = CommonFunc.formTheSimInfoString(SplashScreen.this);
                                            if (!simInfo.equals("NO_SIM_CARD")){
                                                if (simInfo.equals(PreferenceUtils.getSimDataFromPreference(SplashScreen.this))) {
                                                    // Restarts location tracking when the user is marked
                                                    // as checked in but the service is not running.
                                                    if (PreferenceUtils.getIsUserCheckedIn(SplashScreen.this) && !CommonFunc.isServiceRunning(SplashScreen.this)) {
                                                        Intent startIntent = new Intent(SplashScreen.this, TrackingService.class);
                                                        startIntent.setFlags(1);
                                                        startService(startIntent);
                                                    }
                                                    // The auto-checkout runs after the service restart,
                                                    // and any exception it throws is only logged, so
                                                    // navigation to the main screen still happens.
                                                    try {
                                                        checkAutoCheckOutAppSide();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    startActivity(new Intent(SplashScreen.this, NavigationActivity.class));
                                                } else {
                                                    // A changed SIM wipes the preferences and relaunches
                                                    // the splash so that the user is verified again.
                                                    Toast.makeText(SplashScreen.this, "Sim change detected.. verify again..", Toast.LENGTH_LONG).show();
                                                    PreferenceUtils.clearUserPreference(SplashScreen.this);
                                                    startActivity(new Intent(SplashScreen.this, SplashScreen.class));
                                                }
                                                // Runs after both the SIM-match and the SIM-change
                                                // branches.
                                                finish();
                                            }else {
                                                // With no SIM only a dialog is shown, and the
                                                // activity stays open.
                                                str= "Without sim card you cant access travelize";
                                                title=getString(R.string.alert);
                                                CommonFunc.commonDialog(SplashScreen.this,title,str,false);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // passs error dialog
                            String title=getString(R.string.internalError);
                            // Codes 91, 90 and 89 tell apart an empty list, a null body and an
                            // unsuccessful HTTP status.
                            String str=getString(R.string.justErrorCode)+" "+"91";
                            CommonFunc.commonDialog(SplashScreen.this,title,str,false);
                        }
                    } else {
                        // passs error dialog
                        String title=getString(R.string.internalError);
                        String str=getString(R.string.justErrorCode)+" "+"90";
                        CommonFunc.commonDialog(SplashScreen.this,title,str,false);
                    }
                }else {
                    // passs error dialog
                    String title=getString(R.string.internalError);
                    String str=getString(R.string.justErrorCode)+" "+"89";
                    CommonFunc.commonDialog(SplashScreen.this,title,str,false);
                }
            }

            @Override
            public void onFailure(Call<List<SubscriptionModel>> call, Throwable t) {
                // Any transport-level failure ends here, with a no-internet dialog that carries
                // code 88.
                dismissProgressDialog();
                String str,title;
                // if the error is from internet unavailability
                title = getString(R.string.noInternetAlert);
                str=getString(R.string.noInternetMessage)+" "+"88";
                CommonFunc.commonDialog(SplashScreen.this,title, str,true);
            }
        });
    }

    /**
     * If the user is logged in, it first records that the location permission changed. When the
     * system reports that a rationale should be shown, an explanatory dialog is opened instead of
     * the system prompt. Otherwise both permissions are requested with request code 10. No result
     * callback is handled here; the check runs again on the next onResume.
     */
    private void reqForTheLocationAndPhonePermission(Activity activity) {
        // check to sataisfy a case- if location permission is munually disabled
        if (PreferenceUtils.checkUserisLogedin(SplashScreen.this))
            PreferenceUtils.storeLocPermissionChangedToSharedPreference(SplashScreen.this);
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
         || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE))
            PermissionUtils.openPermissionDialog(activity,"Please grant the Travelize app all permissions from the app settings to run seamlessly (Location and Make,manage phone calls are mandatory)");
        else
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 10);
    }

    private void startTheApp() {
        // Two-second splash delay; the Handler posts to the main thread this activity runs on, and
        // onStop removes the task while it is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When there is no connection, the helper shows its dialog and nothing else
                // happens until the next resume.
                if (NetworkUtils.checkInternetAndOpenDialog(SplashScreen.this)) {
                    // Users who are not logged in skip the location and subscription steps and go
                    // straight to mobile-number entry.
                    if (PreferenceUtils.checkUserisLogedin(SplashScreen.this)) {
                        showProgressDialog();
                        locationUtils.getCurrentLatLng(SplashScreen.this, false, new LocationResultListener() {
                            @Override
                            public void locationResult(LatLng latLng, boolean isFake) {
                                dismissProgressDialog();
                                // A fake location stops the flow with a dialog, and the
                                // subscription check never runs.
                                if (isFake) {
                                    CommonFunc.commonFakeGpsDialog(SplashScreen.this, getString(R.string.alert), getString(R.string.disable_fake_loc), false);
                                    locationUtils.stopLocationUpdates();
                                } else {
                                    // Location updates are stopped before the network request,
                                    // because one fix is enough.
                                    locationUtils.stopLocationUpdates();
                                    checkUserHasSubscription();
                                }
                            }
                        });
                    } else {
                        startActivity(new Intent(SplashScreen.this, ReqForMobileNo.class));
                        finish();
                    }
                }
            }
        }, 2000);
    }

    /**
     * Non-cancelable prompt to update. setCancelable(false) blocks the back key and outside
     * touches, so the cancel listener runs only on an explicit cancel. Update dismisses the dialog
     * and opens the store listing in a new task, while this activity stays unfinished behind it.
     */
    private void updateNeededDialog() {
        new AlertDialog.Builder(SplashScreen.this)
                .setTitle("Alert!!")
                .setMessage("New version of "+getString(R.string.app_name)+" available, Please update to continue")
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                }).setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.jalrera.travelizeultrastd"));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        }).create().show();
    }

    /**
     * Safe to call repeatedly: it dismisses the dialog only if it is showing, always clears the
     * field, and logs any exception, for example one thrown while the window is being torn down.
     */
    public void dismissProgressDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 2009 only produces a toast for the result, and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2009) {

            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "working", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "app download failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The three setup steps share one try block, so an exception in an earlier step skips the
        // later ones and is only logged.
        try {
            CommonFunc.CheckTimeStampIntervalFromRemoteConfig(SplashScreen.this);
            locationUtils = new CurrentLocationUtils();
            CreateSyncAccount(SplashScreen.this);
            // Turns on automatic sync for the app's account with the provider authority.
            ContentResolver.setSyncAutomatically(
                    CommonFunc.getAccountToSync(SplashScreen.this), "com.jalrera.travelizeultrastd.provider", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Kept separate from the block above, so a failed lookup leaves only the version name
            // null.
            PackageInfo pInfo = SplashScreen.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versonName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkTheUserActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the delayed start, pending request, spinner and location updates when the screen
        // leaves view; the next resume starts over.
        handler.removeCallbacksAndMessages(null);
        // Cancelling does nothing when the request has already finished.
        if (callSubscription != null)
            callSubscription.cancel();
        dismissProgressDialog();
        if (locationUtils!=null)
            locationUtils.stopLocationUpdates();
    }

    /**
     * Builds a new non-cancelable dialog each time, with a transparent background so that only the
     * loading layout is visible.
     */
    public void showProgressDialog() {
        try {
            dialog = new Dialog(SplashScreen.this);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.loaging_layout);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
