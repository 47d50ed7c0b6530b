package com.jalrera.travelizeultrastd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: a stored session as the login stores it, and waiting for callbacks. */
public class TestSupport {

    /** Stores seeded user 1 (stubs/server/seed.json) as the login does. */
    public static void signIn(Context context) {
        PreferenceUtils.addUserPreferences(context, "9876543210", "asha.rao@fieldapp.example", "Asha Rao",
                "profile.png", "1", "0", "2", "Sales Executive", "", "11",
                CommonFunc.formTheSimInfoString(context), "seed-session-1");
    }

    /** A fresh stub server (seed reloaded, logs cleared), seeded user 1 signed in and the given permissions granted. */
    public static void freshSignIn(Application app, String... permissions) {
        StubServerRule.reset();
        signIn(app);
        shadowOf(app).grantPermissions(permissions);
    }

    /** Runs the main looper until the condition holds (network replies arrive there), or fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not reached in 20 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** As waitFor, letting 20 ms of frames (layout, spinner selection) run each round as well as posted callbacks. */
    public static void waitWithFrames(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the next alert (CommonFunc.commonDialog's appcompat AlertDialog) and gives its message. */
    public static String alert() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** "title: message" of the latest dialog, which must be a showing alert (an appcompat AlertDialog); no waiting, no reset. */
    public static String shownAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing());
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /** The named fields of a request as "key=value key=value ...". */
    public static String fields(Map<String, String> post, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(k).append('=').append(post.get(k)).append(' ');
        return b.toString().trim();
    }

    /** Taps a date field and picks the day in the picker it opens. */
    public static void pickDate(View field, Calendar day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The same for today plus the given days; gives that day as dd/MM/yyyy. */
    public static String pickDate(View field, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        pickDate(field, day);
        return String.format(Locale.US, "%td/%<tm/%<tY", day);
    }

    /** Taps a time field and picks the time (24 h) in the picker it opens. */
    public static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending callbacks register, then has the device's GPS report one fix. */
    public static void fix(Context context, double lat, double lng) {
        fix(context, lat, lng, false);
    }

    /** The same, for a fix that is real or from a mock provider. */
    public static void fix(Context context, double lat, double lng, boolean mock) {
        shadowOf(Looper.getMainLooper()).idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        shadowOf((LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a photo as the user does: the add-image tile, "Camera", and the camera app writing to the uri the screen gave it. */
    public static void takePhoto(Activity activity, RecyclerView images) throws Exception {
        // FileProvider caches its roots statically, and each Robolectric test has another cache dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        int before = images.getAdapter().getItemCount();
        images.findViewHolderForAdapterPosition(before - 1).itemView.findViewById(R.id.fragment_travel_image_row_imageview_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> images.getAdapter().getItemCount() == before + 1);
    }
}
