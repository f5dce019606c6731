/*
 * Drives the dating red-packet flow end to end against the in-process server. The test signs in
 * with a balance, publishes a dating wish from the main screen, then opens the chat with the other
 * user to rate her and to step the dating through rejected, agreed and completed. Every read of
 * server state synchronizes on server.state(). The steps must run in order: the wish has to exist
 * before she enrols through the API, and each decision acts on the status the previous one left.
 */
package com.ixvilia.im.activity;

import static com.ixvilia.im.activity.ChatActivityTest.openChat;
import static com.ixvilia.im.activity.SRedpacketSendActivityTest.api;
import static com.ixvilia.im.activity.SRedpacketSendActivityTest.dialog;
import static com.ixvilia.im.activity.SRedpacketSendActivityTest.press;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;

import org.junit.Test;

import standin.server.Store;

/** J25: a red-packet dating: published from the main screen, decided in the chat; rating the user. */
public class DRedpacketSendActivityTest extends AppTest {

    /** Presses a dating button in the chat and confirms; waits for the bar's new status. */
    private static void decide(View chat, int button, String status) {
        click(chat, button);
        press(dialog(), DialogAction.POSITIVE);
        // Waiting on the bar's text means any server check the caller makes next runs only after
        // the app has shown the outcome.
        waitFor(status, () -> text(chat, R.id.chat_dating_status).equals(status));
    }

    /**
     * Reads the first enrolment in the store. The test creates exactly one, so the order in which
     * the map is iterated does not matter.
     */
    private static int enroolStatus() {
        synchronized (server.state()) {
            return server.state().enrools.values().iterator().next().status;
        }
    }

    @Test
    public void datingIsPublishedThenRejectedAgreedAndCompletedAndTheUserRated() throws Exception {
        Store.User me = signIn("13800138050", "大叔辛", 1);
        Store.User her = server.createUser("13800138051", "小静", 2);
        server.setBalance(me.viewId, 200);
        MainActivity main = open(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.main_cycle_star);
        View send = follow(main, DRedpacketSendActivity.class).getWindow().getDecorView();
        // The minimum-amount text appears only once the rules are loaded, so typing the count
        // before then could be overwritten.
        waitFor("rules", () -> text(send, R.id.redpacket_corn_max).startsWith("约会红包最少 50"));
        ((EditText) send.findViewById(R.id.redpacket_corn_count)).setText("100");
        click(send, R.id.redpacket_message_selector);
        // Picks the second row of the activity chooser, whose label then appears in the wish text
        // checked below.
        ChatActivityTest.row(1); // 看电影
        ((EditText) send.findViewById(R.id.redpacket_place_text)).setText("万达影城");
        click(send, R.id.redpacket_sender);
        press(dialog(), DialogAction.POSITIVE);
        // Publishing takes the 100 entered out of the 200 set above, so a balance of 100 shows the
        // publish went through.
        waitFor("published", () -> server.user(me.viewId).balance == 100);
        long wish;
        synchronized (server.state()) {
            Store.Wish w = server.state().wishes.values().iterator().next();
            assertEquals(2, w.type);
            // The wish text combines the chosen activity, the place and the red-packet amount.
            assertEquals("约会: 看电影 @万达影城 (红包100愿望币,报销路费)", w.text);
            wish = w.id;
        }

        // before any dating: the chat with her offers to rate her
        View chat = openChat(her.viewId).getWindow().getDecorView();
        waitFor("rate offer", () -> chat.findViewById(R.id.chat_evalute_container).getVisibility() == View.VISIBLE);
        click(chat, R.id.chat_evalute_container);
        press(dialog(), DialogAction.POSITIVE); // 真实用户
        waitFor("rated", () -> chat.findViewById(R.id.chat_evalute_container).getVisibility() == View.GONE);
        // Evaluations are keyed "rater:rated". The positive choice is stored as 3.
        assertEquals(Integer.valueOf(3), server.state().evaluations.get(me.viewId + ":" + her.viewId));

        // She enrols as herself through the API, which brings up the dating bar in his chat.
        api(her, "POST", "/wish/v6/enrool", "wishId=" + wish); // she signs up from her phone
        View dating = openChat(her.viewId).getWindow().getDecorView();
        waitFor("dating bar", () -> text(dating, R.id.chat_dating_status).equals("约会待定"));
        assertEquals(wishText(wish), text(dating, R.id.chat_dating_desc));
        decide(dating, R.id.chat_dating_action_two, "约会已拒绝");
        // A rejected enrolment is stored as status 3.
        assertEquals(3, enroolStatus());
        // After a rejection, the first action agrees, and pressing it again completes the dating.
        decide(dating, R.id.chat_dating_action_one, "约会已同意");
        decide(dating, R.id.chat_dating_action_one, "约会已完成");
        // A completed dating is stored as status 4, and her balance of 100 equals the red-packet
        // amount.
        assertEquals(4, enroolStatus());
        assertEquals(100, server.user(her.viewId).balance);
    }

    private static String wishText(long id) {
        synchronized (server.state()) {
            return server.state().wishes.get(id).text;
        }
    }
}
