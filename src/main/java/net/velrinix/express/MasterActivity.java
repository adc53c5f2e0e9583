/*
 * Main activity whose bottom navigation switches between three tab fragments (MainFragment,
 * ListFragment, MeFragment) sharing the main_content container. A selection hides every added tab,
 * then adds the chosen one if needed and shows it, each step in a separate transaction. Tabs are
 * created lazily and, after recreation, taken back from the fragment manager. The back key exits
 * only on a second press within two seconds. Permission results from the home tab's request arrive
 * here and trigger a config refresh.
 */
package net.velrinix.express;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MasterActivity extends AppCompatActivity {
    BottomNavigationView navigation;
    private MainFragment homeFrag;
    private ListFragment sendFrag;
    private MeFragment setFrag;
    /**
     * Time of the last back press that showed the hint. At 0 the difference always exceeds 2000,
     * so the first press only shows the hint.
     */
    private long exitTime = 0;
    public static final String TAG = "XDY";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        // Example: presses at 0 s and 1.5 s exit. Presses at 0 s and 2.5 s only show the hint
        // again and restart the two-second window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // System.exit ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_main);

        // Initialises the analytics SDK that MobclickAgent relies on in this activity and in
        // MainFragment.
        UMConfigure.init(getApplicationContext(),UMConfigure.DEVICE_TYPE_PHONE,null);

        navigation = findViewById(R.id.navigation);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // When recreated, the tabs come back from the fragment manager, each still shown or hidden.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                homeFrag = (MainFragment) fragment;
            } else if (fragment instanceof ListFragment) {
                sendFrag = (ListFragment) fragment;
            } else if (fragment instanceof MeFragment) {
                setFrag = (MeFragment) fragment;
            }
        }
        // Only a fresh start adds the home tab. After recreation the fragment manager restores the
        // tabs itself, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            setDefaultFrag();
        }
    }

    private void setDefaultFrag() {
        if (homeFrag == null) {
            homeFrag = new MainFragment();
        }
        addFrag(homeFrag);
        getSupportFragmentManager().beginTransaction().show(homeFrag).commit();
    }


    /**
     * Adds only when not yet added, so repeated selections never put a second copy into
     * main_content.
     */
    private void addFrag(Fragment fragment) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            if (!fragment.isAdded()) {
                trx.add(R.id.main_content, fragment);
            }
        }
        trx.commit();
    }


    /**
     * Each tab is hidden in its own commit, and tabs that are null or not yet added are skipped.
     */
    private void hideAllFrag() {
        hideFrag(homeFrag);
        hideFrag(sendFrag);
        hideFrag(setFrag);
    }

    private void hideFrag(Fragment fragment) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            if (fragment.isAdded()) {
                trx.hide(fragment);
            }
        }
        trx.commit();
    }


    /**
     * Creates the tab on first use, adds it if needed and shows it; showSendPage and showSetPage
     * follow the same steps for their tabs.
     */
    public void showHomePage() {
        if (homeFrag == null) {
            homeFrag = new MainFragment();
        }
        addFrag(homeFrag);
        getSupportFragmentManager().beginTransaction().show(homeFrag).commit();
    }

    public void showSendPage() {
        if (sendFrag == null) {
            sendFrag = new ListFragment();
        }
        addFrag(sendFrag);
        getSupportFragmentManager().beginTransaction().show(sendFrag).commit();
        Log.d(TAG, "navigation_earth");
    }

    public void showSetPage() {
        if (setFrag == null) {
            setFrag = new MeFragment();
        }
        addFrag(setFrag);
        getSupportFragmentManager().beginTransaction().show(setFrag).commit();
        Log.d(TAG, "navigation_set");
    }


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Every tab is hidden first so only the selected one stays visible. An unknown id
            // returns false and leaves all tabs hidden.
            hideAllFrag();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    showHomePage();
                    return true;
                case R.id.navigation_send:
                    showSendPage();
                    return true;
                case R.id.navigation_me:
                    showSetPage();
                    return true;
            }
            return false;
        }
    };



    /**
     * For each denied permission where the system would still show a rationale, the home tab shows
     * a toast. The config is then fetched whatever the outcome, and the list tab's WebView is
     * reloaded if that tab exists. homeFrag must be non-null here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[]permissions, int[]grantResults) {
        for (int i=0;i<grantResults.length;i++) {
            if (grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                if (showRequestPermission) {
                   homeFrag.showToast("请允许定位存储等权限，否则无法使用");
                }
            }
        }
        homeFrag.requestConfig();
        if (sendFrag != null){
            sendFrag.reloadWebview();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Activity-level MobclickAgent session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
