/*
 * Exercises red packets across the chat screen, both send screens and the details screen. The
 * other users act through HTTPS calls to the server API instead of through the app. The first test
 * sends a one-to-one packet from the chat: it is refused for lack of coins, then sent. She grabs
 * it, the grabbed dialog leads to the details, and she sends one back that the app opens. The
 * second test sends a group packet into the lobby, lets two users split it, and reads its details.
 * Balances are set on the server and checked after each step to trace the coins.
 */
package com.ixvilia.im.activity;

import static com.ixvilia.im.activity.ChatActivityTest.connectApp;
import static com.ixvilia.im.activity.ChatActivityTest.openChat;
import static com.ixvilia.im.activity.ChatActivityTest.otherDevice;
import static com.ixvilia.im.activity.ChatActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.EncryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInClient;
import standin.server.Store;

/** J24: red packets, one-to-one from the chat and in a group; opening them; their details. */
public class SRedpacketSendActivityTest extends AppTest {

    /** The other user's phone calling the server's API; returns the answer's data. */
    public static JSONObject api(Store.User u, String method, String path, String form) throws Exception {
        // The path is appended to the API host. The cookie's token and viewId tell the server
        // which user is calling.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.chatapp.example" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", "token=" + u.token + ";viewId=" + u.viewId);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The form is written before getInputStream, so it goes out with the request.
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        JSONObject answer = JSONObject.parseObject(out.toString(StandardCharsets.UTF_8));
        // Any code other than 200 fails the test, with the server's msg as the failure message.
        assertEquals(answer.getString("msg"), 200, answer.getIntValue("code"));
        return answer.getJSONObject("data");
    }

    public static MaterialDialog dialog() {
        // Idling first lets a dialog posted by the last click be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(MaterialDialog d, DialogAction which) {
        d.getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the send screen once it has the server's rules and presses send; returns the dialog. */
    private static MaterialDialog fill(Activity send, String count, String coins, String message) {
        View root = send.getWindow().getDecorView();
        // Group sends show a rule for the count, while one-to-one sends (count null) show only the
        // coin rule. Waiting for the rule text means the server's limits have loaded before the
        // fields are filled.
        int rule = count == null ? R.id.redpacket_corn_max : R.id.redpacket_count_max;
        waitFor("rules", () -> text(root, rule).startsWith("一次最多能发"));
        if (count != null) {
            ((EditText) root.findViewById(R.id.redpacket_count)).setText(count);
        }
        ((EditText) root.findViewById(R.id.redpacket_corn_count)).setText(coins);
        ((EditText) root.findViewById(R.id.redpacket_message)).setText(message);
        click(root, R.id.redpacket_sender);
        return dialog();
    }

    /** Taps the red packet in the chat's row. */
    private static void tapPacket(ChatActivity chat, int row) {
        ListView list = chat.findViewById(R.id.chat_list);
        // The adapter builds a fresh row view, so the row need not be on screen to be tapped.
        list.getAdapter().getView(row, null, list).findViewById(R.id.chat_item_redpacket_container).performClick();
    }

    /** Waits for the red packet dialog holding the button, taps it. */
    private static void tapInDialog(int button) {
        // The wait is on the wanted button inside the custom view, so a dialog without that button
        // is not tapped.
        waitFor("red packet dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(button) != null);
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView(), button);
    }

    @Test
    public void oneToOnePacketAboveTheBalanceThenSentGrabbedAndOpened() throws Exception {
        Store.User me = signIn("13800138040", "大叔己", 1);
        Store.User her = server.createUser("13800138041", "小燕", 2);
        connectApp(me);
        StandInClient herPhone = otherDevice(her);
        ChatActivity chat = openChat(her.viewId);
        String session = DatabaseUtils.instance().getSessionByUserViewId(her.viewId).getView_id();
        click(chat.getWindow().getDecorView(), R.id.view_control_more_redpacket);
        Intent sendIntent = nextStarted(chat);

        // The balance is 0 here, so send shows the not-enough-coins dialog and the server stores
        // no packet.
        MaterialDialog d = fill(Robolectric.buildActivity(SRedpacketSendActivity.class, sendIntent).setup().get(), null, "30", "生日快乐");
        assertEquals("愿望币不足", d.getTitleView().getText().toString());
        assertTrue(server.state().redPackets.isEmpty());

        server.setBalance(me.viewId, 100);
        // A new send screen is built from the same intent after the balance is raised to 100.
        SRedpacketSendActivity send = Robolectric.buildActivity(SRedpacketSendActivity.class, sendIntent).setup().get();
        press(fill(send, null, "30", "生日快乐"), DialogAction.POSITIVE);
        waitFor("packet in the chat", () -> rows(chat).size() == 1);
        assertTrue(send.isFinishing());
        // 100 − 30 = 70.
        assertEquals(70, server.user(me.viewId).balance);
        // Her phone gets the packet message as JSON within 5 s. Its body holds the
        // redPackageViewId she grabs with.
        JSONObject got = JSONObject.parseObject(herPhone.nextText(5000));
        assertEquals("生日快乐", got.getJSONObject("body").getString("descrip"));

        api(her, "POST", "/red/package/v5/receive", "redPackageViewId=" + got.getJSONObject("body").getString("redPackageViewId") + "&sessionViewId=" + session);
        // The packet has one share, so she gets all 30 coins.
        assertEquals(30, server.user(her.viewId).balance);
        tapPacket(chat, 0); // grabbed: the "out" dialog, then the details
        tapInDialog(R.id.redpacket_detail);
        RedpacketActivity details = follow(chat, RedpacketActivity.class);
        View root = details.getWindow().getDecorView();
        waitFor("details", () -> text(root, R.id.redpacket_fetchDesc).equals("已领取1/1个,共30/30愿望币"));
        assertEquals(1, ((ListView) root.findViewById(R.id.redpacket_list)).getAdapter().getCount());

        // her packet to me: opened from the chat
        server.setBalance(her.viewId, 50);
        // The send is signed from the amount, the path and a timestamp fetched from the param
        // endpoint just before.
        String ts = api(her, "GET", "/red/package/v6/param?redPackageType=3", null).getString("timeStamp");
        api(her, "POST", "/red/package/v7/send", "redPackageNum=1&redPackageCoin=20&redPackageType=3&toUserViewId=" + me.viewId
                + "&sessionViewId=" + session + "&descrip=%E8%B0%A2%E8%B0%A2&sign=" + EncryptUtils.sign(20, "/red/package/v7/send", ts));
        waitFor("her packet", () -> rows(chat).size() == 3); // the grab notice and her packet
        tapPacket(chat, 2);
        tapInDialog(R.id.redpacket_open);
        // 70 plus her 20 makes 90. The wait also needs the details screen to have been started.
        waitFor("opened", () -> server.user(me.viewId).balance == 90 && shadowOf(chat).peekNextStartedActivity() != null);
        View mine = follow(chat, RedpacketActivity.class).getWindow().getDecorView();
        waitFor("my share", () -> text(mine, R.id.redpacket_desc).equals("谢谢"));
    }

    @Test
    public void groupPacketIsSplitAndItsDetailsListTheGrabs() throws Exception {
        Store.User me = signIn("13800138042", "大叔庚", 1);
        Store.User a = server.createUser("13800138043", "甲", 2), b = server.createUser("13800138044", "乙", 2);
        server.setBalance(me.viewId, 50);
        // Group packets are sent into the lobby session, whose id is passed as a string.
        String lobby = String.valueOf(server.state().lobbyId);
        RedpacketSendActivity send = Robolectric.buildActivity(RedpacketSendActivity.class,
                new Intent().putExtra("sessionViewId", lobby)).setup().get(); // as the group chat's menu opens it
        press(fill(send, "2", "10", "大家好"), DialogAction.POSITIVE);
        waitFor("sent", send::isFinishing);
        // 50 − 10 = 40.
        assertEquals(40, server.user(me.viewId).balance);
        String packet = String.valueOf(server.state().redPackets.keySet().iterator().next());
        int got = api(a, "POST", "/red/package/v5/receive", "redPackageViewId=" + packet + "&sessionViewId=" + lobby).getIntValue("receiveCoin")
                + api(b, "POST", "/red/package/v5/receive", "redPackageViewId=" + packet + "&sessionViewId=" + lobby).getIntValue("receiveCoin");
        // However the two grabs split the 10 coins, their shares add up to 10.
        assertEquals(10, got);

        View root = open(RedpacketActivity.class, new Intent().putExtra("packetViewId", Long.parseLong(packet))).get().getWindow().getDecorView();
        waitFor("details", () -> text(root, R.id.redpacket_fetchDesc).equals("已领取2/2个,共10/10愿望币"));
        assertEquals("大家好", text(root, R.id.redpacket_desc));
        // The sender grabbed nothing and both shares are gone, so the details show the all-taken
        // text.
        assertEquals("手慢了，红包派完了！", text(root, R.id.redpacket_my_count));
        assertEquals(2, ((ListView) root.findViewById(R.id.redpacket_list)).getAdapter().getCount());
    }
}
