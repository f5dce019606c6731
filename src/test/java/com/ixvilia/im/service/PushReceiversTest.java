/*
 * Checks that on phones reporting each of three makers, the app registers with that maker's push
 * and a push wakes the socket service. The service is started by its alarm. Then, for each maker
 * in turn, the test fakes Build.MANUFACTURER and clears the push state. The next alarm must
 * register again: the alias must equal the channelId, or the Huawei token must reach the server.
 * The socket is then dropped, the other user sends a message, and the maker's push intent is
 * broadcast. Exactly one startService must follow, and the service must reconnect and pull the
 * message sent while offline.
 */
package com.ixvilia.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.huawei.android.pushagent.PushReceiver;
import com.igexin.sdk.PushManager;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.PushUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInClient;
import standin.server.Store;

/** J30: on a GeTui, a Xiaomi and a Huawei phone, the push registers under the channel id and a push wakes the socket service. */
public class PushReceiversTest extends AppTest {

    /**
     * Null until the session holds at least one chat, which is what the assertNull before the loop
     * relies on.
     */
    private static Chat latest(String session) {
        return DatabaseUtils.instance().getLatestChatBySessionId(session);
    }

    @Test
    public void eachVendorsPushWakesTheServiceWhichPullsTheMessageThatCameOffline() throws Exception {
        Store.User me = signIn("13800138040", "老吴", 1);
        Store.User red = server.createUser("13800138041", "小红", 2);
        StandInClient redPhone = StandInClient.connect(red.viewId, server.registerDevice(red.viewId, "red-phone"));
        open(MainActivity.class);
        SystemServices.fireAlarm();
        SystemServices.pass(1000);
        waitFor("socket", () -> server.isConnected(me.viewId));
        Context context = XApplication.getContext();
        // The channelId the app saved at sign-in; for the first two makers the push alias must
        // equal it.
        String channel = SharedPrefrenceUtil.getString(context, "channelId", "");
        String p2p = String.valueOf(server.p2p(red.viewId, me.viewId));
        // The p2p session starts empty, so each message found in it later came from the pull after
        // a push.
        assertNull(latest(p2p));

        // One index ties the maker, its push intent and the preference file checked. Index 0
        // (OPPO) is expected to go through GeTui, 1 through Xiaomi and 2 through Huawei.
        String[] makers = {"OPPO", "Xiaomi", "HUAWEI"};
        Intent[] pushes = { // as each SDK hands a push to the app
                new Intent(PushManager.ACTION).putExtra(PushManager.EXTRA_ACTION, PushManager.MSG_PAYLOAD).putExtra("payload", new byte[]{1}),
                new Intent(PushMessageReceiver.ACTION).putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_NOTIFICATION_ARRIVED),
                new Intent(PushReceiver.ACTION_RECEIVE).putExtra(PushReceiver.EXTRA_MSG, new byte[]{1})};
        String maker = Build.MANUFACTURER;
        try {
            for (int i = 0; i < makers.length; i++) {
                ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", makers[i]);
                // Without this reset a registration made for the previous maker would already
                // count, and nothing would show that the new maker's push was set up.
                PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT; // a phone of that maker, not registered yet
                // Cleared so that any token the server later holds must come from this maker's
                // registration.
                HuaweiPushReceiver.TOKEN = "";
                SystemServices.nextAlarm(); // the service's start registers with the maker's push
                if (i < 2) {
                    assertEquals(2, PushUtil.PUSH_CONNECT_STATUS);
                    assertEquals(channel, context.getSharedPreferences(i == 0 ? "getui_standin" : "mipush_standin", 0).getString("alias", ""));
                } else {
                    // Read once, right after the alarm, so the token must already be saved by
                    // then; only its arrival at the server is awaited.
                    String token = context.getSharedPreferences("huawei_push_standin", 0).getString("token", "");
                    // Locked because the server's device map can change while the test reads it.
                    waitFor("token", () -> { synchronized (server.state()) {
                        return !token.isEmpty() && server.state().devices.values().stream().anyMatch(d -> token.equals(d.info.get("pushToken")));
                    } });
                }

                server.dropSockets(me.viewId);
                waitFor("dropped", () -> !server.isConnected(me.viewId) // and the app has seen the close
                && org.robolectric.util.ReflectionHelpers.getStaticField(WebSocketService.class, "webSocket") == null);
                redPhone.say(p2p, "第" + i + "条");
                // Without this pause the service would ignore the push's start as coming within 2
                // s of the alarm's.
                SystemServices.later();
                // Limiting the broadcast to the app's package lets only the app's receivers take
                // it.
                context.sendBroadcast(pushes[i].setPackage(context.getPackageName()));
                // Runs the receiver, which queues the startService call that deliverStarts then
                // hands on.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(1, SystemServices.deliverStarts());
                String text = "第" + i + "条";
                waitFor("offline message", () -> latest(p2p) != null && latest(p2p).getBody().contains(text));
                waitFor("socket", () -> server.isConnected(me.viewId));
            }
        } finally {
            // MANUFACTURER is a static field shared across the whole JVM, so it is restored even
            // when an assertion fails.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }
}
