package com.jalrera.travelizeultrastd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtility {
    //Must match the FileProvider authority in the manifest
    public static final String FILE_PROVIDER_AUTHORITY = "com.jalrera.travelizeultrastd.fileprovider";

    //This method will scale the bitmap so that its largest side is maxSize, keeping the aspect ratio
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float ratio = (float) width / (float) height;
        if (ratio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    //This method will convert the bitmap to a base64 jpeg string on one line (the base64 alphabet has no ',')
    public static String convertImageToBase64(Bitmap bitmap, Context context) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    //This method will give a content uri for a new file in the app cache, for the camera to write into
    public static Uri saveImageInCachaFolder(String name, Context context) {
        // the folder is shared through res/xml/file_paths.xml
        File folder = new File(context.getCacheDir(), "images");
        folder.mkdirs();
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(folder, name + ".jpg"));
    }
}
