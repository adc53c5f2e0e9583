/*
 * Checks the first screen after launch: MasterActivity is held in portrait, its bottom navigation
 * has three items with the me tab last, and the visible home fragment's WebView has loaded
 * AppConfig.HOME_PAGE_URL.
 */
package net.velrinix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsThreeTabsAndTheHomePage() {
        MasterActivity activity = launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        assertEquals(3, menu.size());
        assertEquals(R.id.navigation_me, menu.getItem(2).getItemId());
        assertTrue(home().isVisible());
        assertEquals(AppConfig.HOME_PAGE_URL, web(home().getView()).getLastLoadedUrl());
    }
}
