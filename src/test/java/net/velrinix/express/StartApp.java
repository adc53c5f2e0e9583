/*
 * Starts the app the way the launcher does, outside AppTestBase's shared setup. It runs ApiServer
 * on the configured port, builds whatever activity the manifest names as the launcher entry, lets
 * the main looper settle, and prints the visible screen as text. The server is then stopped.
 */
package net.velrinix.express;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import apiserver.ApiServer;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: runs the stand-in API server, starts the manifest's
 * launcher activity as Android does, and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = ApiServer.start(URI.create(AppConfig.API_URL).getPort());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is looked up by name from the launch intent, so this keeps working if
        // the launcher entry points at another activity.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("Started " + activity.getLocalClassName() + "; its screen shows:");
        print(activity.getWindow().getDecorView());
        server.stop(0);
    }

    /**
     * Walks the view tree depth first and skips hidden views along with their children. A WebView
     * prints its URL without descending, a TextView prints only non-empty text, and other view
     * groups recurse into their children in order.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("  web page: " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
