package com.jalrera.travelizeultrastd.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.services.TrackingService;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the screens and the tracking service: dialogs, remote config, device
 * and app info, dates and small view checks.
 */
public class CommonFunc {
    public static final String REMOTE_CONFIG_TIME_INTERVAL_KEY = "location_time_interval";
    public static final String REMOTE_CONFIG_LATEST_VERSION_KEY = "latest_app_version";
    //Only one mock location dialog is shown at a time
    public static AlertDialog fakeGpsDialog = null;
    //Kept so that closeUpdateDialogConfig can dismiss it
    public static AlertDialog updateDialog = null;

    //This method will show a dialog with the title, the message and an OK button; the activity finishes once it is closed when finishOnClose is true
    public static void commonDialog(Context context, String title, String message, final boolean finishOnClose) {
        if (context == null)
            return;
        // a dialog needs an activity window, any other context gets a toast
        if (!(context instanceof Activity)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        final Activity activity = (Activity) context;
        if (activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (finishOnClose)
                            activity.finish();
                    }
                })
                .create()
                .show();
    }

    //This method will ask the user to turn off mock locations; a second call while the dialog is showing does nothing
    public static void commonFakeGpsDialog(Context context, String title, String message, final boolean finishOnClose) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return;
        // a dialog left by a destroyed activity does not count
        if (fakeGpsDialog != null && fakeGpsDialog.isShowing() && !fakeGpsDialog.getOwnerActivity().isDestroyed())
            return;
        final Activity activity = (Activity) context;
        fakeGpsDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Developer options", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (fakeGpsDialog == dialog)
                            fakeGpsDialog = null;
                        if (finishOnClose)
                            activity.finish();
                    }
                })
                .create();
        fakeGpsDialog.setOwnerActivity(activity);
        fakeGpsDialog.show();
    }

    //In-app remote config defaults: 20 minutes for the tracking interval, the installed version as the latest one
    private static Map<String, Object> remoteConfigDefaults(Context context) {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(REMOTE_CONFIG_TIME_INTERVAL_KEY, 20 * 60 * 1000L);
        defaults.put(REMOTE_CONFIG_LATEST_VERSION_KEY, getTheCUrrentAppVersionOfTheDevice(context));
        return defaults;
    }

    //This method will read the tracking interval (milliseconds) from remote config and save it to the preference
    public static void CheckTimeStampIntervalFromRemoteConfig(Context context) {
        final Context appContext = context.getApplicationContext();
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(remoteConfigDefaults(appContext));
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // a failed fetch still gives the last activated or the in-app value
                PreferenceUtils.addTimeIntervalToSharedPref(appContext, remoteConfig.getLong(REMOTE_CONFIG_TIME_INTERVAL_KEY));
            }
        });
    }

    //This method will show the update dialog when remote config names a newer version than the installed one, unless the user declined that version
    public static void CheckNewUpdatesFromRemoteConfig(final Context context) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(remoteConfigDefaults(context));
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                String latestVersion = remoteConfig.getString(REMOTE_CONFIG_LATEST_VERSION_KEY);
                if (isNewerVersion(latestVersion, getTheCUrrentAppVersionOfTheDevice(context))
                        && !latestVersion.equals(PreferenceUtils.getDeclineVersionName(context)))
                    showUpdateDialog(context, latestVersion);
            }
        });
    }

    private static void showUpdateDialog(final Context context, final String latestVersion) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return;
        if (updateDialog != null && updateDialog.isShowing())
            return;
        updateDialog = new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage("Version " + latestVersion + " of " + context.getString(R.string.app_name) + " is available. Please update the app.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.jalrera.travelizeultrastd"));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // this version is not offered again
                        PreferenceUtils.addDeclineVersionToSharedPreference(context, latestVersion);
                    }
                })
                .create();
        updateDialog.show();
    }

    //This method will close the update dialog if it is showing
    public static void closeUpdateDialogConfig() {
        if (updateDialog != null && updateDialog.isShowing())
            updateDialog.dismiss();
        updateDialog = null;
    }

    //Compares dotted version numbers part by part, a missing part counts as 0: "3.10" is newer than "3.9"
    private static boolean isNewerVersion(String latestVersion, String installedVersion) {
        String[] latest = latestVersion.split("\\.");
        String[] installed = installedVersion.split("\\.");
        for (int i = 0; i < Math.max(latest.length, installed.length); i++) {
            long latestPart = i < latest.length ? versionPart(latest[i]) : 0;
            long installedPart = i < installed.length ? versionPart(installed[i]) : 0;
            if (latestPart != installedPart)
                return latestPart > installedPart;
        }
        return false;
    }

    private static long versionPart(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    //This method will get the sync account created by the splash screen, or null
    public static Account getAccountToSync(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        for (Account account : accountManager.getAccountsByType("com.jalrera.travelizeultrastd")) {
            if (account.name.equals("travelizeultrastd"))
                return account;
        }
        return null;
    }

    //This method will check whether the tracking service is running
    public static boolean isServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (TrackingService.class.getName().equals(service.service.getClassName()))
                    return true;
            }
        }
        return false;
    }

    //This method will form a fingerprint of the inserted sim(s), "NO_SIM_CARD" when there is none
    public static String formTheSimInfoString(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
            return "NO_SIM_CARD";
        StringBuilder simInfo = new StringBuilder();
        simInfo.append(telephonyManager.getSimOperator()).append("_").append(telephonyManager.getSimCountryIso());
        // one entry per active sim: slot, subscription id and ICCID (empty where the OS hides it)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                List<SubscriptionInfo> subscriptions = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
                if (subscriptions != null) {
                    for (SubscriptionInfo info : subscriptions)
                        simInfo.append("_").append(info.getSimSlotIndex()).append(":").append(info.getSubscriptionId()).append(":").append(info.getIccId());
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return simInfo.toString();
    }

    //This method will generate a random six digit code
    public static String generateSixDigit(Context context) {
        return String.valueOf(100000 + new SecureRandom().nextInt(900000));
    }

    //This method will get the installed version name, "" if it cannot be read
    public static String getTheCUrrentAppVersionOfTheDevice(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    //This method will get the installed version code, 0 if it cannot be read
    public static int getCurrentAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    //This method will get the current time in epoch milliseconds
    public static long getCurrentSystemTimeStamp() {
        return System.currentTimeMillis();
    }

    //This method will get today's date as dd/MM/yyyy, the format of the date pickers
    public static String getTodayDate() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    //This method will check that the date, time and time zone are taken from the network (on unless the user turned them off)
    public static boolean isAutomaticTimeAndZoneEnabelled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1) == 1
                && Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1) == 1;
    }

    //This method will open the date and time settings screen
    public static void OpenDateTimeSettingsScreen(Context context) {
        context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    //This method will check whether the edit text is empty, spaces only counts as empty
    public static boolean isEditTextEmpty(AppCompatEditText editText) {
        return editText.getText() == null || editText.getText().toString().trim().isEmpty();
    }

    //This method will check the email format
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //This method will check for google play services; the stand-in ships with the app, so it is always there
    public static boolean isGooglePlayServicesAvailable(Context context) {
        return true;
    }

    //This method will check whether the to date (dd/MM/yyyy) is before the from date
    public static boolean IsToDateIsLowThanFrom(String fromDate, String toDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        return format.parse(toDate).before(format.parse(fromDate));
    }

    //This method will scroll the scroll view so that the view is at its top
    public static void scroolTo(final ScrollView scrollView, final View view) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getDrawingRect(rect);
                scrollView.offsetDescendantRectToMyCoords(view, rect);
                scrollView.smoothScrollTo(0, rect.top);
            }
        });
    }
}
