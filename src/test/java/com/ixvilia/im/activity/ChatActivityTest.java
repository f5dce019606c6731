/*
 * Drives one-to-one chats against the server, with the other user on a plain socket client.
 * connectApp registers the app's device and starts the socket service, otherDevice connects the
 * other user, and openChat opens ChatActivity by user id and waits for its session in the local
 * DB. The tests send and receive through the editor and list helpers, and check echo, paging, the
 * title menu, photo upload and viewing, and the face panel. They also check the paywall dialogs
 * that the server's chat check chooses. The paywall tests share the chat and me fields: paywall
 * and the test set them, and check and buyAndSend read them.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.adapter.DefaultPagerAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.ChatMsg;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.DateUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInClient;
import standin.server.Store;

/** J20-J23: one-to-one chat with a second user over the stand-in chat socket; photos, faces, paywall. */
public class ChatActivityTest extends AppTest {

    /** Registers the app's device (as /v2/device does) and starts the socket service as the alarm would. */
    public static void connectApp(Store.User me) {
        // The pref is written before the service is created, so the device id is in place when the
        // service connects.
        SharedPrefrenceUtil.putString(XApplication.getContext(), "channelId", server.registerDevice(me.viewId, "app-device"));
        // Only create is run; the socket opens on another thread, hence the wait that follows.
        Robolectric.buildService(WebSocketService.class).create();
        waitFor("app socket", WebSocketService::isWebSocketOpened);
    }

    /** The other user's phone: a plain socket client on its own device. */
    public static StandInClient otherDevice(Store.User other) throws Exception {
        // The device name includes the viewId, so each other user gets a device of their own.
        return StandInClient.connect(other.viewId, server.registerDevice(other.viewId, "device-" + other.viewId));
    }

    /** Opens the chat with the user as the profile, wish and message screens do, once it has its session. */
    public static ChatActivity openChat(long userId) {
        ChatActivity chat = open(ChatActivity.class,
                new Intent(XApplication.getContext(), ChatActivity.class).putExtra("userId", userId)).get();
        // The chat gets its session asynchronously; until it is in the DB, sends and the DB checks
        // below would find none.
        waitFor("session", () -> DatabaseUtils.instance().getSessionByUserViewId(userId) != null);
        return chat;
    }

    @SuppressWarnings("unchecked")
    public static List<ChatMsg> rows(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_list);
        List<ChatMsg> rows = new java.util.ArrayList<>();
        // A null adapter, before the chat has loaded anything, gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add((ChatMsg) list.getAdapter().getItem(i));
        }
        return rows;
    }

    public static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.view_control_bar_editor)).setText(text);
        click(chat.getWindow().getDecorView(), R.id.view_control_bar_sender);
    }

    static String content(ChatMsg m) {
        return m.getBody().getContent();
    }

    /** Taps a row of the newest list dialog. */
    public static void row(int row) {
        // Acts on the newest dialog only; position and id are both the row index.
        ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(ChatActivity chat, int row) {
        click(chat.getWindow().getDecorView(), R.id.base_title_button_right);
        row(row);
    }

    /**
     * The list pulled down at its top: the pull-to-refresh layout hands that to the screen's
     * handler (its header animation re-posts itself while the test clock stands still, so the
     * gesture itself is not played).
     */
    static void pullDown(ChatActivity chat) throws Exception {
        PtrFrameLayout ptr = chat.findViewById(R.id.chat_list_ptr);
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
        // One simulated second lets the screen's loading, and the refresh end it posts, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void textGoesBothWaysEchoMarksSentOlderFromDbClearAndSound() throws Exception {
        Store.User me = signIn("13800138020", "大叔甲", 1);
        Store.User her = server.createUser("13800138021", "小美", 2);
        server.setVip(me.viewId, 1);
        connectApp(me);
        StandInClient herPhone = otherDevice(her);

        ChatActivity chat = openChat(her.viewId);
        Session session = DatabaseUtils.instance().getSessionByUserViewId(her.viewId);
        // A one-to-one session has type 3, the same type that sentTo looks for on the server.
        assertEquals(3, session.getType());

        send(chat, "你好");
        assertEquals("", ((EditText) chat.findViewById(R.id.view_control_bar_editor)).getText().toString());
        // My message is in the list before any reply; its status changes once the server's echo
        // comes back.
        ChatMsg mine = rows(chat).get(0);
        assertEquals("你好", content(mine));
        JSONObject got = JSONObject.parseObject(herPhone.nextText(10000));
        assertEquals("你好", got.getJSONObject("body").getString("content"));
        // The echo sets status 2 on the row object, and the DB copy must carry it too.
        waitFor("echo marks it sent", () -> mine.getStatus() == 2);
        assertEquals(2, DatabaseUtils.instance().selectChatList(session.getView_id()).get(0).getStatus());

        herPhone.say(session.getView_id(), "你好呀");
        waitFor("her reply", () -> rows(chat).size() == 2);
        assertEquals("你好呀", content(rows(chat).get(1)));
        // Eleven more make 13 stored messages: mine, her reply, and eleven numbered ones, more
        // than one page of 10.
        for (int i = 0; i < 11; i++) {
            herPhone.say(session.getView_id(), "第" + i + "条");
        }
        waitFor("all stored", () -> DatabaseUtils.instance().selectChatList(session.getView_id()).size() == 13);
        synchronized (server.state()) {
            assertEquals(13, server.state().messages.get(Long.parseLong(session.getView_id())).size());
        }

        // reopened: the newest 10 from the DB, pulling down adds the older ones
        ChatActivity again = openChat(her.viewId);
        // A fresh screen loads the newest 10, numbered 1 to 10; pulling down adds the 3 older
        // ones, so row 0 becomes my first message.
        assertEquals(10, rows(again).size());
        assertEquals("第10条", content(rows(again).get(9)));
        pullDown(again);
        assertEquals(13, rows(again).size());
        assertEquals("你好", content(rows(again).get(0)));
        // counting unread chats and paging older ones closed their cursors
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(String.valueOf(open.getMessage()), String.valueOf(open.getMessage()).contains("CursorWindow"));
        }

        // two failed sends, both reported before the screen handles either
        String first = rows(again).get(0).getChatId(), second = rows(again).get(1).getChatId();
        // Both results are posted from one other thread before the main looper idles, so the
        // screen gets them back to back; each must mark its own message with status 5 in the DB.
        Thread socket = new Thread(() -> {
            EventBus.getDefault().post(new AmayaEvent.MESSAGE_SEND_RESULT(false, first));
            EventBus.getDefault().post(new AmayaEvent.MESSAGE_SEND_RESULT(false, second));
        });
        socket.start();
        socket.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, DatabaseUtils.instance().selectChatList(session.getView_id()).stream()
                .filter(c -> c.getStatus() == 5 && (c.getChat_id().equals(first) || c.getChat_id().equals(second))).count());

        // Row 1 of the title menu stores 0 under my_like_sound_schat, where 1 is the default when
        // the pref is absent.
        menu(again, 1); // sound off
        assertEquals(0, SharedPrefrenceUtil.getInt(XApplication.getContext(), "my_like_sound_schat", 1));
        // Row 0 clears both the list and the DB.
        menu(again, 0); // clear
        assertEquals(0, rows(again).size());
        assertTrue(DatabaseUtils.instance().selectChatList(session.getView_id()).isEmpty());

        // reopened with no messages: pulling down ends the refresh
        ChatActivity empty = openChat(her.viewId);
        // With no rows, the pull must end the refresh; PTR_STATUS_INIT means the layout went back
        // to rest instead of staying in its refreshing state.
        pullDown(empty);
        Field status = PtrFrameLayout.class.getDeclaredField("mStatus");
        status.setAccessible(true);
        assertEquals(PtrFrameLayout.PTR_STATUS_INIT, status.get(empty.findViewById(R.id.chat_list_ptr)));

        // a message kept from this day last year shows its date, not today's time
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // The message is built from JSON like one from the socket and saved with status 3; one
        // year back keeps the day and month but changes the year, so its row must show the full
        // yy/MM/dd HH:mm:ss form.
        ChatMsg old = ChatMsg.parseChatMsgByJSON("{\"chatId\":\"last-year\",\"sessionId\":\"" + session.getView_id() + "\",\"type\":1,"
                + "\"body\":{\"content\":\"去年今日\"},\"time\":" + lastYear.getTimeInMillis() + ",\"appUserId\":" + her.viewId + "}");
        old.setStatus(3);
        DatabaseUtils.instance().saveChat(old.toChat());
        ListView kept = openChat(her.viewId).findViewById(R.id.chat_list);
        assertEquals(DateUtil.format(lastYear.getTime(), "yy/MM/dd HH:mm:ss"), text(kept.getAdapter().getView(0, null, kept), R.id.chat_time));
    }

    @Test
    public void photoMessageIsUploadedSentAndShownFullScreenAndLeavesTheAvatar() throws Exception {
        Store.User me = signIn("13800138022", "大叔乙", 1);
        Store.User her = server.createUser("13800138023", "小丽", 2);
        server.setVip(me.viewId, 1);
        connectApp(me);
        StandInClient herPhone = otherDevice(her);

        // the My tab changed the avatar and stays alive behind the chat
        devicePicture(40, 40);
        MyActivity my = open(MyActivity.class);
        // The profile has loaded once the account id shows the signed-in viewId.
        waitFor("profile", () -> text(my.getWindow().getDecorView(), R.id.my_detail_accountid).equals(String.valueOf(me.viewId)));
        click(my.getWindow().getDecorView(), R.id.view_header_avatar_image);
        // Row 0 of the avatar dialog leads to the picker.
        row(0);
        pickPicture();
        // This URL must still be the avatar after the photo is sent below.
        waitFor("avatar", () -> server.user(me.viewId).avatar.startsWith("http://img.sample-app.example/u"));
        String avatar = server.user(me.viewId).avatar;

        // A 90x30 picture, so the 3:1 ratio of the uploaded photo can be checked.
        devicePicture(90, 30);
        ChatActivity chat = openChat(her.viewId);
        View root = chat.getWindow().getDecorView();
        // More, then album, opens the picker; the picked photo still needs the MaterialDialog's
        // positive button to be sent.
        click(root, R.id.view_control_bar_more);
        click(root, R.id.view_control_more_album);
        pickPicture();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Waits on her received frames, then reads the first one without waiting.
        waitFor("photo at her phone", () -> !herPhone.received.isEmpty());
        JSONObject got = JSONObject.parseObject(herPhone.nextText(0));
        // Type 2 is the photo message, and its content is the uploaded image's URL.
        assertEquals(2, got.getIntValue("type"));
        String url = got.getJSONObject("body").getString("content");
        assertTrue(url.startsWith("http://7xnmf6.com2.z0.glb.qiniucdn.com/"));
        // The rest of the URL is the key the server stored the upload under; the decoded
        // width-to-height ratio must stay within 0.1 of 3, so the image may be scaled but not
        // cropped.
        String key = url.substring("http://7xnmf6.com2.z0.glb.qiniucdn.com/".length());
        synchronized (server.state()) {
            Bitmap stored = BitmapFactory.decodeByteArray(server.state().files.get(key), 0, server.state().files.get(key).length);
            assertEquals(3.0, stored.getWidth() / (double) stored.getHeight(), 0.1);
        }
        // The DB row of the first message turns to status 2 once the echo arrives.
        waitFor("echo saved as sent", () -> DatabaseUtils.instance().selectChatList(
                DatabaseUtils.instance().getSessionByUserViewId(her.viewId).getView_id()).get(0).getStatus() == 2);
        assertEquals(avatar, server.user(me.viewId).avatar);

        ListView list = chat.findViewById(R.id.chat_list);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the photo row shows the big photo view and hides the title bar.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bigPhotoView).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.titleView).getVisibility());

        // the profile screen's token for a new avatar, while the chat lives: the sent photo is not sent again
        View setting = open(UserSettingActivity.class).getWindow().getDecorView();
        click(setting, R.id.usersetting_avatar);
        pickPicture();
        // The new avatar goes to another host; a second of running the looper with nothing
        // arriving at her phone shows the photo was not sent again.
        waitFor("avatar uploaded", () -> server.user(me.viewId).avatar.startsWith("http://cdn.example/"));
        quiet(1000);
        assertTrue(herPhone.received.isEmpty());

        // a photo that the upload host refuses is not sent
        server.setUploadLimit(0);
        click(root, R.id.view_control_more_album);
        pickPicture();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // (the profile screen left open takes the same token and says its own upload failed too)
        waitFor("failure shown", () -> ShadowToast.showedToast("图片发送失败,请重试"));
        // Nothing may arrive during half a second of looper runs.
        quiet(500);
        assertTrue(herPhone.received.isEmpty());
        // The DB still holds only the first photo; the refused one stays in the list only.
        assertEquals(1, DatabaseUtils.instance().selectChatList(DatabaseUtils.instance().getSessionByUserViewId(her.viewId).getView_id()).size());
        // its row keeps the upload mask, which a text reusing the row does not show
        send(chat, "图没发出去");
        // Row 1 is the refused photo and row 2 the new text; row 2 is built from row 1's view, to
        // check that the mask is turned off when a view is reused.
        View unsent = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, unsent.findViewById(R.id.view_uploading_bg).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, unsent, list).findViewById(R.id.view_uploading_bg).getVisibility());
    }

    /** Runs the main looper for a while (for checking that nothing happens). */
    private static void quiet(long millis) throws InterruptedException {
        // A wall-clock loop that idles the main looper every 20 ms, so results from other threads
        // get a chance to arrive and run.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tapFace(ChatActivity chat, int page, int cell) {
        ViewPager pager = chat.findViewById(R.id.chat_face_viewpager);
        // Selecting the page and idling lets the pager create that page's fragment before its grid
        // is read.
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        // getItem gives the page's fragment, whose view holds the grid.
        GridView grid = ((DefaultPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.face_grid_view);
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emojiPanelInsertsAndDeletesFaces() throws Exception {
        Store.User me = signIn("13800138024", "大叔丙", 1);
        Store.User her = server.createUser("13800138025", "小红", 2);
        ChatActivity chat = openChat(her.viewId);
        View root = chat.getWindow().getDecorView();
        click(root, R.id.view_control_bar_smile);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_face_viewpager_container).getVisibility());
        ViewPager pager = chat.findViewById(R.id.chat_face_viewpager);
        // The face panel has five pages.
        assertEquals(5, pager.getAdapter().getCount());
        Field fill = CirclePageIndicator.class.getDeclaredField("fillPaint"); // the current page's dot
        fill.setAccessible(true);
        assertEquals(0xffa1a1a1, ((Paint) fill.get(chat.findViewById(R.id.chat_face_viewpager_indicator))).getColor());

        EditText editor = chat.findViewById(R.id.view_control_bar_editor);
        editor.setText("好");
        editor.setSelection(1);
        // Faces go in at the cursor after the text: page 0 cell 0, then page 1 cell 3, add the two
        // bracketed names, and the send button appears.
        tapFace(chat, 0, 0);
        tapFace(chat, 1, 3);
        assertEquals("好[呲牙][微笑]", editor.getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.view_control_bar_sender).getVisibility());
        tapFace(chat, 1, 20); // the page's delete key
        // Delete removes the last bracketed face as a whole, not one character.
        assertEquals("好[呲牙]", editor.getText().toString());
        // Page 4's cell 20 deletes too: the first press removes the remaining face, the second the
        // plain character, leaving the editor empty and the send button hidden.
        tapFace(chat, 4, 20);
        tapFace(chat, 4, 20);
        assertEquals("", editor.getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.view_control_bar_sender).getVisibility());
    }

    /**
     * Set by paywall, so check and buyAndSend act on the chat that was opened last.
     */
    private ChatActivity chat;

    /** The type of the server's last chat check the open chat holds (0 before it answered). */
    private int check() {
        try {
            // authData is private to ChatActivity, so it is read by reflection; null means the
            // chat check has not answered yet.
            Field auth = ChatActivity.class.getDeclaredField("authData");
            auth.setAccessible(true);
            JSONObject data = (JSONObject) auth.get(chat);
            return data == null ? 0 : data.getIntValue("type");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the chat, waits for the server's chat check, tries to send; returns the dialog shown. */
    private MaterialDialog paywall(Store.User to, int expected) throws Exception {
        chat = openChat(to.viewId);
        // Waiting for the answer first means the send meets the dialog that this answer selects.
        waitFor("chat check " + expected, () -> check() == expected);
        send(chat, "在吗");
        // The dialog shown by the send is the newest one.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's button; once the purchase it makes lets the chat through, sends. */
    private void buyAndSend(MaterialDialog d, DialogAction which, int balanceAfter) throws Exception {
        d.getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The check type turning 101 shows that the purchase lets the chat through; the server's
        // balance then shows what it cost.
        waitFor("bought", () -> check() == 101);
        assertEquals(balanceAfter, server.user(me.viewId).balance);
        send(chat, "在吗?");
    }

    private static int sentTo(Store.User to) {
        synchronized (server.state()) {
            // Finds the server's type-3 session that has the user as a member and counts its
            // messages; with no such session, the count is 0.
            Object session = server.state().sessions.values().stream()
                    .filter(x -> x.type == 3 && x.members.contains(to.viewId)).findFirst().orElse(null);
            return session == null ? 0 : server.state().messages.getOrDefault(((Store.Session) session).viewId, List.of()).size();
        }
    }

    private Store.User me;

    @Test
    public void paywallSendsToPayScreensThenBuysWithTheServersCoins() throws Exception {
        me = signIn("13800138026", "大叔丁", 1);
        Store.User her = server.createUser("13800138027", "小芳", 2);
        Store.User him = server.createUser("13800138028", "老王", 1);
        Store.User she = server.createUser("13800138029", "小兰", 2);
        connectApp(me);

        // With no balance set, the check is 103; its negative button goes to PayCornActivity, and
        // nothing reaches her.
        MaterialDialog d = paywall(her, 103); // no coins: become VIP or charge
        assertEquals("愿望币不足", d.getTitleView().getText().toString());
        d.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(PayCornActivity.class.getName(), nextStarted(chat).getComponent().getClassName());
        assertEquals(0, sentTo(her));

        // Balance 40: the red packet costs 20 (40 to 20), the confirmed purchase for him 10 (20 to
        // 10), and the one-time buy for her 10 (10 to 0).
        server.setBalance(me.viewId, 40);
        buyAndSend(paywall(her, 105), DialogAction.POSITIVE, 20); // a red packet opens the chat with her
        // Her session gets two messages: the red packet, then the text.
        waitFor("red packet and text", () -> sentTo(her) == 2);
        // Row 0 is the red packet, with body type 30.
        assertEquals(30, rows(chat).get(0).getBody().getType());
        buyAndSend(paywall(him, 104), DialogAction.POSITIVE, 10); // confirm one purchase
        buyAndSend(paywall(she, 102), DialogAction.POSITIVE, 0); // buy once (or become VIP)
        waitFor("sent after buying", () -> sentTo(him) == 1 && sentTo(she) == 1);
    }

    @Test
    public void womanWithoutAPhotoIsSentToTheMyTab() throws Exception {
        me = signIn("13800138030", "小雪", 2);
        Store.User him = server.createUser("13800138031", "大叔戊", 1);
        // MainActivity is opened first, so that the chat can switch it to the My tab when it
        // closes.
        MainActivity main = open(MainActivity.class);
        MaterialDialog d = paywall(him, 202);
        assertEquals("请先上传一张照片", d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(chat.isFinishing());
        // 300 ms of simulated time lets the delayed tab switch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(((RadioButton) main.findViewById(R.id.radio_button_my)).isChecked());
        assertEquals(0, sentTo(him));
    }
}
