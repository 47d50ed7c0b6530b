/*
 * Adds one location row to the offline table through OfflineDatabase, reads it back field by
 * field, then clears the table. It runs under Robolectric, so the database lives in the test
 * application's context.
 */
package com.jalrera.travelizeultrastd.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrera.travelizeultrastd.model.UserLocDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineDatabaseTest {

    @Test
    public void keepsTrackRowsWhileOfflineUntilDeleted() {
        OfflineDatabase db = new OfflineDatabase(RuntimeEnvironment.getApplication());
        db.addUserLocToDbWhenUserisOffline(new UserLocDataModel("1", "77.59", "12.97", "80%", "GOOD",
                "MG Road", "101", "Yes", "No", "No", "1700000000000"));

        // Reading back must give exactly the one row just added, with each of the eleven string
        // fields unchanged, including the percent sign and the long timestamp kept as text.
        List<UserLocDataModel> rows = db.getUserLocFromDb();
        assertEquals(1, rows.size());
        UserLocDataModel row = rows.get(0);
        assertEquals("1", row.getUserId());
        assertEquals("77.59", row.getLongitude());
        assertEquals("12.97", row.getLatitude());
        assertEquals("80%", row.getBatteryStrength());
        assertEquals("GOOD", row.getMobileNetwork());
        assertEquals("MG Road", row.getLocation());
        assertEquals("101", row.getMeetingID());
        assertEquals("Yes", row.getStartPoint());
        assertEquals("No", row.getEndPoint());
        assertEquals("No", row.getMockLocation());
        assertEquals("1700000000000", row.getUnixTimeStamp());

        // After the bulk delete, the same read returns an empty list rather than null.
        db.deleteAllLocFromDb();
        assertTrue(db.getUserLocFromDb().isEmpty());
    }
}
