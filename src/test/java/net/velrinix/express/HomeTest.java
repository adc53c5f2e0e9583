/*
 * Tests the home tab's MainFragment: its WebView settings, title and back arrow, how links are
 * routed, and which origin gets geolocation. It also covers how BaseApplication.config follows the
 * API's config answer and survives an empty or failed one, the hourly pay prompt, and
 * readValueFromUrlStrByParamName. Network answers are waited for with AppTestBase.await, and logs
 * under MainFragment.TAG show when pay-status answers came back.
 */
package net.velrinix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import net.velrinix.express.model.ConfigResp;

import apiserver.ApiServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class HomeTest extends AppTestBase {

    @Test
    public void homePageLoadsWithItsSettingsLinksAndBackArrow() {
        MasterActivity activity = launch();
        View root = home().getView();
        WebView webView = root.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.getDatabaseEnabled());
        assertEquals("查快递", ((TextView) root.findViewById(R.id.navigation_title)).getText());

        ShadowWebView web = shadowOf(webView);
        View back = root.findViewById(R.id.navigation_back);
        // Each finished page makes the fragment load a JavaScript URL that calls
        // setCookies('app','1'). The back arrow is shown only while the WebView can go back.
        web.getWebViewClient().onPageFinished(webView, AppConfig.HOME_PAGE_URL);
        assertEquals("javascript:setCookies('app','1');", web.getLastLoadedUrl());
        assertEquals(View.GONE, back.getVisibility());
        web.setCanGoBack(true);
        web.getWebViewClient().onPageFinished(webView, AppConfig.HOME_PAGE_URL);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(1, web.getGoBackInvocations());

        // A tel: link is intercepted and turned into an ACTION_DIAL intent, while a page on the
        // API host loads in the same WebView.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        web.getWebViewClient().shouldOverrideUrlLoading(webView, AppConfig.API_URL + "detail.html");
        assertEquals(AppConfig.API_URL + "detail.html", web.getLastLoadedUrl());
    }

    @Test
    public void geolocationIsGrantedToTheHomeOriginOnly() {
        launch();
        boolean[] granted = new boolean[2];
        // Only the API's origin on port 8787 is allowed. The same host on 8788 is refused, so the
        // check compares the port as well as the host.
        web(home().getView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:8787",
                (origin, allow, retain) -> granted[0] = allow);
        web(home().getView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:8788",
                (origin, allow, retain) -> granted[1] = allow);
        assertTrue(granted[0]);
        assertFalse(granted[1]);
    }

    @Test
    public void configFollowsTheApiAndIsKeptWithoutAnAnswer() throws Exception {
        // A fresh Config object lets the test detect by identity when the first answer replaces
        // it. An unpaid, signed-out launch yields vip 0.
        ConfigResp.Config initial = BaseApplication.config = new ConfigResp.Config();
        launch();
        await(() -> BaseApplication.config != initial);
        assertEquals(0, BaseApplication.config.vip);

        // Marking the signed-in uid paid before the second launch makes the config answer report
        // vip 1.
        ApiServer.markPaid(signIn("13800000001", "abc123"));
        launch();
        await(() -> BaseApplication.config.vip == 1);

        ConfigResp.Config kept = BaseApplication.config;
        CountDownLatch answered = new CountDownLatch(1);
        String[] query = new String[1];
        // The /config handler is replaced by one that records the query and answers 204 with no
        // body. The test expects that answer to leave the config object unchanged.
        server.removeContext("/config");
        server.createContext("/config", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            answered.countDown();
        });
        home().requestConfig();
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        // The uid issued for 13800000001 is uid8613800000001, and the query keeps the parameter
        // order that ApiService declares.
        assertEquals("uid=uid8613800000001&version=1.0&channel=official", query[0]);
        // With the server stopped the request fails. The fragment logs its error message, and
        // config still holds the same object.
        server.stop(0);
        home().requestConfig();
        await(() -> ShadowLog.getLogsForTag(MainFragment.TAG).stream().anyMatch(log -> log.msg.equals("接口报错")));
        assertSame(kept, BaseApplication.config);
    }

    @Test
    public void unpaidUserIsSentToPayOnceAClockHour() throws Exception {
        signIn("13800000002", "abc123");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        launch();
        // The first pay-status answer sends the unpaid user to PayActivity. A second answer after
        // pause and resume within the same clock hour sends nothing.
        await(() -> payStatusAnswers() == 1);
        assertEquals(PayActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        await(() -> payStatusAnswers() == 2);
        assertNull(app.getNextStartedActivity());
    }

    static long payStatusAnswers() {
        return ShadowLog.getLogsForTag(MainFragment.TAG).stream().filter(log -> log.msg.startsWith("payStatusResp.status=")).count();
    }

    @Test
    public void readsTheRawValueOfAUrlParameter() {
        // The match is on the whole parameter name, so "xy=3" does not count as y. An empty value
        // gives "", and a missing parameter gives null.
        assertEquals("2", MainFragment.readValueFromUrlStrByParamName("a?x=1&y=2", "y"));
        assertNull(MainFragment.readValueFromUrlStrByParamName("a?xy=3", "y"));
        assertEquals("", MainFragment.readValueFromUrlStrByParamName("y=", "y"));
        assertNull(MainFragment.readValueFromUrlStrByParamName("", "y"));
    }
}
