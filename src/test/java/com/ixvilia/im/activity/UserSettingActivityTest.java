/*
 * Walks a new user's first profile screen. Picking a gender shows the rest of the form and fetches
 * random nicknames. Submitting without an avatar is refused on the device. A refused picture
 * upload keeps the random avatar, and an accepted one is stored on the server. The birthday is
 * changed through a date dialog. A nickname the server rejects leaves the screen open, and a valid
 * submit saves every field and starts the main screen.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** J4: the first-time profile of a user who has just logged in with a new phone number. */
public class UserSettingActivityTest extends AppTest {

    /** Logs in with a new phone number through LoginActivity and opens the screen it starts. */
    private static UserSettingActivity newUser(String phone) {
        // A phone number the server has not seen makes the login screen go on to this setup
        // screen, which follow() returns.
        LoginActivity login = logIn(phone);
        return follow(login, UserSettingActivity.class);
    }

    @Test
    public void genderRandomNameOwnAvatarAndBirthdayAreSavedThenMainOpens() throws Exception {
        devicePicture(40, 40);
        UserSettingActivity setting = newUser("13800138010");
        View root = setting.getWindow().getDecorView();
        // The login stored this viewId in preferences, and every server-side check below looks the
        // user up by it.
        long viewId = SharedPrefrenceUtil.getLong(XApplication.getContext(), "viewId", 0);

        // Choosing women reveals the usersetting_others section and starts an asynchronous
        // random-nickname fetch. That is why the name field is awaited, and why a refresh must
        // produce a different name.
        click(root, R.id.usersetting_women_text);
        assertEquals(View.VISIBLE, root.findViewById(R.id.usersetting_others).getVisibility());
        waitFor("random nickname", () -> !text(root, R.id.usersetting_name_edit).isEmpty());
        String first = text(root, R.id.usersetting_name_edit);
        click(root, R.id.usersetting_nickname_refresh);
        waitFor("next nickname", () -> !text(root, R.id.usersetting_name_edit).equals(first));

        // the new user has no avatar yet: submitting is refused on the device
        click(root, R.id.usersetting_done_text_btn);
        assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());
        // A gender still at 0 on the server proves that the refused submit sent nothing.
        assertEquals(0, server.user(viewId).gender);

        click(root, R.id.usersetting_avatar_refresh);
        // The random avatar's path holds the segment 2, the same value later saved as the user's
        // gender.
        waitFor("random avatar", () -> XApplication.getCurrentUser().getAvatar().contains("/sys/avatar/2/"));
        // the upload host refuses the picture: the random avatar stays and the dialog closes
        String random = XApplication.getCurrentUser().getAvatar();
        // With an upload limit of 0, every picture is refused. The limit is set back to
        // Long.MAX_VALUE before the real upload.
        server.setUploadLimit(0);
        click(root, R.id.usersetting_avatar);
        pickPicture();
        waitFor("upload refused", () -> "上传失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(random, XApplication.getCurrentUser().getAvatar());
        server.setUploadLimit(Long.MAX_VALUE);
        click(root, R.id.usersetting_avatar); // own picture instead
        pickPicture();
        // The user's own upload lands under a folder named after their viewId. The file key
        // checked next is the address minus the host prefix, read under the state lock that app
        // threads also take.
        waitFor("own avatar uploaded", () -> server.user(viewId).avatar.startsWith("http://cdn.example/u" + viewId + "/"));
        String avatar = server.user(viewId).avatar;
        synchronized (server.state()) {
            assertTrue(server.state().files.containsKey(avatar.substring("http://cdn.example/".length())));
        }

        // 1996-09-09 is the screen's preset birthday.
        assertEquals("1996-09-09", text(root, R.id.usersetting_birthday));
        click(root, R.id.usersetting_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so updateDate(1995, 4, 20) appears as 1995-05-20.
        date.updateDate(1995, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's listener before the birthday text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995-05-20", text(root, R.id.usersetting_birthday));

        // the server refuses an 18-character nickname: the dialog closes, so the user can retry
        ((EditText) root.findViewById(R.id.usersetting_name_edit)).setText("小雨".repeat(9));
        click(root, R.id.usersetting_done_text_btn);
        waitFor("refused", () -> "注册出错,请重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) root.findViewById(R.id.usersetting_name_edit)).setText("小雨");
        click(root, R.id.usersetting_done_text_btn);
        // The screen finishes only after a successful save, then starts MainActivity and sets the
        // my_setting flag.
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
