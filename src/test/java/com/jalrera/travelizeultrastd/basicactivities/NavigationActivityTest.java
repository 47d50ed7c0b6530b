package com.jalrera.travelizeultrastd.basicactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.StubServerRule;
import com.jalrera.travelizeultrastd.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Test
    public void opensWithItsToolbarPagerAndNavigationItems() {
        StubServerRule.start();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();

        assertEquals(activity.toolbar, activity.findViewById(R.id.toolbar));
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.base_menu_leave));
        assertEquals(activity.viewPager, activity.findViewById(R.id.content_base_viewpager_id));
        assertEquals(0, activity.viewPager.getCurrentItem());
        Menu items = activity.navigation.getMenu();
        assertEquals(R.id.navigation_home, items.getItem(0).getItemId());
        assertEquals(R.id.navigation_meeting, items.getItem(1).getItemId());
        assertEquals(R.id.navigation_directvisit, items.getItem(2).getItemId());
        assertEquals(R.id.navigation_home, activity.navigation.getSelectedItemId());
    }
}
