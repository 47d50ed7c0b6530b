package com.jalrera.travelizeultrastd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalrera.travelizeultrastd.utils.CommonFunc;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: a stored session as the login stores it, and waiting for callbacks. */
public class TestSupport {

    /** Stores seeded user 1 (stubs/server/seed.json) as the login does. */
    public static void signIn(Context context) {
        PreferenceUtils.addUserPreferences(context, "9876543210", "asha.rao@fieldapp.example", "Asha Rao",
                "profile.png", "1", "0", "2", "Sales Executive", "", "11",
                CommonFunc.formTheSimInfoString(context), "seed-session-1");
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
}
