/*
 * Builds FlyLeafActivity through its full Robolectric setup and checks which activity it starts
 * next. The choice depends on the "token" and "my_setting" values in shared preferences. Without a
 * token it goes to LoginActivity, with a token but no flag to UserSettingActivity, and with both
 * to MainActivity only after a delay on the main looper.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixvilia.im.AppTestRunner;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J1: the splash screen routes by the saved token and profile flag. */
@RunWith(AppTestRunner.class)
public class FlyLeafActivityTest {

    /**
     * Builds a fresh splash activity each call and returns the first intent it started. With
     * nothing started this is null, so the getComponent calls of the callers would throw.
     */
    private static Intent splash() {
        FlyLeafActivity splash = Robolectric.buildActivity(FlyLeafActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutTokenSplashOpensLogin() {
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void withTokenSplashOpensProfileSetupOrMainAfterDelay() {
        Context context = XApplication.getContext();
        // A token with the flag still unset routes to profile setup right away, without advancing
        // the looper clock.
        SharedPrefrenceUtil.putString(context, "token", "t0k3n");
        assertEquals(UserSettingActivity.class.getName(), splash().getComponent().getClassName());

        SharedPrefrenceUtil.putBoolean(context, "my_setting", true);
        FlyLeafActivity splash = Robolectric.buildActivity(FlyLeafActivity.class).setup().get();
        // With the flag set, routing to Main is delayed. At 1400 ms of looper time nothing has
        // started, and after 100 ms more (1500 in all) Main has, so the delay lies between those
        // two values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
