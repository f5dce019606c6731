/*
 * Logs an existing user in to Main, opens settings from the My tab, and works through the settings
 * screen in order. It toggles push, clears a planted 3 MiB image cache file, follows the links to
 * other screens, checks for updates and finally logs out. After logout it checks what the app
 * cleared locally and what the server released or kept.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.MainActivityTest;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.common.WebViewActivity;
import com.ixvilia.im.util.DeviceUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** J7: the settings screen, opened from the My tab of the main screen. */
public class MySettingActivityTest extends AppTest {

    /**
     * Each call takes one started intent, so the links are checked in the order they are clicked.
     */
    private static String opens(MySettingActivity setting, int id) {
        click(setting.getWindow().getDecorView(), id);
        return nextStarted(setting).getComponent().getClassName();
    }

    @Test
    public void pushCacheLinksUpdateCheckAndLogOut() throws Exception {
        Store.User me = server.createUser("13900139003", "老张", 1);
        MainActivity main = MainActivityTest.logInToMain("13900139003");
        // One second of looper time lets Main settle before the tab switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(main.getWindow().getDecorView(), R.id.radio_button_my);
        View my = main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_MY").getView();
        click(my, R.id.base_title_text_right); // 设置
        // The file goes into the image loader's disk cache before settings opens, so the size
        // shown counts it: 3 × 1024 × 1024 bytes is displayed as "3 M".
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "picture");
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            f.setLength(3 * 1024 * 1024);
        }
        MySettingActivity setting = follow(main, MySettingActivity.class);
        View root = setting.getWindow().getDecorView();

        // The push switch goes to the server as 0 and is also saved locally under "my_like_push".
        click(root, R.id.my_setting_setting_push);
        waitFor("push off on the server", () -> server.user(me.viewId).pushSwitch == 0);
        assertEquals(0, SharedPrefrenceUtil.getInt(setting, "my_like_push", 1));

        assertEquals("3 M", text(root, R.id.my_setting_cache_cleaner_text));
        click(root, R.id.my_setting_cache_cleaner_text);
        assertEquals("0 M", text(root, R.id.my_setting_cache_cleaner_text));
        // Clearing the cache resets the figure to "0 M" and deletes the planted file.
        assertFalse(cached.exists());

        click(root, R.id.my_setting_help);
        Intent help = nextStarted(setting);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // Help opens the web view with its title passed as an extra.
        assertEquals("帮助", help.getStringExtra("title"));
        assertEquals(ActivityActivity.class.getName(), opens(setting, R.id.my_setting_activity));
        assertEquals(FeelBackActivity.class.getName(), opens(setting, R.id.my_setting_feelback));
        assertEquals(BlackActivity.class.getName(), opens(setting, R.id.my_setting_setting_blacklist));

        assertEquals("V3.8.2", text(root, R.id.version_code));
        // The version is checked, and the toast reports it is already the latest.
        click(root, R.id.my_setting_version);
        assertEquals("当前版本是最新版", ShadowToast.getTextOfLatestToast());

        click(root, R.id.my_setting_setting_quit);
        MaterialDialog quit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出吗?", quit.getTitleView().getText().toString());
        Context context = XApplication.getContext();
        String device = DeviceUtil.getDeviceUniqueId(context);
        // The device must be bound to this user before logout, or the server's release of it could
        // not be seen.
        waitFor("device bound", () -> { synchronized (server.state()) { return server.state().devices.get(device).userId == me.viewId; } });
        // On this dialog it is the negative button that confirms the logout.
        quit.getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor("logged out", setting::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        // Logout starts Login and finishes both settings and the Main behind it.
        assertTrue(main.isFinishing());
        synchronized (server.state()) {
            // The server has released the device, and the app has cleared its token, channelId and
            // current user. The push setting stays on the server.
            assertEquals(0, server.state().devices.get(device).userId); // the server let the device go
        }
        assertEquals("", SharedPrefrenceUtil.getString(context, "token", ""));
        assertEquals("", SharedPrefrenceUtil.getString(context, "channelId", ""));
        assertEquals(0, XApplication.getCurrentUser().getViewId());
        assertEquals(0, server.user(me.viewId).pushSwitch); // the server keeps the setting for the next login
    }
}
