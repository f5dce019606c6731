/*
 * Runs group chats against the test server. Other members take part through StandInClient
 * connections, whose received frames the tests read. openLobby starts the app's socket service,
 * waits for the server to see the connection, and opens the only group from the Groups tab. The
 * tests then check history and notices, sending and receiving text and photos, muting, a failed
 * upload, clearing the chat, and what a plain member may do. frame, row and positive wait on the
 * server, the list and dialogs so that each check follows the asynchronous step it depends on.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.model.ChatMsg;
import com.ixvilia.im.model.beans.BodyExtend;
import com.ixvilia.im.service.SystemServices;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.ImageUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInClient;
import standin.server.Store;

/** J28: the Groups tab and a group chat among three users. */
public class MultiChatActivityTest extends AppTest {

    @Test
    public void groupsTabSyncsAndTheGroupChatTalksAmongThree() throws Exception {
        Store.User me = signIn("13800138020", "老李", 1);
        // Role type 2 is what lets this user mute someone later. memberMayMentionButNotMute skips
        // it and sees no mute button.
        server.setRoleType(me.viewId, 2);
        Store.User red = server.createUser("13800138021", "小红", 2);
        Store.User qiang = server.createUser("13800138022", "阿强", 1);
        long lobby;
        synchronized (server.state()) {
            // The lobby id comes from the server's state under its lock. It is the only group, and
            // its id as a string is the chat target.
            lobby = server.state().lobbyId;
        }
        String group = String.valueOf(lobby);
        // Two further members connect as devices, so each has a frame queue the test can read.
        StandInClient redPhone = StandInClient.connect(red.viewId, server.registerDevice(red.viewId, "red-phone"));
        StandInClient qiangPhone = StandInClient.connect(qiang.viewId, server.registerDevice(qiang.viewId, "qiang-phone"));
        redPhone.say(group, "大家好");
        // The first message must be stored before the chat opens, so the history holds exactly one
        // row.
        waitFor("history", () -> server.messages(lobby).size() == 1);
        // The notice holds HTML tags, and the pager shows only their text: "周六<b>爬山</b>" is
        // displayed as "周六爬山".
        server.postGroupNotice(lobby, red.viewId, "周六<b>爬山</b>");

        MultiChatActivity chat = openLobby(me);
        View root = chat.getWindow().getDecorView();
        ListView rows = chat.findViewById(R.id.chat_list);
        waitFor("history rows", () -> rows.getAdapter().getCount() == 1);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("小红", text(first, R.id.chat_nickname));
        assertEquals("大家好", text(first, R.id.chat_msg_text));
        ViewPager notices = chat.findViewById(R.id.mchat_notices_viewpager);
        // The pager fills in asynchronously: first its adapter is set, then its one notice page is
        // added.
        waitFor("notice", () -> notices.getAdapter() != null && notices.getChildCount() == 1);
        assertEquals("周六爬山", text(notices.getChildAt(0), R.id.mchat_item_jump_content));

        ((EditText) chat.findViewById(R.id.view_control_bar_editor)).setText("今晚吃火锅");
        click(root, R.id.view_control_bar_sender);
        // The sent text becomes the server's second stored message.
        waitFor("text stored", () -> server.messages(lobby).size() == 2);
        assertTrue(server.messages(lobby).get(1).contains("\"今晚吃火锅\""));
        // Red receives it with the sender's viewId. frame discards Qiang's frames up to the same
        // text, so his next frame is the one after it.
        assertTrue(frame(redPhone, "今晚吃火锅").contains("\"appUserId\":" + me.viewId));
        frame(qiangPhone, "今晚吃火锅");
        qiangPhone.say(group, "好啊");
        // Qiang's reply is the third row, shown with his nickname.
        waitFor("text received", () -> rows.getAdapter().getCount() == 3);
        assertEquals("好啊", text(row(rows, 2), R.id.chat_msg_text));
        assertEquals("阿强", text(row(rows, 2), R.id.chat_nickname));

        devicePicture(40, 40);
        // Opens the extra panel and then the album, picks the picture and confirms. The upload
        // must succeed before the server stores a fourth message.
        click(root, R.id.view_control_bar_more);
        click(root, R.id.view_control_more_album);
        pickPicture();
        positive();
        waitFor("photo stored", () -> server.messages(lobby).size() == 4);
        // The photo frame carries its URL in body.content. The part after the image host prefix is
        // the key under which the server kept the uploaded file.
        JSONObject photo = JSON.parseObject(frame(redPhone, "\"type\":2"));
        String url = photo.getJSONObject("body").getString("content");
        synchronized (server.state()) {
            assertTrue(server.state().files.containsKey(url.substring("http://images.example/".length())));
        }
        // A photo of my own shows in chat_image, and one from another member in chat_item_image.
        // Red sends back the same URL with a size so the incoming case can be checked.
        assertEquals(View.VISIBLE, row(rows, 3).findViewById(R.id.chat_image).getVisibility());
        redPhone.post(group, 2, "{\"content\":\"" + url + "\",\"width\":40,\"height\":40}");
        waitFor("photo received", () -> rows.getAdapter().getCount() == 5);
        assertEquals(View.VISIBLE, row(rows, 4).findViewById(R.id.chat_item_image).getVisibility());

        // Row 2 is Qiang's reply. Tapping his avatar opens a popup whose mute entry, once
        // confirmed, adds him to the server's muted set.
        row(rows, 2).findViewById(R.id.mchat_avatar).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup, R.id.popup_black);
        positive();
        waitFor("muted", () -> { synchronized (server.state()) { return server.state().muted.contains(qiang.viewId); } });
        // Red's queue is cleared so that any frame arriving now could only come from the muted
        // message. None arrives within 500 ms, and the server still holds 5 messages.
        redPhone.received.clear();
        qiangPhone.say(group, "我被禁言了吗");
        assertNull(redPhone.nextText(500));
        assertEquals(5, server.messages(lobby).size());

        // a photo that the upload host refuses is not sent; its row keeps a mask over what was not uploaded
        server.setUploadLimit(0);
        click(root, R.id.view_control_more_album);
        pickPicture();
        positive();
        waitFor("failure shown", () -> "图片发送失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The failed photo is not stored, but it stays as local row 5.
        assertEquals(5, server.messages(lobby).size());
        View failed = row(rows, 5);
        // The mask covers the share that was not uploaded: its height is the scaled height times
        // (1 − rate), cut to an int. For example, a rate of 0.25 and a scaled height of 200 give a
        // mask of 150.
        double left = 1 - ((BodyExtend) ((ChatMsg<?>) rows.getAdapter().getItem(5)).get_extend()).getUploadingRate();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.chat_image_mask).getVisibility());
        assertEquals((int) (ImageUtil.sizeFromOrigin(40, 40).getHeight() * left), failed.findViewById(R.id.chat_image_mask).getLayoutParams().height);
        // A recycled view given to a text row must hide the mask again, or the failed photo's mask
        // would show on it.
        View reused = rows.getAdapter().getView(1, failed, rows); // the row recycled for my text
        assertEquals(View.GONE, reused.findViewById(R.id.chat_image_mask).getVisibility());

        // The first item of the title menu clears the chat. Both the list and the local database
        // rows for this group end up empty.
        click(root, R.id.base_title_button_right);
        ListView menu = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(DatabaseUtils.instance().selectChatList(group, "").isEmpty());
    }

    /**
     * A member (no admin) sees no mute button on another's avatar; @ puts the name in the editor.
     * The history lists a photo without its size and a message without a body, the notices one
     * from no user. The notices pager holds a whole notice row (native graphics: measured with
     * real text); the group opened twice shows them in both.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberMayMentionButNotMute() throws Exception {
        // signIn without setRoleType makes this user a plain member.
        Store.User me = signIn("13800138023", "小白", 2);
        Store.User red = server.createUser("13800138024", "小红", 2);
        long lobby;
        synchronized (server.state()) {
            lobby = server.state().lobbyId;
        }
        StandInClient redPhone = StandInClient.connect(red.viewId, server.registerDevice(red.viewId, "red-phone"));
        redPhone.say(String.valueOf(lobby), "大家好");
        // A photo without a width and height, and a message with a null body, must still give
        // rows: the photo keeps its image view, and row 2 exists.
        redPhone.post(String.valueOf(lobby), 2, "{\"content\":\"http://images.example/u1/photo\"}"); // a photo without its size
        redPhone.post(String.valueOf(lobby), 1, null); // a message without a body
        waitFor("history", () -> server.messages(lobby).size() == 3);
        // Sender 0 stands for a notice that comes from no user, and the pager still shows it.
        server.postGroupNotice(lobby, 0, "群规: 文明聊天"); // the operator's, from no user
        server.postGroupNotice(lobby, red.viewId, "周六爬山");
        MultiChatActivity chat = openLobby(me);
        ViewPager notices = chat.findViewById(R.id.mchat_notices_viewpager);
        waitFor("notices", () -> notices.getChildCount() == 2);
        View notice = notice(notices, "周六爬山");
        // The notice is measured at the pager's exact width with unlimited height, and it must fit
        // the pager's height. Native graphics mode makes the text measure its real size.
        notice.measure(View.MeasureSpec.makeMeasureSpec(notices.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(notice.getMeasuredHeight() + " > " + notices.getHeight(), notice.getMeasuredHeight() <= notices.getHeight());
        assertNotNull(notice(notices, "群规: 文明聊天"));
        ListView rows = chat.findViewById(R.id.chat_list);
        waitFor("history rows", () -> rows.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.chat_item_image).getVisibility());
        assertNotNull(row(rows, 2));
        row(rows, 0).findViewById(R.id.mchat_avatar).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // As a member, the mute entry is hidden. Tapping @ puts the name with a trailing space
        // into the editor.
        assertEquals(View.GONE, popup.findViewById(R.id.popup_black).getVisibility());
        click(popup, R.id.popup_aite);
        assertEquals("@小红 ", text(chat.getWindow().getDecorView(), R.id.view_control_bar_editor));

        // the group opened once more over the first: each pager shows the notices
        ViewPager again = openLobby(me).findViewById(R.id.mchat_notices_viewpager);
        waitFor("notices again", () -> again.getChildCount() == 2);
        assertNotNull(notice(again, "周六爬山"));
        assertNotNull(notice(notices, "周六爬山"));
    }

    /** The notices pager's page showing this text, or null. */
    private static View notice(ViewPager pager, String content) {
        // Returns the first page whose jump text equals the content, comparing in child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.mchat_item_jump_content).equals(content)) return pager.getChildAt(i);
        }
        return null;
    }

    /** From the app's start: the socket service runs, the Groups tab lists the server's one group, a tap opens it. */
    private static MultiChatActivity openLobby(Store.User me) {
        // Firing the alarm starts the socket service. One second of looper time lets it run before
        // the test waits for the server to see this user connected.
        MainActivity main = open(MainActivity.class);
        SystemServices.fireAlarm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("socket", () -> server.isConnected(me.viewId));
        click(main.getWindow().getDecorView(), R.id.radio_button_multisession);
        ListView groups = main.findViewById(R.id.multisession_list);
        waitFor("groups", () -> groups.getAdapter().getCount() == 1);
        assertEquals("同城大厅", text(groups.getAdapter().getView(0, null, groups), R.id.session_item_title));
        // A click on position 0 with no view is enough for the item listener, and follow returns
        // the chat activity it started.
        groups.performItemClick(null, 0, 0);
        return follow(main, MultiChatActivity.class);
    }

    /** The next frame the device received that contains the text. */
    private static String frame(StandInClient phone, String text) throws InterruptedException {
        // Frames are taken in arrival order, and those that do not match are dropped for good, so
        // later calls see only frames after the match. Five seconds with no frame fails the test.
        for (String f = phone.nextText(5000); f != null; f = phone.nextText(5000)) {
            if (f.contains(text)) return f;
        }
        throw new AssertionError("no frame with " + text);
    }

    /** The row on screen, scrolled to. */
    private static View row(ListView rows, int position) {
        // Idling first lets the scroll to the last row finish, so setSelection is not overridden.
        // The child index is taken relative to the first visible position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // listViewToLast runs 150 ms later
        rows.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    private static void positive() {
        // Waits until a MaterialDialog is showing, presses its positive button, then runs the work
        // that the press posted.
        waitFor("confirm", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
