package net.velrinix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.agconnect.auth.AGConnectAuth;

import apiserver.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class GateTest extends AppTestBase {
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    void tap(String link) {
        WebView webView = home().getView().findViewById(R.id.webview);
        // shouldOverrideUrlLoading must return true, meaning the fragment handled the link itself
        // instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
    }

    String opened() {
        Intent intent = app.getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void signedOutTriesRunOutAndLoginSignsIn() {
        AGConnectAuth.getInstance().addAccount("+86-13800000003", "abc123");
        launch();
        // First try: the test expects a toast and a dialog, and declining the dialog reloads the
        // home WebView once.
        tap("velrinix://goSearchPage");
        assertEquals("免费试用", ShadowToast.getTextOfLatestToast());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, web(home().getView()).getReloadInvocations());
        // Second try: accepting the dialog opens LoginActivity.
        tap("velrinix://goCompanyPage");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), opened());
        tap("velrinix://goCompanyInfoPage");
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
        // Once the tries run out, the fourth tap shows no new dialog. The third dialog is still
        // the latest, and the toast count stays at three.
        tap("velrinix://goSearchPage");
        assertSame(third, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, ShadowToast.shownToastCount());
        // A further LoginActivity start is queued from the later taps, and its intent is used to
        // build the login screen directly.
        Intent login = app.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000003");
        ((EditText) activity.findViewById(R.id.et_password)).setText("abc124");
        activity.findViewById(R.id.btn_login).performClick();
        // A wrong password keeps the screen open and shows the failure toast.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.et_password)).setText("abc123");
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("+86-13800000003", AGConnectAuth.getInstance().getCurrentUser().getPhone());

        // Pausing and resuming lets the home tab act on the new sign-in, and the test expects the
        // next try to open PayActivity.
        controller.pause().resume();
        tap("velrinix://goSearchPage");
        assertEquals(PayActivity.class.getName(), opened());
    }

    @Test
    public void signedInUserPaysAfterThreeTriesUnlessVip() throws Exception {
        String uid = signIn("13800000004", "abc123");
        launch();
        // On launch, the signed-in unpaid user is sent to PayActivity once the pay-status answer
        // arrives.
        await(() -> app.peekNextStartedActivity() != null);
        assertEquals(PayActivity.class.getName(), opened());
        // Three tries open nothing and each shows a toast. The fourth try opens PayActivity.
        for (int i = 0; i < 3; i++) {
            tap("velrinix://goSearchPage");
            assertNull(opened());
        }
        assertEquals(3, ShadowToast.shownToastCount());
        tap("velrinix://goCompanyPage");
        Intent pay = app.getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());

        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        assertEquals("开通会员", ((TextView) payActivity.findViewById(R.id.navigation_title)).getText());
        payActivity.findViewById(R.id.navigation_back).performClick();
        assertTrue(payActivity.isFinishing());

        // After the server marks the uid paid, a fresh config request must set vip to 1. A try
        // then opens nothing and adds no toast.
        ApiServer.markPaid(uid);
        home().requestConfig();
        await(() -> BaseApplication.config.vip == 1);
        tap("velrinix://goCompanyInfoPage");
        assertNull(opened());
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
