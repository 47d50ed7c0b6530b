package com.jalrera.travelizeultrastd.model;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

/**
 * One entry of an attachment strip: a picked image (base64 and bitmap) or the add-image button.
 */
@Keep
public class TravelImageModel {
    private String _b64String;
    private Bitmap bitmap;
    private boolean isAddImageButton;

    public TravelImageModel(String b64String, Bitmap bitmap, boolean isAddImageButton) {
        this._b64String = b64String;
        this.bitmap = bitmap;
        this.isAddImageButton = isAddImageButton;
    }

    public String get_b64String() {
        return _b64String;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isAddImageButton() {
        return isAddImageButton;
    }
}
