/*
 * Shared harness for the job tests. Before each test it starts and resets the in-JVM server and
 * unsticks EventBus's main-thread poster. After each test it clears the app's static socket, user,
 * location, database and bus subscribers. In between, subclasses drive screens with open, follow,
 * click and text, and use waitFor for network answers that arrive on other threads. They seed a
 * signed-in user directly with signIn, or log in through the SMS flow with logIn. They feed the
 * image picker with devicePicture, then pickPicture. click and pickPicture idle the main looper
 * themselves, so a test can read views right after them.
 */
package com.ixvilia.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.im.activity.LoginActivity;
import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Base of the job tests: the stand-in server runs in this JVM, each test starts from an empty
 * server and an app without process-wide leftovers of the previous test (Robolectric keeps
 * static fields between tests).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /**
     * Static so that the static helpers and their waitFor conditions can reach it; startServer
     * reassigns it before every test.
     */
    protected static StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // reset empties what the previous test stored, so each test starts from an empty server.
        server.reset();
        // Robolectric empties the main looper after each test: a delivery message of the bus's
        // main-thread poster dropped there leaves it marked active, and it never delivers again.
        Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        Object poster = posterField.get(EventBus.getDefault());
        // Holding the poster's monitor makes the flag reset and the queue drain a single step for
        // any code that synchronizes on the poster.
        synchronized (poster) {
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            // With handlerActive false, the next post sends a fresh message to the main looper
            // instead of waiting on one that was dropped.
            active.setBoolean(poster, false);
            Field queue = poster.getClass().getDeclaredField("queue");
            queue.setAccessible(true);
            java.lang.reflect.Method poll = queue.getType().getDeclaredMethod("poll");
            poll.setAccessible(true);
            // poll returns null once the queue is empty; every earlier result is a delivery whose
            // message was dropped, and it is discarded so it cannot reach this test's subscribers.
            while (poll.invoke(queue.get(poster)) != null) {
                // stale deliveries of the previous test
            }
        }
    }

    @After
    public void clearStatics() throws Exception {
        // Each call resets app-wide static state that would otherwise carry over to the next test
        // in the same sandbox.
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
        // The 15 s deadline is wall-clock time rather than looper time, because the answers come
        // from real threads; a condition that already holds returns after a single idle, without
        // sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // The 20 ms pause gives network threads time to post their results before the next
                // idle runs them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in as the server's user the way LoginActivity leaves the app: token and profile in prefs. */
    protected static Store.User signIn(String phone, String nickname, int gender) {
        // The server creates the user first, so the viewId and token written to prefs are ones it
        // knows.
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
        // setup runs create, start, postCreate, resume and visible; this overload returns the
        // controller so a test can drive the lifecycle further.
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        // Same as above, but returns the activity itself.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The next activity that the given one started (its class name), or null. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the activity that the given one started, after checking that it is of this type. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        // A started activity of the wrong class fails the assertion; if nothing was started, next
        // is null and a NullPointerException is thrown instead.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The started intent is passed on, so the new screen sees the extras that the old one put
        // in.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        // A missing id gives an AssertionError that names the resource entry, rather than a bare
        // NullPointerException.
        if (v == null) throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        v.performClick();
        // Idling after the click runs whatever the click posted to the main looper, such as
        // fragment transactions or dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the server's user with this phone in through LoginActivity (SMS code from the server's log). */
    protected static LoginActivity logIn(String phone) {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phonenum_edit)).setText(phone);
        // Asking for a code makes the server log one for this phone; the test reads it back with
        // lastSmsCode.
        click(login.getWindow().getDecorView(), R.id.login_securitycode_text_btn);
        waitFor("sms code", () -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.login_securitycode_edit)).setText(server.lastSmsCode(phone));
        click(login.getWindow().getDecorView(), R.id.login_login_text_btn);
        // LoginActivity finishing marks the end of the login round trip; the finished activity is
        // returned so callers can follow what it started.
        waitFor("login", login::isFinishing);
        return login;
    }

    /** Puts one picture file of the given size in the device's MediaStore (the picker lists it). */
    protected static void devicePicture(int w, int h) throws Exception {
        // Every call writes to the same path, so the size from the latest call wins.
        File file = new File(XApplication.getContext().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The provider is registered under MediaStore's authority, so the picker's queries reach
        // it; every query, whatever its uri or selection, returns one row whose DATA column is the
        // picture's path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{file.getPath()});
                return c;
            }
            // Writes are not supported: insert gives no uri, and delete and update change zero
            // rows.
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /** Picks the device's picture in the picker dialog. */
    protected static void pickPicture() {
        // Uses the newest AlertDialog, so the screen must have just shown its picker.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = picker.getListView();
        // Clicking row 0 selects the single picture from devicePicture; the positive button then
        // confirms the choice.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
