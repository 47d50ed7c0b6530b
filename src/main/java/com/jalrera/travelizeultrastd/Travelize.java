/*
 * At process start, before any activity, enables AppCompat loading of vector drawables from
 * resources.
 */
package com.jalrera.travelizeultrastd;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

public class Travelize extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
