/*
 * Tests customer service and the Messages tab. A user without a photo can still chat with the
 * official service desk. The service desk connects as a second client, receives the message and
 * replies. The tab lists sessions by last-message time and shows previews and unread counts. It
 * opens the notices screen and chats, and a long-press delete removes the chosen session and its
 * messages.
 */
package com.ixvilia.im.fragments;

import static com.ixvilia.im.activity.ChatActivityTest.connectApp;
import static com.ixvilia.im.activity.ChatActivityTest.otherDevice;
import static com.ixvilia.im.activity.ChatActivityTest.rows;
import static com.ixvilia.im.activity.ChatActivityTest.send;
import static com.ixvilia.im.activity.SRedpacketSendActivityTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.activity.ActiveNotificationsActivity;
import com.ixvilia.im.activity.ChatActivity;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInClient;
import standin.server.Store;

/** J26 customer service and J27 the Messages tab. */
public class MsgFragmentTest extends AppTest {

    /** The Messages tab's rows (session titles), as the list shows them. */
    private static List<String> titles(ListView list) {
        // Builds each row through the adapter to read its title, so the order matches what the
        // list displays.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.session_item_title));
        }
        return titles;
    }

    private static void tapRow(ListView list, String title) {
        int row = titles(list).indexOf(title);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Idling runs the click handler so the started activity exists before follow() reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customerServiceSessionFromLoginTakesMessagesWithoutThePaywall() throws Exception {
        Store.User me = server.createUser("13800138060", "小月", 2); // no photo: other chats are refused (202)
        long official = server.state().officialId;
        // The service desk connects as the official account on its own device, so it receives what
        // the user sends.
        StandInClient service = StandInClient.connect(official, server.registerDevice(official, "service-desk"));
        MainActivity main = follow(logIn(me.phone), MainActivity.class);
        // After login, both the official and notice sessions must exist locally before the app
        // connects.
        waitFor("official sessions", () -> DatabaseUtils.instance().getLatestSessionByType(Session.SESSION_TYPE_OFFICE) != null
                && DatabaseUtils.instance().getLatestSessionByType(Session.SESSION_TYPE_NOTICE) != null);
        connectApp(me);

        click(main.getWindow().getDecorView(), R.id.radio_button_msg);
        ListView list = main.findViewById(R.id.msg_list_view);
        tapRow(list, "官方客服");
        ChatActivity chat = follow(main, ChatActivity.class);
        waitFor("title", () -> text(chat.getWindow().getDecorView(), R.id.base_title_text_center).equals("官方客服"));
        send(chat, "红包没到账");
        // The service side receives the message as JSON. body.content holds the text, and
        // sessionId addresses the reply.
        JSONObject got = JSONObject.parseObject(service.nextText(5000));
        assertNotNull(got);
        assertEquals("红包没到账", got.getJSONObject("body").getString("content"));
        service.say(got.getString("sessionId"), "已为您处理");
        waitFor("reply", () -> rows(chat).size() == 2);
        assertEquals(2, rows(chat).get(0).getStatus().intValue());
        assertEquals("已为您处理", rows(chat).get(1).getBody().getContent());
    }

    @Test
    public void messagesTabListsSessionsOpensThemAndDeletes() throws Exception {
        Store.User me = signIn("13800138061", "大叔壬", 1);
        Store.User her = server.createUser("13800138062", "小梅", 2);
        connectApp(me);
        StandInClient herPhone = otherDevice(her);
        MainActivity main = open(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.radio_button_msg);
        // the tab's view is made again while the fragment lives (as a back stack or pager does)
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_MSG");
        // Detaching and re-attaching rebuilds the tab's view. executePendingTransactions applies
        // each commit at once, so the lookup below finds the new list.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        ListView list = main.findViewById(R.id.msg_list_view);
        // The rebuilt list must start empty before any message arrives.
        assertEquals(0, list.getAdapter().getCount());

        // The session is created from her account to the user, and its sessionViewId addresses her
        // messages.
        String session = api(her, "POST", "/chat/app/session/p2p", "fromAppUserId=" + her.viewId + "&toAppUserId=" + me.viewId).getString("sessionViewId");
        herPhone.say(session, "晚上好");
        server.sendNotice(me.viewId, "你的愿望上了热门");
        waitFor("both rows", () -> titles(list).containsAll(List.of("小梅", "消息通知")));
        View row = list.getAdapter().getView(titles(list).indexOf("小梅"), null, list);
        assertEquals("晚上好", text(row, R.id.session_item_last_message));
        // One unread message shows "1" until the chat is opened.
        assertEquals("1", text(row, R.id.session_item_unread));

        tapRow(list, "消息通知");
        ListView notices = follow(main, ActiveNotificationsActivity.class).findViewById(R.id.active_notification_list);
        assertEquals("你的愿望上了热门", text(notices.getAdapter().getView(0, null, notices), R.id.active_notification_comment));

        tapRow(list, "小梅"); // with the notifications screen still open: the chat's brief must not rename it
        ChatActivity chat = follow(main, ChatActivity.class);
        assertEquals("晚上好", rows(chat).get(0).getBody().getContent());
        // Opening the chat resets the stored unread count to 0.
        assertEquals(0, DatabaseUtils.instance().getSessionBySessionViewId(session).getUnread_count());

        // the list is ordered by the last message's time in whole seconds: a message a second
        // later puts its session first
        Thread.sleep(1000);
        herPhone.say(session, "还在吗");
        waitFor("her session first", () -> titles(list).indexOf("小梅") == 0);
        // Long-pressing row 0, her session, opens the action dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        Thread.sleep(1000);
        server.sendNotice(me.viewId, "有人看了你的愿望"); // while the dialog is open
        // A notice sent a second later sorts the notices row first and moves her session to index
        // 1. The delete must still act on the pressed session.
        waitFor("notices first", () -> titles(list).indexOf("小梅") == 1);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 0 of the dialog is delete. Idling applies it before the list is read.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0); // 删除
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("消息通知"), titles(list));
        // The single session left of type 2 targets the server's noticeId.
        assertEquals(String.valueOf(server.state().noticeId), DatabaseUtils.instance().selectSessionListByType(new int[]{2}).get(0).getTarget_view_id());
        // Deleting removes both the session and its chat rows from the local database.
        assertNull(DatabaseUtils.instance().getSessionBySessionViewId(session));
        assertTrue(DatabaseUtils.instance().selectChatList(session).isEmpty());
    }
}
