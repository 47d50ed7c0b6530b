/*
 * Checks under Robolectric that the sync adapter uploads location points stored offline to the
 * server and clears them only when the upload succeeds. setUp resets the stub server's recorded
 * requests and stores two points through OfflineDatabase. sync() then drives one onPerformSync the
 * way the framework would. The signed-in test expects one PostSaveOfflineCords post that carries
 * UserId 1 and both points, in insert order, as a JSON array. The other test expects the refused
 * post to mark the SyncResult as failed and both points to remain.
 */
package com.jalrera.travelizeultrastd.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jalrera.travelizeultrastd.SplashScreen;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.database.OfflineDatabase;
import com.jalrera.travelizeultrastd.model.UserLocDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    /**
     * acquireContentProviderClient gives null when no provider is registered under this authority,
     * so it must name the app's provider for the adapter to get a real client.
     */
    static final String AUTHORITY = "com.jalrera.travelizeultrastd.provider";
    Application app;
    OfflineDatabase db;

    @Before
    public void setUp() {
        // Runs before each test, so the expected count of exactly one post below sees only this
        // test's request.
        StubServerRule.reset();
        app = RuntimeEnvironment.getApplication();
        db = new OfflineDatabase(app);
        // The uploaded JSON gives back the third constructor argument as Latitude and the sixth as
        // Location, which the first test checks; the two timestamps are 60000 ms apart.
        db.addUserLocToDbWhenUserisOffline(new UserLocDataModel("1", "77.6050", "12.9756", "80", "GOOD",
                "MG Road", "NA", "NA", "NA", "No", "1700000000000"));
        db.addUserLocToDbWhenUserisOffline(new UserLocDataModel("1", "77.6245", "12.9352", "79", "GOOD",
                "Koramangala", "NA", "NA", "NA", "No", "1700000060000"));
    }

    // Runs a sync as the system does: binds the sync service and calls its adapter on the app's account.
    SyncResult sync() {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        service.onBind(new Intent("android.content.SyncAdapter"));
        SyncResult result = new SyncResult();
        service.syncAdapter.onPerformSync(SplashScreen.CreateSyncAccount(app), new Bundle(), AUTHORITY,
                app.getContentResolver().acquireContentProviderClient(AUTHORITY), result);
        return result;
    }

    @Test
    public void uploadsStoredPointsInOnePostAndEmptiesTheTable() {
        TestSupport.signIn(app);

        // hasError() is true if any soft or hard error was counted in the result, so false means
        // the adapter recorded no failure.
        assertFalse(sync().hasError());

        assertEquals(1, StubServerRule.requests("PostSaveOfflineCords").size());
        Map<String, String> post = StubServerRule.requests("PostSaveOfflineCords").get(0);
        assertEquals("1", post.get("UserId"));
        // OfflineCords arrives as one form field that holds the whole array as a JSON string, so
        // it is parsed back before its elements are checked.
        JsonArray cords = JsonParser.parseString(post.get("OfflineCords")).getAsJsonArray();
        assertEquals(2, cords.size());
        assertEquals("12.9756", cords.get(0).getAsJsonObject().get("Latitude").getAsString());
        assertEquals("Koramangala", cords.get(1).getAsJsonObject().get("Location").getAsString());
        // Emptied only after a successful post; the refused case below keeps both rows.
        assertTrue(db.getUserLocFromDb().isEmpty());
    }

    @Test
    public void keepsThePointsWhenTheServerRefuses() {
        // no session: the post carries no UserId and the server answers 400
        assertTrue(sync().hasError());

        assertEquals(1, StubServerRule.requests("PostSaveOfflineCords").size());
        assertEquals(2, db.getUserLocFromDb().size());
    }
}
