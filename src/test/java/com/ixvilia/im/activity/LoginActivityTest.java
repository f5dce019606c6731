package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J2: phone login. */
public class LoginActivityTest extends AppTest {

    @Test
    public void smsLoginOfNewUserOpensProfileSetup() {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phonenum_edit)).setText("13800138000");
        click(login.getWindow().getDecorView(), R.id.login_securitycode_text_btn);
        waitFor("sms code", () -> server.lastSmsCode("13800138000") != null);
        ((EditText) login.findViewById(R.id.login_securitycode_edit)).setText(server.lastSmsCode("13800138000"));
        click(login.getWindow().getDecorView(), R.id.login_login_text_btn);
        waitFor("login", () -> login.isFinishing());
        Intent next = nextStarted(login);
        assertEquals(UserSettingActivity.class.getName(), next.getComponent().getClassName());
        long viewId = SharedPrefrenceUtil.getLong(XApplication.getContext(), "viewId", 0);
        assertNotNull(server.user(viewId));
        assertEquals(server.user(viewId).token, SharedPrefrenceUtil.getString(XApplication.getContext(), "token", ""));
    }

    @Test
    public void badPhoneNumberIsRefusedLocally() {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phonenum_edit)).setText("12345");
        click(login.getWindow().getDecorView(), R.id.login_securitycode_text_btn);
        assertEquals("手机号码输入错误", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("12345"));
    }
}
