package com.jalrera.travelizeultrastd.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.jalrera.travelizeultrastd.R;

public class NetworkUtils {

    //This method will check the internet connection and show the no internet dialog when there is none
    public static boolean checkInternetAndOpenDialog(Context context) {
        if (isConnected(context))
            return true;
        CommonFunc.commonDialog(context, context.getString(R.string.noInternetAlert), "Please turn on mobile data or Wi-Fi and try again.", false);
        return false;
    }

    //This method will check whether the device has a connected network
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    //This method will open the location (GPS) settings screen
    public static void openGpsSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
