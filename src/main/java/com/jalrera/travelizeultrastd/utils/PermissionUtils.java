package com.jalrera.travelizeultrastd.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    //This method will check the fine location and the phone state permissions
    public static boolean checkLocAndPhonePermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) && isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    //This method will check the fine location permission
    public static boolean checkLoactionPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    //This method will check the permission to make calls directly
    public static boolean checkCallPermission(Context context) {
        return isGranted(context, Manifest.permission.CALL_PHONE);
    }

    //This method will check the permission to read pictures from the storage
    public static boolean checkStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    //This method will check the camera and the storage permissions
    public static boolean checkCameraPermissionAndStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.CAMERA) && checkStoragePermission(context);
    }

    //This method will show the message with a button that opens this app's settings page, where the permissions are granted
    public static void openPermissionDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle("Permission required")
                .setMessage(message)
                .setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
