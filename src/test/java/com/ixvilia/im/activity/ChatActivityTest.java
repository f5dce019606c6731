package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.ChatMsg;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInClient;
import standin.server.Store;

/** J20: one-to-one chat with a second user over the stand-in chat socket. */
public class ChatActivityTest extends AppTest {

    /** Registers the app's device (as /v2/device does) and starts the socket service as the alarm would. */
    public static void connectApp(Store.User me) {
        SharedPrefrenceUtil.putString(XApplication.getContext(), "channelId", server.registerDevice(me.viewId, "app-device"));
        Robolectric.buildService(WebSocketService.class).create();
        waitFor("app socket", WebSocketService::isWebSocketOpened);
    }

    /** The other user's phone: a plain socket client on its own device. */
    public static StandInClient otherDevice(Store.User other) throws Exception {
        return StandInClient.connect(other.viewId, server.registerDevice(other.viewId, "device-" + other.viewId));
    }

    /** Opens the chat with the user as the profile, wish and message screens do, once it has its session. */
    public static ChatActivity openChat(long userId) {
        ChatActivity chat = open(ChatActivity.class,
                new Intent(XApplication.getContext(), ChatActivity.class).putExtra("userId", userId)).get();
        waitFor("session", () -> DatabaseUtils.instance().getSessionByUserViewId(userId) != null);
        return chat;
    }

    @SuppressWarnings("unchecked")
    public static List<ChatMsg> rows(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_list);
        List<ChatMsg> rows = new java.util.ArrayList<>();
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

    private static void menu(ChatActivity chat, int row) {
        click(chat.getWindow().getDecorView(), R.id.base_title_button_right);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(d.getListView().getAdapter().getView(row, null, d.getListView()), row, row);
        shadowOf(Looper.getMainLooper()).idle();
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
        assertEquals(3, session.getType());

        send(chat, "你好");
        assertEquals("", ((EditText) chat.findViewById(R.id.view_control_bar_editor)).getText().toString());
        ChatMsg mine = rows(chat).get(0);
        assertEquals("你好", content(mine));
        JSONObject got = JSONObject.parseObject(herPhone.nextJson(10000));
        assertEquals("你好", got.getJSONObject("body").getString("content"));
        waitFor("echo marks it sent", () -> mine.getStatus() == 2);
        assertEquals(2, DatabaseUtils.instance().selectChatList(session.getView_id()).get(0).getStatus());

        herPhone.say(session.getView_id(), "你好呀");
        waitFor("her reply", () -> rows(chat).size() == 2);
        assertEquals("你好呀", content(rows(chat).get(1)));
        for (int i = 0; i < 11; i++) {
            herPhone.say(session.getView_id(), "第" + i + "条");
        }
        waitFor("all stored", () -> DatabaseUtils.instance().selectChatList(session.getView_id()).size() == 13);
        synchronized (server.state()) {
            assertEquals(13, server.state().messages.get(Long.parseLong(session.getView_id())).size());
        }

        // reopened: the newest 10 from the DB, pulling down adds the older ones
        ChatActivity again = openChat(her.viewId);
        assertEquals(10, rows(again).size());
        assertEquals("第10条", content(rows(again).get(9)));
        pullDown(again);
        assertEquals(13, rows(again).size());
        assertEquals("你好", content(rows(again).get(0)));

        menu(again, 1); // sound off
        assertEquals(0, SharedPrefrenceUtil.getInt(XApplication.getContext(), "my_like_sound_schat", 1));
        menu(again, 0); // clear
        assertEquals(0, rows(again).size());
        assertTrue(DatabaseUtils.instance().selectChatList(session.getView_id()).isEmpty());
    }
}
