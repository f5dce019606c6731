/*
 * Covers the main screen after a real login. logInToMain runs LoginActivity against the server,
 * waits until the device is registered and the notice session exists, then opens MainActivity from
 * LoginActivity's intent. The first test seeds offline messages, a prompt and a location fix, and
 * runs the delayed startup sync. It then checks the badge, the prompt dialog and the server's
 * state, and switches through the tabs. The second test offers a newer version and checks the
 * installer intent and the downloaded bytes.
 */
package com.ixvilia.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.activity.LoginActivity;
import com.ixvilia.im.fragments.HomeFragment;
import com.ixvilia.im.fragments.MsgFragment;
import com.ixvilia.im.fragments.MyFragment;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.DeviceUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.server.StandInClient;
import standin.server.Store;

/** J5 and J6: the main screen after a returning user's login. */
public class MainActivityTest extends AppTest {

    /** Logs the server's user in through LoginActivity (sessions, device) and opens Main as it asks. */
    public static MainActivity logInToMain(String phone) {
        LoginActivity login = logIn(phone);
        Context context = XApplication.getContext();
        // Both must be in place before following; otherwise MainActivity would open while the
        // login's background work is still running.
        waitFor("device and notice session", () -> !SharedPrefrenceUtil.getString(context, "channelId", "").isEmpty()
                && DatabaseUtils.instance().getLatestSessionByType(2) != null);
        return follow(login, MainActivity.class);
    }

    private static MaterialDialog dialog(String title) {
        // Polls because the dialog only appears after a network answer; matching the title skips
        // any other MaterialDialog that was shown first.
        waitFor(title, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean shown(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment counts as shown only when it is added and not hidden; the tab switches below
        // hide fragments rather than removing them.
        return f != null && f.isAdded() && !f.isHidden();
    }

    @Test
    public void startupSyncsLocationDeviceAndOfflineMessagesAndTabsSwitch() throws Exception {
        Store.User me = server.createUser("13900139001", "老王", 1);
        server.setPrompt("邀请好友", "把愿望分享给QQ好友", "去分享", 1);
        MainActivity main = logInToMain("13900139001");
        View root = main.getWindow().getDecorView();
        server.sendNotice(me.viewId, "欢迎回来"); // the socket is not open: kept offline
        // and two from a user the app has no session or brief of yet
        Store.User her = server.createUser("13900139003", "小美", 2);
        // Her phone connects as a plain socket client on its own registered device, so her
        // messages pass through the server like any user's.
        StandInClient herPhone = StandInClient.connect(her.viewId, server.registerDevice(her.viewId, "her-phone"));
        String ours = String.valueOf(server.p2p(her.viewId, me.viewId));
        herPhone.say(ours, "在吗");
        herPhone.say(ours, "周末有空吗");
        // Three are queued: the notice and her two messages; the map is read under the state's
        // lock, because server threads change it.
        waitFor("kept offline", () -> { synchronized (server.state()) { return server.state().offline.get(me.viewId).size() == 3; } });
        // before hers, one that I sent from another phone to someone else
        long elsewhere = server.p2p(me.viewId, server.createUser("13900139004", "老李", 1).viewId);
        synchronized (server.state()) {
            // the server's JSON classes are not the app's: the message is handled as a plain map
            @SuppressWarnings("unchecked")
            List<Object> queued = (List<Object>) (List<?>) server.state().offline.get(me.viewId);
            @SuppressWarnings("unchecked")
            Map<String, Object> mine = new HashMap<>((Map<String, Object>) queued.get(1));
            // The copy of her first message keeps its other fields but gets a new chatId, me as
            // sender and the other session, so the app receives a message it sent itself.
            mine.put("chatId", "sent-from-my-other-phone");
            mine.put("appUserId", me.viewId);
            mine.put("sessionId", String.valueOf(elsewhere));
            queued.add(1, mine);
        }

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        Bundle place = new Bundle();
        place.putString("city", "上海市");
        place.putString("district", "黄浦区");
        fix.setExtras(place);
        // The fix goes to the app's location listeners; its extras carry the city and district
        // that the app joins into its location text, checked further down as one string.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the delayed startup sync

        // Four messages were queued, and the badge must come to show 3.
        waitFor("offline message badge", () -> root.findViewById(R.id.new_schat_count).getVisibility() == View.VISIBLE);
        waitFor("badge counts all three", () -> "3".equals(text(root, R.id.new_schat_count)));
        assertEquals("邀请好友", dialog("邀请好友").getTitleView().getText().toString());
        // The latitude arriving on the server shows that the location sync ran.
        waitFor("location on the server", () -> Double.valueOf(31.23).equals(server.user(me.viewId).lat));
        assertEquals("上海市黄浦区", XApplication.getLoc().getLocation());
        synchronized (server.state()) {
            assertEquals(121.47, server.state().users.get(me.viewId).lon, 1e-9);
            // Once the app has fetched the queue, its entry is gone, and promptSeen records that
            // the prompt was shown.
            assertFalse(server.state().offline.containsKey(me.viewId));
            assertTrue(server.state().promptSeen.contains(me.viewId));
            // The device registered at login holds the app version, found by the same unique id
            // that the app reports.
            assertEquals("3.8.2", server.state().devices.get(DeviceUtil.getDeviceUniqueId(main)).info.get("appVersion"));
        }

        Fragment home = main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME");
        // Home is the first tab shown; it is kept so that switching back later can be checked to
        // reuse the same instance.
        assertTrue(home instanceof HomeFragment && shown(main, "FRAGMENT_HOME"));
        click(root, R.id.radio_button_my);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_MY") instanceof MyFragment);
        assertTrue(shown(main, "FRAGMENT_MY"));
        assertFalse(shown(main, "FRAGMENT_HOME"));
        click(root, R.id.radio_button_msg);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_MSG") instanceof MsgFragment);
        assertFalse(shown(main, "FRAGMENT_MY"));
        click(root, R.id.radio_button_multisession);
        assertTrue(shown(main, "FRAGMENT_MULTISESSION"));
        assertFalse(shown(main, "FRAGMENT_MSG"));
        click(root, R.id.radio_button_home);
        assertSame(home, main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME"));
        assertTrue(shown(main, "FRAGMENT_HOME"));
        assertFalse(shown(main, "FRAGMENT_MULTISESSION"));
    }

    /** J6: a newer version on the server is offered at startup, downloaded and handed to the installer. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // The server serves these bytes under this key; the downloaded file is compared with them
        // byte for byte at the end.
        byte[] apk = "apk of 3.9.0".getBytes(StandardCharsets.UTF_8);
        synchronized (server.state()) {
            server.state().files.put("apk/ixvilia-3.9.0.apk", apk);
        }
        // The download URL's path matches the key stored above, and "12" becomes the size in the
        // dialog's title.
        server.setLatestVersion("3.9.0", "http://cdn.example/apk/ixvilia-3.9.0.apk", "12", List.of("语音愿望", "修复已知问题"));
        server.createUser("13900139002", "老李", 1);
        MainActivity main = logInToMain("13900139002");
        // One simulated second lets the delayed startup check that offers the update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        MaterialDialog update = dialog("新版本( 12 M)");
        // Each feature line ends with a newline, the last one included.
        assertEquals("语音愿望\n修复已知问题\n", update.getContentView().getText().toString());
        update.getActionButton(DialogAction.POSITIVE).performClick();
        // The app's own process is killed after it hands the apk to the installer, so wasKilled
        // marks that the install step is done.
        waitFor("installer", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent install = shadowOf(main).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) install = shadowOf(main).getNextStartedActivity();
        // Earlier started intents are skipped until the first ACTION_VIEW, which must carry the
        // package-archive type and point at a file holding exactly the served bytes.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
