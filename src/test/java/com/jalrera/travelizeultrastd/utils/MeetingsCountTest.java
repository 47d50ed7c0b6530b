/*
 * Checks that MeetingsCount reports today's meeting counts per status, taken from the stub server,
 * through its five-argument callback. countToday() clears the last answer, starts the request and
 * waits in TestSupport.waitFor until the callback has filled counts, so the answer may come later
 * or from another thread.
 */
package com.jalrera.travelizeultrastd.utils;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeetingsCountTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private String[] counts;

    @Before
    public void setUp() {
        StubServerRule.reset();
    }

    private String[] countToday() {
        // Reset to null so waitFor can't return the answer left by an earlier call.
        counts = null;
        new MeetingsCount(context).getAllMeetingCountFromDb((completed, followUp, cancelled, pending, total) ->
                counts = new String[]{completed, followUp, cancelled, pending, total});
        TestSupport.waitFor(() -> counts != null);
        return counts;
    }

    @Test
    public void countsTodaysMeetingsPerStatus() {
        TestSupport.signIn(context);
        // seed: user 1 has today 1 completed, 1 follow up, 1 cancelled and 2 pending meetings
        assertArrayEquals(new String[]{"1", "1", "1", "2", "- 5"}, countToday());
    }

    @Test
    public void answersZeroesWhenTheServerRefusesTheRequest() {
        TestSupport.signIn(context);
        // Overwrites the preferences written by signIn with mostly empty values and 999 as the
        // fifth argument, which the stub server refuses.
        PreferenceUtils.addUserPreferences(context, "", "", "", "", "999", "0", "", "", "", "", "", "");
        // When the request is refused, each status count is "0" and the total is an empty string,
        // whereas a success gives the total with a "- " prefix, such as "- 5".
        assertArrayEquals(new String[]{"0", "0", "0", "0", ""}, countToday());
    }
}
