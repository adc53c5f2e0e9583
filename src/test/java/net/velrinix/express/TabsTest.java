/*
 * Tests MasterActivity's bottom navigation, its back-key exit and its location request. tap
 * selects a navigation item, idles the looper, and returns the single visible fragment, failing if
 * two are visible. LogoffTest reuses tap to reach the me tab.
 */
package net.velrinix.express;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends AppTestBase {

    static Fragment tap(MasterActivity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        shadowOf(getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // Two visible fragments would mean a tab switch left the previous tab showing.
                assertNull("one tab at a time", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void eachTabIsShownAloneAndKept() {
        MasterActivity activity = launch();
        Fragment send = tap(activity, R.id.navigation_send);
        assertTrue(send instanceof ListFragment);
        assertTrue(tap(activity, R.id.navigation_me) instanceof MeFragment);
        // Reselecting a tab returns the same fragment instance, and exactly three fragments exist
        // after all three tabs were visited. Switching tabs therefore hides and shows fragments
        // instead of replacing them.
        assertSame(home(), tap(activity, R.id.navigation_home));
        assertSame(send, tap(activity, R.id.navigation_send));
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());

        // After recreation the fragment manager still holds three fragments, so restored tabs are
        // reused instead of being added again.
        activity = controller.recreate().get();
        assertTrue(tap(activity, R.id.navigation_home) instanceof MainFragment);
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws InterruptedException {
        MasterActivity activity = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The 2.1-second sleep puts the second press outside the two-second window, so it only
        // shows the toast again. The third press falls within two seconds of the second.
        Thread.sleep(2100);
        activity.dispatchKeyEvent(back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // A security manager that refuses System.exit turns the process exit into a catchable
        // SecurityException. Its checkPermission allows everything else, so installing and
        // removing the manager still work. It is removed in finally so later tests run normally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.dispatchKeyEvent(back);
            fail("the process should end");
        } catch (SecurityException expected) {
            assertTrue(activity.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void locationIsAskedOnceADayAndADenialIsAnswered() {
        // With both permissions denied, launch asks for coarse and fine location in one request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        MasterActivity activity = launch();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] location = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
        assertArrayEquals(location, request.requestedPermissions);
        ListFragment send = (ListFragment) tap(activity, R.id.navigation_send);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);
        // A denial with the rationale flag set shows exactly one toast and reloads the send tab's
        // WebView once.
        activity.onRequestPermissionsResult(request.requestCode, location, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("请允许定位存储等权限，否则无法使用", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, web(send.getView()).getReloadInvocations());

        // A second MasterActivity on the same day requests nothing, so the once-a-day ask is
        // remembered beyond a single activity.
        MasterActivity again = Robolectric.buildActivity(MasterActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }
}
