/*
 * Tests LogoffActivity as reached from the me tab: the password check, the confirmation dialog,
 * deletion through the sign-in SDK, and the return to MasterActivity. openFromMeTab launches the
 * app, taps the me tab and its button, then builds the LogoffActivity from the started intent.
 * logoff types a password and presses the delete button.
 */
package net.velrinix.express;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.agconnect.auth.AGConnectAuth;

import apiserver.ApiServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LogoffTest extends AppTestBase {

    LogoffActivity openFromMeTab() {
        MasterActivity master = launch();
        TabsTest.tap(master, R.id.navigation_me).getView().findViewById(R.id.btn_go_logoff).performClick();
        Intent intent = shadowOf(master).getNextStartedActivity();
        assertEquals(LogoffActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LogoffActivity.class, intent).setup().get();
    }

    static void logoff(LogoffActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_logoff).performClick();
    }

    @Test
    public void accountIsDeletedWithItsPasswordAfterConfirming() {
        ApiServer.markPaid(signIn("13800000005", "abc123"));
        LogoffActivity activity = openFromMeTab();
        assertEquals("13800000005", ((TextView) activity.findViewById(R.id.tv_phoneNumber)).getText().toString());
        // "12" fails the six-to-twenty-character rule before any dialog appears and greys the
        // button. The well-formed but wrong "abc124" restores the normal background and is refused
        // for not matching the account password.
        logoff(activity, "12");
        assertEquals("请输入正确的密码.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.grey_button, shadowOf(activity.findViewById(R.id.btn_logoff).getBackground()).getCreatedFromResId());
        logoff(activity, "abc124");
        assertEquals(R.drawable.shape_button, shadowOf(activity.findViewById(R.id.btn_logoff).getBackground()).getCreatedFromResId());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        logoff(activity, "abc123");
        assertEquals("确定删除账户？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Declining the confirmation keeps the user signed in.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(AGConnectAuth.getInstance().getCurrentUser());

        logoff(activity, "abc123");
        // The user is deleted outside the screen, so the confirmed deletion fails. The test
        // expects a failure toast and no screen started, even after a second.
        AGConnectAuth.getInstance().deleteUser();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("注销失败", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Signing the same phone in again gives the last attempt a live user to delete.
        signIn("13800000005", "abc123");

        logoff(activity, "abc123");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(AGConnectAuth.getInstance().getCurrentUser());
        // The return to MasterActivity is delayed. Nothing starts at once, and after a second of
        // looper time it starts with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void signedOutDeleteAndBackArrowCloseTheScreen() {
        LogoffActivity activity = openFromMeTab();
        // When signed out, a well-formed password gets a toast asking the user to sign in, and the
        // screen closes.
        logoff(activity, "abc123");
        assertEquals("请先登录.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        LogoffActivity other = openFromMeTab();
        assertFalse(other.isFinishing());
        other.findViewById(R.id.navigation_back).performClick();
        assertTrue(other.isFinishing());
    }
}
