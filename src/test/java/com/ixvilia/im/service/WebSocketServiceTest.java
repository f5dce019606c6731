package com.ixvilia.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.MultiChatActivity;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import java.util.List;

import org.junit.Test;

import standin.server.StandInClient;
import standin.server.Store;

/** J29: the socket service, kept alive by XApplication's alarm. */
public class WebSocketServiceTest extends AppTest {

    private static Chat latest(String session) {
        return DatabaseUtils.instance().getLatestChatBySessionId(session);
    }

    @Test
    public void connectsPingsReconnectsWithOfflineAndFailedMessagesAndNotifiesRedPacketsInBackground() throws Exception {
        Store.User me = signIn("13800138030", "老周", 1);
        // Gives the user an alert window from hour 0 to hour 24, so the notification at the end
        // does not depend on the time of day.
        server.setAlertHours(me.viewId, 0, 24);
        Store.User red = server.createUser("13800138031", "小红", 2);
        StandInClient redPhone = StandInClient.connect(red.viewId, server.registerDevice(red.viewId, "red-phone"));
        String group;
        // The server state is read under its own lock because server threads change it.
        synchronized (server.state()) {
            group = String.valueOf(server.state().lobbyId);
        }
        open(MainActivity.class);
        SystemServices.fireAlarm();
        SystemServices.pass(1000); // MainActivity registers the device (/v2/device) a second after start
        waitFor("socket", () -> server.isConnected(me.viewId));
        Context context = XApplication.getContext();
        synchronized (server.state()) {
            // findFirst().get() throws if the server holds no device for this user, so the
            // assertion also checks that a device was registered.
            assertEquals(server.state().devices.values().stream().filter(d -> d.userId == me.viewId).findFirst().get().channelId,
                    SharedPrefrenceUtil.getString(context, "channelId", ""));
        }
        // The group is unknown at first, so finding it later shows the session was fetched after
        // the socket message.
        assertEquals(null, DatabaseUtils.instance().getSessionBySessionViewId(group));
        redPhone.say(group, "在吗"); // a session the app does not know yet: fetched from the server
        waitFor("group", () -> DatabaseUtils.instance().getSessionBySessionViewId(group) != null);

        SystemServices.nextAlarm();
        // The alarm sent a ping, and the wait lasts until the service reports its socket open.
        waitFor("pong", WebSocketService::isWebSocketOpened);
        // Moves Robolectric's clock past the service's 3 s pong check, so a missing pong would
        // show up as a dropped connection.
        SystemServices.pass(3000);
        // Exactly one ping so far, with the body {"viewId":<id>}; a second ping or a different
        // body fails here.
        assertEquals(List.of("{\"viewId\":" + me.viewId + "}"), server.pingsFrom(me.viewId));
        assertTrue(server.isConnected(me.viewId));

        server.dropSockets(me.viewId);
        waitFor("dropped", () -> !server.isConnected(me.viewId) // and the app has seen the close
                && org.robolectric.util.ReflectionHelpers.getStaticField(WebSocketService.class, "webSocket") == null);
        String p2p = String.valueOf(server.p2p(red.viewId, me.viewId));
        redPhone.say(p2p, "你掉线了"); // kept for the app's offline pull
        // Opens the group chat, so the message below goes through the normal send path while there
        // is no socket.
        MultiChatActivity chat = open(MultiChatActivity.class, new Intent().putExtra("sessionViewId", group)).get();
        ((EditText) chat.findViewById(R.id.view_control_bar_editor)).setText("我回来了");
        chat.findViewById(R.id.view_control_bar_sender).performClick();
        assertEquals(5, latest(group).getStatus()); // failed: no socket
        SystemServices.nextAlarm(); // no pong on a closed socket: it reconnects 3 s later
        SystemServices.pass(3000);
        waitFor("reconnected", () -> server.isConnected(me.viewId));
        // The resend reaches the server's history for the group only after the reconnect.
        waitFor("resent", () -> server.messages(Long.parseLong(group)).toString().contains("我回来了"));
        // The status the test expects once the server echoes the message back, 2.
        waitFor("echo", () -> latest(group).getStatus() == 2);
        waitFor("offline message", () -> latest(p2p) != null && latest(p2p).getBody().contains("你掉线了"));
        synchronized (server.state()) {
            // The pull after reconnecting must leave nothing queued on the server for this user.
            assertTrue(server.state().offline.getOrDefault(me.viewId, List.of()).isEmpty());
        }

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // Marks the app's only process as background, the case in which the incoming message is
        // expected to raise a system notification.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        // The message content is JSON; the notification is expected to show the red-packet title
        // and its "descrip" text.
        redPhone.post(group, 1, "{\"type\":30,\"content\":\"[红包]恭喜发财\",\"descrip\":\"恭喜发财\",\"redPackageViewId\":\"1\"}");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: the earlier messages must not have raised any.
        waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("【红包】聊天助手", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("恭喜发财", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
