/*
 * Drives LoginActivity against the test server and checks where it routes next, what it saved in
 * shared preferences and what the server recorded. Phone login requests an SMS code, reads that
 * code back from the server, types it or a wrong one, and taps login. logIn stops after the tap,
 * and loggedIn waits for the activity to finish before reading the intent it started. QQ and
 * WeChat login are reached through buttons found by their text. WeChat's answer arrives as a
 * WXEntryActivity that the test runs.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.DeviceUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** J2: phone login. */
public class LoginActivityTest extends AppTest {

    /** Asks for the code, types it (or a wrong one) and logs in. */
    private static LoginActivity logIn(String phone, boolean rightCode) {
        // Each call opens its own LoginActivity, so state from an earlier call does not carry
        // over.
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phonenum_edit)).setText(phone);
        click(login.getWindow().getDecorView(), R.id.login_securitycode_text_btn);
        // The code request completes off the main thread, so the code is read only once the server
        // holds one for this phone. Reading it earlier would give null.
        waitFor("sms code", () -> server.lastSmsCode(phone) != null);
        // The wrong code is "000000", unless that is the real code, in which case it is "111111",
        // so it always differs from the real code.
        String code = server.lastSmsCode(phone);
        ((EditText) login.findViewById(R.id.login_securitycode_edit)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        click(login.getWindow().getDecorView(), R.id.login_login_text_btn);
        return login;
    }

    private static Intent loggedIn(String phone) {
        LoginActivity login = logIn(phone, true);
        // Login finishes asynchronously, and only a finished activity has started its next screen.
        waitFor("login", () -> login.isFinishing());
        return nextStarted(login);
    }

    @Test
    public void smsLoginOfNewUserOpensProfileSetup() {
        // An unknown number makes the server create a user, and the app saves that user's viewId
        // and token.
        Intent next = loggedIn("13800138000");
        assertEquals(UserSettingActivity.class.getName(), next.getComponent().getClassName());
        long viewId = SharedPrefrenceUtil.getLong(XApplication.getContext(), "viewId", 0);
        assertNotNull(server.user(viewId));
        assertEquals(server.user(viewId).token, SharedPrefrenceUtil.getString(XApplication.getContext(), "token", ""));
    }

    @Test
    public void smsLoginOfReturningUserRegistersDeviceAndOpensMain() {
        // A user created with a name and profile already counts as set up, so login goes to Main
        // and sets "my_setting".
        Store.User user = server.createUser("13900139000", "老王", 1);
        Intent next = loggedIn("13900139000");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Context context = XApplication.getContext();
        assertEquals(user.viewId, SharedPrefrenceUtil.getLong(context, "viewId", 0));
        assertEquals(user.token, SharedPrefrenceUtil.getString(context, "token", ""));
        assertTrue(SharedPrefrenceUtil.getBoolean(context, "my_setting", false));
        // Device registration completes after routing, so the test waits for the saved channelId
        // before comparing it with the server's device record.
        waitFor("device registered", () -> !SharedPrefrenceUtil.getString(context, "channelId", "").isEmpty());
        // The server's state is read under its own lock, as everywhere in these tests, while the
        // server may be updating it.
        synchronized (server.state()) {
            Store.Device device = server.state().devices.get(DeviceUtil.getDeviceUniqueId(context));
            assertEquals(user.viewId, device.userId);
            assertEquals(device.channelId, SharedPrefrenceUtil.getString(context, "channelId", ""));
        }
    }

    @Test
    public void wrongCodeShowsTheServersRefusalAndStaysOnLogin() {
        // The wrong code leaves the activity open with no token saved.
        LoginActivity login = logIn("13800138000", false);
        // the progress dialog comes first: wait for the one with the refusal
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "登陆失败".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        // The latest dialog is now the refusal, because the wait above skipped past the progress
        // dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("验证码错误", dialog.getContentView().getText().toString());
        assertFalse(login.isFinishing());
        assertEquals("", SharedPrefrenceUtil.getString(XApplication.getContext(), "token", ""));
    }

    /** J3: QQ answers with an open id the server signs in. */
    @Test
    public void qqLoginSignsInWithTheOpenId() {
        LoginActivity login = open(LoginActivity.class);
        clickButton(login, "QQ登录");
        waitFor("qq login", () -> login.isFinishing());
        assertEquals(UserSettingActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // The user is looked up by the viewId the app saved, which ties the app's session to the
        // server's record.
        Store.User user = server.user(SharedPrefrenceUtil.getLong(XApplication.getContext(), "viewId", 0));
        // the QQ stand-in names its user after the open id: the server got the same open id
        assertEquals("QQ" + user.qqOpenId.substring(0, 6), XApplication.getCurrentUser().getNickname());
    }

    /** J3: WeChat's code becomes the open id the server signs in: a new user sets up the profile, a known one goes to Main. */
    @Test
    public void weChatLoginSignsInWithTheOpenId() {
        // The controller is kept so that the first activity can be destroyed before the second
        // login, leaving one live LoginActivity.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(UserSettingActivity.class.getName(), weChatLogin(first.get()).getComponent().getClassName());
        Store.User user = server.user(SharedPrefrenceUtil.getLong(XApplication.getContext(), "viewId", 0));
        // WeChat nicknames are checked against characters 1 to 6 of the open id, while QQ ones are
        // checked against the first six.
        assertEquals("微信" + user.wxOpenId.substring(1, 7), XApplication.getCurrentUser().getNickname());
        first.destroy();

        synchronized (server.state()) { // the profile was set up
            user.nickname = "小薇";
            user.gender = 2;
        }
        // The same WeChat open id signs in to the same user, now with a profile, so the app goes
        // to Main and keeps the old viewId.
        assertEquals(MainActivity.class.getName(), weChatLogin(open(LoginActivity.class)).getComponent().getClassName());
        assertEquals(user.viewId, SharedPrefrenceUtil.getLong(XApplication.getContext(), "viewId", 0));
    }

    /** Taps the WeChat button, runs the WXEntryActivity that WeChat answers with, returns what the login opened. */
    private static Intent weChatLogin(LoginActivity login) {
        clickButton(login, "微信登录");
        // follow returns the WXEntryActivity that the login started. Both it and the login must
        // finish for the round trip to count as complete.
        WXEntryActivity answer = follow(login, WXEntryActivity.class);
        waitFor("wechat login", login::isFinishing);
        assertTrue(answer.isFinishing());
        return nextStarted(login);
    }

    /** Clicks the login button that holds the text (the QQ and WeChat buttons have no id). */
    private static void clickButton(LoginActivity login, String text) {
        // The text is matched on a child TextView, and its parent is clicked because the listener
        // sits on the container. If no view holds the text, get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        login.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // Idling the main looper runs the work the click posted before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void badPhoneNumberIsRefusedLocally() {
        // A malformed number is refused with a toast before any request, so the server never
        // issues a code for it.
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phonenum_edit)).setText("12345");
        click(login.getWindow().getDecorView(), R.id.login_securitycode_text_btn);
        assertEquals("手机号码输入错误", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("12345"));
    }
}
