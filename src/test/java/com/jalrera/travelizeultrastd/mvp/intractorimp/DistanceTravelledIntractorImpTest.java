/*
 * Checks that the distance interactor reports a route's length and duration from the coordinates
 * the server holds for a meeting. The test posts a Started and an Ended point for meeting 101
 * through the API client, against the stub server. It then records 101 in preferences as the
 * started route and runs the interactor with a listener. The listener copies the two strings into
 * fields, and on failure it writes "fail:" with the message into distance, so a failed download
 * shows in the assertion text.
 */
package com.jalrera.travelizeultrastd.mvp.intractorimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;
import com.jalrera.travelizeultrastd.mvp.intractor.DistanceTravelledIntractor;
import com.jalrera.travelizeultrastd.retrofitapi.APIService;
import com.jalrera.travelizeultrastd.retrofitapi.ApiUtils;
import com.jalrera.travelizeultrastd.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DistanceTravelledIntractorImpTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private String distance, time;

    @Test
    public void reportsDistanceAndTimeOfTheRoutesStoredPoints() throws Exception {
        // Clears the stub server first, so the interactor sees the two points posted here.
        StubServerRule.reset();
        TestSupport.signIn(context);
        APIService api = ApiUtils.getAPIService("https://accounts.fieldroute.example/standard/api/user/PostUserGetCordinates/");
        // meeting 101 of user 1: start at MG Road, end about 1.1 km north
        assertTrue(api.postUserCoordinatesToServerInActivityForStarted("1", "77.6070", "12.9750", "80%", "GOOD",
                "MG Road", "101", "Yes", "No", "Started", "No").execute().isSuccessful());
        // Spaces the two posts by over a second, which gives the reported time of 00:00:01.
        Thread.sleep(1100);
        assertTrue(api.postUserCoordinatesToServerInActivityForEnded("1", "77.6070", "12.9850", "79%", "GOOD",
                "Client", "101", "No", "Yes", "No").execute().isSuccessful());
        // The interactor looks up the started route from preferences, so meeting 101 must be
        // stored there before the call.
        PreferenceUtils.addMeetingIdToTheStaredRoute(context, "101", "Bike", "Sri Lakshmi Traders");

        new DistanceTravelledIntractorImp().getDistanceTravelledAndTimeTakenFromTheServer(context,
                new DistanceTravelledIntractor.OnDistanceTravelledDownlodeLisner() {
                    @Override
                    public void OnDistanceTravelledDownlodeSuccess(String distanceTravelled, String timeTaken) {
                        distance = distanceTravelled;
                        time = timeTaken;
                    }

                    @Override
                    public void OnDistanceTravelledDownlodeFail(String message, String title, boolean terminate) {
                        distance = "fail: " + message;
                    }
                });
        // The listener is called asynchronously, so the test waits until distance is set.
        TestSupport.waitFor(() -> distance != null);

        // The points differ by 0.01 degree of latitude. At about 111 km per degree, that is the
        // 1.11 km expected.
        assertEquals("1.11 km", distance);
        assertEquals("00:00:01", time);
    }
}
