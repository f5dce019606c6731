package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** J4: the first-time profile of a user who has just logged in with a new phone number. */
public class UserSettingActivityTest extends AppTest {

    /** Logs in with a new phone number through LoginActivity and opens the screen it starts. */
    private static UserSettingActivity newUser(String phone) {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phonenum_edit)).setText(phone);
        click(login.getWindow().getDecorView(), R.id.login_securitycode_text_btn);
        waitFor("sms code", () -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.login_securitycode_edit)).setText(server.lastSmsCode(phone));
        click(login.getWindow().getDecorView(), R.id.login_login_text_btn);
        waitFor("login", login::isFinishing);
        return Robolectric.buildActivity(UserSettingActivity.class, nextStarted(login)).setup().get();
    }

    /** Puts one picture in the device's MediaStore, which the picker lists. */
    private static void devicePicture() throws Exception {
        File file = new File(XApplication.getContext().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{file.getPath()});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @Test
    public void genderRandomNameOwnAvatarAndBirthdayAreSavedThenMainOpens() throws Exception {
        devicePicture();
        UserSettingActivity setting = newUser("13800138010");
        View root = setting.getWindow().getDecorView();
        long viewId = SharedPrefrenceUtil.getLong(XApplication.getContext(), "viewId", 0);

        click(root, R.id.usersetting_women_text);
        assertEquals(View.VISIBLE, root.findViewById(R.id.usersetting_others).getVisibility());
        waitFor("random nickname", () -> !text(root, R.id.usersetting_name_edit).isEmpty());
        String first = text(root, R.id.usersetting_name_edit);
        click(root, R.id.usersetting_nickname_refresh);
        waitFor("next nickname", () -> !text(root, R.id.usersetting_name_edit).equals(first));

        // the new user has no avatar yet: submitting is refused on the device
        click(root, R.id.usersetting_done_text_btn);
        assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.user(viewId).gender);

        click(root, R.id.usersetting_avatar_refresh);
        waitFor("random avatar", () -> XApplication.getUser_2().getAvatar().contains("/sys/avatar/2/"));
        click(root, R.id.usersetting_avatar); // own picture instead
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = picker.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("own avatar uploaded", () -> server.user(viewId).avatar.startsWith("http://cdn.example/u" + viewId + "/"));
        String avatar = server.user(viewId).avatar;
        synchronized (server.state()) {
            assertTrue(server.state().files.containsKey(avatar.substring("http://cdn.example/".length())));
        }

        assertEquals("1996-09-09", text(root, R.id.usersetting_birthday));
        click(root, R.id.usersetting_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1995, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995-05-20", text(root, R.id.usersetting_birthday));

        ((EditText) root.findViewById(R.id.usersetting_name_edit)).setText("小雨");
        click(root, R.id.usersetting_done_text_btn);
        waitFor("saved", setting::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertTrue(SharedPrefrenceUtil.getBoolean(XApplication.getContext(), "my_setting", false));
        Store.User user = server.user(viewId);
        assertEquals("小雨", user.nickname);
        assertEquals(2, user.gender);
        assertEquals("1995-05-20", user.birthday);
        assertEquals(avatar, user.avatar);
    }
}
