/*
 * Gives the Robolectric tests a shared setup. Before each test it starts ApiServer on the port in
 * AppConfig.API_URL and grants both location permissions. After each test it stops the server and
 * deletes the current sign-in user, so no session carries into the next test. launch() starts the
 * launcher activity and keeps its controller, which home() and lifecycle steps reuse. signIn,
 * answer, web and await drive the SDK, dialogs, WebViews and answers that arrive asynchronously.
 */
package net.velrinix.express;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.sun.net.httpserver.HttpServer;

import apiserver.ApiServer;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Runs the stand-in API server and starts the app from the manifest's launcher entry. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    HttpServer server;
    ActivityController<MasterActivity> controller;

    @Before
    public void startServer() throws Exception {
        // The port is read from the URL, 8787, so the app's requests reach this server.
        server = ApiServer.start(URI.create(AppConfig.API_URL).getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop(0);
        AGConnectAuth.getInstance().deleteUser();
    }

    MasterActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The test fails here if the manifest's launcher entry is no longer MasterActivity.
        assertEquals(MasterActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MasterActivity.class, intent).setup();
        // Idling the main looper runs work posted during setup, such as fragment transactions,
        // before the test inspects the screen.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** Signs in a new account for the phone, through the sign-in SDK, and returns its uid. */
    static String signIn(String phone, String password) {
        // addAccount takes the "+86-" form that StringUtils.localPhone strips, while the
        // credential takes the country code and local number separately.
        String uid = AGConnectAuth.getInstance().addAccount("+86-" + phone, password);
        AGConnectAuth.getInstance().signIn(PhoneAuthProvider.credentialWithPassword("86", phone, password));
        return uid;
    }

    /** Presses a button of the dialog on screen. */
    static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    MainFragment home() {
        // Index 0 is taken to be the home tab's MainFragment, the first fragment the activity
        // adds.
        return (MainFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    static ShadowWebView web(android.view.View root) {
        return shadowOf((WebView) root.findViewById(R.id.webview));
    }

    /** Waits for an answer of the API, which arrives on OkHttp's thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 rounds of 20 ms, about five seconds. Each round idles the main looper
        // so callbacks posted from the network thread can run. If the condition still fails
        // afterwards, the final assertTrue fails the test.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
