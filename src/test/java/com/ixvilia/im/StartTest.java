package com.ixvilia.im;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixvilia.im.activity.FlyLeafActivity;
import com.ixvilia.im.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** J1: the splash screen routes by the saved token. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutTokenSplashOpensLogin() {
        FlyLeafActivity splash = Robolectric.buildActivity(FlyLeafActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
