package com.ixvilia.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Base of the job tests: the stand-in server runs in this JVM, each test starts from an empty
 * server and an app without process-wide leftovers of the previous test (Robolectric keeps
 * static fields between tests).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        server.reset();
    }

    @After
    public void clearStatics() throws Exception {
        WebSocketService.closeWebSocket();
        XApplication.setUser(null);
        XApplication.setLoc(null);
        DatabaseUtils.clearInstance();
        // The same default bus stays (AmayaModel keeps it in a static field): only its subscribers go.
        for (String name : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
            Field field = EventBus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(EventBus.getDefault())).clear();
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in as the server's user the way LoginActivity leaves the app: token and profile in prefs. */
    protected static Store.User signIn(String phone, String nickname, int gender) {
        Store.User user = server.createUser(phone, nickname, gender);
        android.content.Context context = XApplication.getContext();
        SharedPrefrenceUtil.putLong(context, "viewId", user.viewId);
        SharedPrefrenceUtil.putString(context, "token", user.token);
        SharedPrefrenceUtil.putString(context, "nickname", user.nickname);
        SharedPrefrenceUtil.putString(context, "avatar", user.avatar);
        SharedPrefrenceUtil.putInt(context, "my_gender", gender);
        SharedPrefrenceUtil.putBoolean(context, "my_setting", true);
        XApplication.setUser(null);
        return user;
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The next activity that the given one started (its class name), or null. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
