/*
 * Hosts the main screen: a toolbar, a bottom navigation bar and a non-swiping pager of four
 * fragment pages, built in onCreate once the layout and action bar are set. The navigation
 * listener switches pages by index. onActivityResult and an auto check-out broadcast reach the
 * same pages by casting adapter items at fixed indexes. The toolbar menu opens the leave, profile
 * and support screens, uploads offline location rows and logs out; both network calls share one
 * progress dialog field and are cancelled in onStop. At start it also checks location settings,
 * location permission and connectivity, and warns about a lost session.
 */
package com.jalrera.travelizeultrastd.basicactivities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.SplashScreen;
import com.jalrera.travelizeultrastd.activities.LeaveInfo;
import com.jalrera.travelizeultrastd.activities.MyProfile;
import com.jalrera.travelizeultrastd.adapters.ViewpagerAdapter;
import com.jalrera.travelizeultrastd.customwidgits.NoSwipePager;
import com.jalrera.travelizeultrastd.database.OfflineDatabase;
import com.jalrera.travelizeultrastd.fragments.BusinessFragment;
import com.jalrera.travelizeultrastd.fragments.DirectVisit;
import com.jalrera.travelizeultrastd.fragments.HomeFragment;
import com.jalrera.travelizeultrastd.fragments.MeetingsFragment;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.ConstantUtils;
import com.jalrera.travelizeultrastd.utils.NetworkUtils;
import com.jalrera.travelizeultrastd.utils.PermissionUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;
import com.varshavikshith.utilsfunctions.SupportEmailForm;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//its base activity class. all main activties are nested into this activity
public class NavigationActivity extends AppCompatActivity {

    /**
     * Its item ids pick the pager page. Selection is shown by swapping icons by hand, because
     * findviewbyid clears the tint list.
     */
    public BottomNavigationView navigation = null;
    public NoSwipePager viewPager = null;
    /**
     * Holds the four page fragments; the index order set in setupViewPager is relied on by the
     * casts in the receiver and in onActivityResult.
     */
    public ViewpagerAdapter adapter = null;
    public Toolbar toolbar = null;
    /**
     * One progress dialog shared by logout and offline sync; showProgressDialog replaces it and
     * dismissProgressDialog sets it back to null.
     */
    public Dialog dialog = null;
    /**
     * Kept so onStop can cancel a logout still in flight.
     */
    public Call<ResponseBody> callpostToPerformLogout = null;
    /**
     * Kept so onStop can cancel an offline upload still in flight.
     */
    public Call<ResponseBody> callToSyncDataToTheServer = null;
    //set refresh button
    public MenuItem menuRefresh = null;
    /**
     * Tracks whether the receiver is registered, so onResume and onStop never register or
     * unregister it twice.
     */
    public boolean isBroadcastRegistred = false;
    /**
     * Checks whether the gps is enabled and prompts the user if it is not
     */
    private void checkGPSisOn() {
        //checking the gps.. if gps is enabled or not
        LocationRequest locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(NavigationActivity.this)
                        .checkLocationSettings(builder.build());

        // Runs once the settings check finishes; getResult returns when the location settings are
        // satisfied and otherwise throws ApiException carrying a status code.
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    //Gps is enabled
                    LocationSettingsResponse response =
                            task.getResult(ApiException.class);
                    // Permission is tested first, so a missing permission shows only the
                    // permission dialog; the internet dialog appears only when permission is
                    // granted but connectivity is off.
                    if (!PermissionUtils.checkLoactionPermission(NavigationActivity.this)
                            || !NetworkUtils.isConnected(NavigationActivity.this)) {
                        //if internet or location permission is turned off those dialog will be shown on the screen
                        if (!PermissionUtils.checkLoactionPermission(NavigationActivity.this)) {
                            PermissionUtils.openPermissionDialog(NavigationActivity.this, "Please grant location permission.");
                        } else {
                            NetworkUtils.checkInternetAndOpenDialog(NavigationActivity.this);
                        }
                    }
                } catch (ApiException exception) {
                    // Status codes other than the two handled below fall through without any
                    // dialog.
                    switch (exception.getStatusCode()) {
                        //Gps is not enabled
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // The system dialog's answer comes back in onActivityResult under this
                            // request code, where a cancel starts this whole check again.
                            try {
                                //Alert dialog to turned on gps
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(NavigationActivity.this,
                                        ConstantUtils.REQUEST_CHECK_SETTINGS_NAVIGATION_ACTIVITY);
                            } catch (IntentSender.SendIntentException e1) {
                                CommonFunc.commonDialog(NavigationActivity.this,
                                        "GPS not working.. please refresh your device..",
                                        getString(R.string.justErrorCode) + " 97", false);
                            } catch (ClassCastException e2) {
                                // Reached when the exception cannot be cast to a resolvable one;
                                // it shows the same message as a failed send.
                                CommonFunc.commonDialog(NavigationActivity.this,
                                        "GPS not working.. please refresh your device..",
                                        getString(R.string.justErrorCode) + " 97", false);
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            //gps settings cannot be changed on this device
                            CommonFunc.commonDialog(NavigationActivity.this,
                                    "GPS not working.. please refresh your device..",
                                    getString(R.string.justErrorCode) + " 94", false);
                            break;
                    }
                }
            }
        });
    }

    /**
     * check bg auto session lost
     */
    private void checkSessionLost() {
        //chekcing the lcoation permission and user if user is checked in or not.. if user check-in and permission is revoked
        //then they session will be out
        if (PreferenceUtils.getIsUserCheckedIn(NavigationActivity.this) && !PermissionUtils.checkLoactionPermission(this)) {
            // The dialog only informs the user; nothing is cleared here, so the checked-in flag
            // stays set until the user checks out.
            CommonFunc.commonDialog(NavigationActivity.this,
                    getString(R.string.alert), "Session lost please check-out and check-in again", false);
        }
    }

    /**
     * Find view by ids in the activity
     */
    private void findviewbyid() {
        // The pager lookup is null-checked but the navigation lookup is not, so the layout must
        // contain the navigation view.
        viewPager = findViewById(R.id.content_base_viewpager_id);
        navigation = findViewById(R.id.navigation);
        // Clearing the tint list makes the drawables show in their own colours, which is why each
        // selection swaps icons instead of relying on tint.
        navigation.setItemIconTintList(null);
        if (viewPager != null) {
            // The limit of 3 keeps all four pages alive, so switching tabs does not rebuild their
            // fragments.
            viewPager.setOffscreenPageLimit(3);
            // Swiping is off, so pages change only through the bottom bar and the selected icon
            // stays in step with the visible page.
            viewPager.setPagingEnabled(false);
        }
        // Starting icons match page 0. The listener is not yet attached when setupViewPager
        // selects home, so it does not set them.
        navigation.getMenu().findItem(R.id.navigation_home).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_nav_home_sel));
        navigation.getMenu().findItem(R.id.navigation_meeting).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_nav_meeting));
        navigation.getMenu().findItem(R.id.navigation_directvisit).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_business));
    }

    /**
     * Page indexes 0 to 3 here must match the order of addFrag in setupViewPager. Only the
     * chosen item gets its selected icon; the other three get their plain icons.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener
            navigationItemListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            //checking the click events of the menu items and navigate to different pages depender on the click
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // Fragments that attachFragment placed over the content area are all removed before
            // the page switch, so a tab change always lands on a bare pager page.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    getSupportActionBar().setTitle("Home");
                    viewPager.setCurrentItem(0, true);
                    navigation.getMenu().findItem(R.id.navigation_home).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_home_sel));
                    navigation.getMenu().findItem(R.id.navigation_meeting).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_meeting));
                    navigation.getMenu().findItem(R.id.navigation_directvisit).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business));
                    navigation.getMenu().findItem(R.id.navigation_business).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business));
                    return true;
                case R.id.navigation_meeting:
                    getSupportActionBar().setTitle("Meetings");
                    viewPager.setCurrentItem(1, true);
                    navigation.getMenu().findItem(R.id.navigation_home).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_home));
                    navigation.getMenu().findItem(R.id.navigation_meeting).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_meetings_sel));
                    navigation.getMenu().findItem(R.id.navigation_directvisit).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business));
                    navigation.getMenu().findItem(R.id.navigation_business).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business));
                    return true;
                case R.id.navigation_directvisit:
                    getSupportActionBar().setTitle("Direct visit");
                    viewPager.setCurrentItem(2, true);
                    navigation.getMenu().findItem(R.id.navigation_home).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_home));
                    navigation.getMenu().findItem(R.id.navigation_meeting).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_meeting));
                    navigation.getMenu().findItem(R.id.navigation_directvisit).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business_sel));
                    navigation.getMenu().findItem(R.id.navigation_business).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business));
                    return true;
                case R.id.navigation_business:
                    getSupportActionBar().setTitle("Business");
                    viewPager.setCurrentItem(3, true);
                    navigation.getMenu().findItem(R.id.navigation_home).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_home));
                    navigation.getMenu().findItem(R.id.navigation_meeting).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_meeting));
                    navigation.getMenu().findItem(R.id.navigation_directvisit).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business));
                    navigation.getMenu().findItem(R.id.navigation_business).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business_sel));
                    return true;
            }
            // Unknown item ids are still reported as handled, without any page change.
            return true;
        }
    };

    /**
     * Performing logout
     */
    private void performLogout() {
        // Shown before the request starts. Every response path that is not cancelled dismisses it;
        // on cancel, onStop has already done so.
        showProgressDialog();
        // enqueue returns at once and Retrofit delivers the callbacks on the main thread, so they
        // can show dialogs directly.
        callpostToPerformLogout = ApiUtils.getAPIService("https://accounts.tracker.example/standard/api/user/PostLogout/").postToPerformLogout(PreferenceUtils.getUserIdFromThePreference(NavigationActivity.this));
        callpostToPerformLogout.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgressDialog();
                // A non-2xx status skips body parsing and shows a generic error.
                if (response.isSuccessful()) {
                    try {
                        // The body is read as text and parsed as one JSON object; a malformed body
                        // or a read failure lands in the catch below.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // Only the integer 1 counts as success; any other value, for example 0,
                        // shows the server's Msg text, and a missing Success key throws
                        // JSONException.
                        if (jsonObject.getInt("Success") == 1) {
                            //session in the server is expired now perform logout by deleting the session in the preference too
                            PreferenceUtils.clearUserPreference(NavigationActivity.this);
                            startActivity(new Intent(NavigationActivity.this, SplashScreen.class));
                            //logout from the firebase auth
                            FirebaseAuth.getInstance().signOut();
                            finish();
                        } else {
                            //logout failed on the server, show its message
                            CommonFunc.commonDialog(NavigationActivity.this,
                                    getString(R.string.alert), jsonObject.getString("Msg"), false);
                        }
                    } catch (JSONException | IOException e) {
                        CommonFunc.commonDialog(NavigationActivity.this, getString(R.string.internalError),
                                getString(R.string.justErrorCode) + " 79", false);
                    }
                } else {
                    CommonFunc.commonDialog(NavigationActivity.this, getString(R.string.internalError),
                            getString(R.string.justErrorCode) + " 78", false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancel comes from onStop, which has already dismissed the dialog, so nothing
                // is shown for it.
                if (call.isCanceled())
                    return;
                dismissProgressDialog();
                CommonFunc.commonDialog(NavigationActivity.this, getString(R.string.noInternetAlert),
                        getString(R.string.noInternetMessage) + " 77", true);
            }
        });
    }

    /**
     * Post all the offline data to the server
     */
    private void postOfflineDataToTheServer() {
        // Prints the serialized location rows to standard output before the upload.
        System.out.println("hhhhhhhhhhhhhhh---------onPerformSync---3-----"
                + new Gson().toJson(new OfflineDatabase(NavigationActivity.this).getUserLocFromDb()));
        showProgressDialog();
        // The location rows are read again and serialized by Gson into one JSON string, which is
        // sent together with the user id from preferences.
        callToSyncDataToTheServer = ApiUtils.getAPIService("https://accounts.tracker.example/standard/api/user/PostSaveOfflineCords/").postOfflineCoordinatesToTheServer(new Gson().toJson(new OfflineDatabase(NavigationActivity.this).getUserLocFromDb()), PreferenceUtils.getUserIdFromThePreference(NavigationActivity.this));
        callToSyncDataToTheServer.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgressDialog();
                // Success is judged by HTTP status alone; the body is not read.
                if (response.isSuccessful()) {
                    CommonFunc.commonDialog(NavigationActivity.this, getString(R.string.alert), "Offline data synced successfully", false);
                    //track data is posted to the server.. deleting all the data from the database
                    new OfflineDatabase(NavigationActivity.this).deleteAllLocFromDb();
                    // The client table is cleared as well, although the payload is built from
                    // locations only; it holds the server's own client list, which the picker
                    // loads again.
                    new OfflineDatabase(NavigationActivity.this).deleteAllClientsFromDb();
                    //User track data is posted to the server, update the refresh button visibility
                    setRefreshVisibleOrNot();
                } else {
                    CommonFunc.commonDialog(NavigationActivity.this, getString(R.string.alert), getString(R.string.justErrorCode) + " 81", false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // As with logout, a cancel comes from onStop, which has already dismissed the
                // dialog.
                if (call.isCanceled())
                    return;
                dismissProgressDialog();
                CommonFunc.commonDialog(NavigationActivity.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 80", false);
            }
        });
    }

    /**
     * Gets AUTO_CHECK_OUT_KEY broadcasts while registered, from onResume to onStop, and asks page
     * 0 to check the user out.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                /**
                 * Perform auto check-out for the user
                * */
                ((HomeFragment) adapter.getItem(0)).performCheckOut();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void registerTheBroadcast() {
        if (isBroadcastRegistred == false) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
            ContextCompat.registerReceiver(NavigationActivity.this, broadcastReceiver,
                    new IntentFilter("AUTO_CHECK_OUT_KEY"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // The flag is set even when it was already true, so repeated onResume calls register the
        // receiver only once.
        isBroadcastRegistred = true;
    }

    private void unregisterTheBroadCast() {
        if (isBroadcastRegistred == true) {
            try {
                // If unregistering throws, the flag stays true, and the next onResume will not
                // register again.
                unregisterReceiver(broadcastReceiver);
                isBroadcastRegistred = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //refresh button visibility
    private void setRefreshVisibleOrNot() {
        // menuRefresh stays null until onCreateOptionsMenu runs; if onResume comes first, its call
        // does nothing here and onCreateOptionsMenu repeats it.
        if (menuRefresh != null) {
            // Visibility follows the location table only: 0 rows hide the item, and 1 or more rows
            // show it.
            if (new OfflineDatabase(NavigationActivity.this).getUserLocFromDb().isEmpty()) {
                //there is no data in the databse for checked-in user.. hence remove the refresh button
                menuRefresh.setVisible(false);
            } else {
                //there is offline data in the databse.. hence show the refresh button
                menuRefresh.setVisible(true);
                menuRefresh.setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_refresh));
            }
        }
    }

    //replaces the content with the given fragment, optionally adding it to the back stack
    public void attachFragment(Fragment fragmentToAttach, boolean addToBackStack, String tag, Bundle bundle) {
        // A null bundle leaves any arguments the fragment already has.
        if (bundle != null) {
            fragmentToAttach.setArguments(bundle);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever sits in the content_base_id container, which is separate from the
        // pager; the tag is used both as the fragment tag and as the back-stack name.
        transaction.replace(R.id.content_base_id, fragmentToAttach, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit schedules the transaction, so the fragment is not yet attached when this method
        // returns.
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // On the home tab, back asks before closing. On any other tab it selects home, which runs
        // the navigation listener and pops every attached fragment at once instead of one at a
        // time.
        if (navigation.getSelectedItemId() == R.id.navigation_home) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this)
                    .setTitle("Alert!!")
                    .setMessage("Do you want to close " + getString(R.string.app_name) + " ?")
                    .setCancelable(true)
                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only this activity is finished, after the user confirms.
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            navigation.setSelectedItemId(R.id.navigation_home);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the action bar before getSupportActionBar is used, here and in
        // the navigation listener; otherwise that call returns null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // Views must be found before setupViewPager, which sets the pager adapter and selects the
        // home item.
        findviewbyid();
        setupViewPager();
        // Attached last, so only user taps and later setSelectedItemId calls, such as the one in
        // onBackPressed, reach it.
        navigation.setOnNavigationItemSelectedListener(navigationItemListener);
        // Both checks only show dialogs; neither one blocks the rest of startup.
        checkSessionLost();
        checkGPSisOn();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu, menu);
        menu.findItem(R.id.base_menu_settings).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_more_vert_white));
        menu.findItem(R.id.base_menu_myprofile).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_profile_icon_logo_clr));
        menu.findItem(R.id.base_menu_leave).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_leave));
        menu.findItem(R.id.base_menu_support).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_support));
        menu.findItem(R.id.base_menu_logout).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_logout));
        // Kept so the refresh item can be shown or hidden later, for example after a sync empties
        // the table.
        menuRefresh = menu.findItem(R.id.base_menu_refresh);
        setRefreshVisibleOrNot();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.base_menu_leave:
                intent = new Intent(NavigationActivity.this, LeaveInfo.class);
                startActivity(intent);
                break;
            case R.id.base_menu_refresh:
                //checking the internet connection for posting any offline data to the server
                if (NetworkUtils.checkInternetAndOpenDialog(NavigationActivity.this)) {
                    if (new OfflineDatabase(NavigationActivity.this).getUserLocFromDb().isEmpty()) {
                        CommonFunc.commonDialog(NavigationActivity.this, getString(R.string.alert), "No offline track data to sync", false);
                    } else {
                        postOfflineDataToTheServer();
                    }
                }
                break;
            case R.id.base_menu_myprofile:
                intent = new Intent(NavigationActivity.this, MyProfile.class);
                startActivity(intent);
                break;
            case R.id.base_menu_logout:
                // A checked-in user must check out first; the break skips the logout request
                // entirely.
                if (PreferenceUtils.getIsUserCheckedIn(NavigationActivity.this) == true) {
                    CommonFunc.commonDialog(NavigationActivity.this, getString(R.string.alert), "Please check-out and then perform logout", false);
                    break;
                }
                //checking the internet connection and then performing the logout operation
                if (NetworkUtils.checkInternetAndOpenDialog(NavigationActivity.this)) {
                    performLogout();
                }
                break;
            case R.id.base_menu_support:
                intent = new Intent(NavigationActivity.this, SupportEmailForm.class);
                // The subject is a fixed prefix plus a six-digit value from CommonFunc. The
                // message carries the app version name and code, the user id and the user name for
                // the support form.
                intent.putExtra("SUBJECT", "TRV_STD_" + CommonFunc.generateSixDigit(NavigationActivity.this) + " ");
                intent.putExtra("MESSAGE", "Travelize Standard App version Name:-" + CommonFunc.getTheCUrrentAppVersionOfTheDevice(NavigationActivity.this) + " App Version Code:-" + CommonFunc.getCurrentAppVersionCode(NavigationActivity.this) + " User Id:-" + PreferenceUtils.getUserIdFromThePreference(NavigationActivity.this) + " User Name:-" + PreferenceUtils.getUserNameFromThePreference(NavigationActivity.this));
                startActivity(intent);
                break;
        }
        // Every case breaks instead of returning true, so the superclass is also consulted for
        // items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Evaluated again on each resume, so the item reflects the location table as it is now.
        setRefreshVisibleOrNot();
        // Paired with the unregister in onStop, so auto check-out broadcasts are handled only
        // between resume and stop.
        registerTheBroadcast();
    }

    @Override
    public void onStop() {
        super.onStop();
        //canceling all floating calls and removing the callbacks
        if (callpostToPerformLogout != null) {
            callpostToPerformLogout.cancel();
        }
        if (callToSyncDataToTheServer != null) {
            callToSyncDataToTheServer.cancel();
        }
        unregisterTheBroadCast();
        // Dismissed here because the cancelled callbacks skip their own dismiss.
        dismissProgressDialog();
    }

    /**
     * The order of addFrag fixes the page indexes: 0 Home, 1 Meeting, 2 Direct visit, 3 Business.
     * The navigation listener, the broadcast receiver and onActivityResult cast by these indexes.
     */
    public void setupViewPager() {
        // Uses the activity's fragment manager, the same one that attachFragment and the
        // navigation listener use.
        adapter = new ViewpagerAdapter(getSupportFragmentManager());
        HomeFragment homeFragment = new HomeFragment();
        adapter.addFrag(homeFragment, "Home");
        MeetingsFragment meetingsFragment = new MeetingsFragment();
        adapter.addFrag(meetingsFragment, "Meeting");
        DirectVisit directVisitFragment = new DirectVisit();
        adapter.addFrag(directVisitFragment, "Direct visit");
        adapter.addFrag(new BusinessFragment(), "Business");
        viewPager.setAdapter(adapter);
        // The listener is not attached yet, so this only marks the item as selected; the pager
        // shows page 0 by default.
        navigation.setSelectedItemId(R.id.navigation_home);
    }

    public void showProgressDialog() {
        dialog = new Dialog(NavigationActivity.this);
        // Not cancelable, so only dismissProgressDialog closes it; the transparent window
        // background leaves just the loading layout visible.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.loaging_layout);
        dialog.show();
    }

    public void dismissProgressDialog() {
        // Setting the field to null makes a second call, for example from onStop after a callback
        // already dismissed the dialog, do nothing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is tested on its own and routed to the page that asked, by fixed
        // adapter index: 0 Home, 2 Direct visit, 3 Business. This activity's own code is handled
        // in place below.
        if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_HOME_FRAGMENT) {
            ((HomeFragment) adapter.getItem(0)).OnGpsRequestResponseForHomeFragment(resultCode);
        }

        // Answer to the settings dialog launched in checkGPSisOn.
        if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_NAVIGATION_ACTIVITY) {
            switch (resultCode) {
                //Gps is turned on
                case Activity.RESULT_OK:
                    break;
                case Activity.RESULT_CANCELED:
                    //user declined turning on the gps, checking again the gps status
                    checkGPSisOn();
                    Toast.makeText(NavigationActivity.this, "Please grant Gps access by clicking OK in the shown dialog", Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(NavigationActivity.this, "Device gps is not responding.. Please refresh your device.. Error code 93", Toast.LENGTH_LONG).show();
                    break;
            }
        }

        // Relies on page 2 being the DirectVisit fragment; a different page order would throw
        // ClassCastException here, and the same holds for page 3 below.
        if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECT_VISIT_FRAGMENT) {
            ((DirectVisit) adapter.getItem(2)).OnGpsStatusChangeForDirectVisit(resultCode);
        }
        if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_BUSINESS_FRAGMENT) {
            ((BusinessFragment) adapter.getItem(3)).OnGpsStatusChangeForBusiness(resultCode);
        }
    }
}
