/*
 * Seeds the server with a balance, one group and a group red packet sent by the user, then opens
 * the activities screen. It checks the balance, the total and the first four of the seven task
 * rows. Pressing the group task's button must open that group's chat and close the screen.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;

import org.junit.Test;

import standin.server.Store;

/** J37: the activities screen (opened from the settings screen). */
public class ActivityActivityTest extends AppTest {

    @Test
    public void balanceAndTaskRowsThenJumpToAGroup() {
        Store.User me = signIn("13800138010", "活动达人", 1);
        server.setBalance(me.viewId, 250);
        long group = server.createGroup("周末爬山群");
        synchronized (server.state()) {
            Store.RedPacket sent = new Store.RedPacket(); // 100 coins sent in groups: one group task done
            sent.viewId = 1;
            sent.sender = me.viewId;
            sent.type = 1;
            sent.coins = 100;
            server.state().redPackets.put(sent.viewId, sent);
        }
        ActivityActivity activities = open(ActivityActivity.class);
        View root = activities.getWindow().getDecorView();
        LinearLayout rows = activities.findViewById(R.id.activity_container);
        // All seven rows come from the server's answer, so the test waits for the full count
        // before reading any of them.
        waitFor("activities", () -> rows.getChildCount() == 7);
        assertEquals("250", text(root, R.id.activity_balance));
        // 100 is the coin count of the single red packet seeded above.
        assertEquals("100", text(root, R.id.activity_all));
        // Rows 0 and 2 show their tasks as done; rows 1 and 3 still offer to do them.
        assertEquals("在「同城大厅」发红包", text(rows.getChildAt(0), R.id.activity_package_name));
        assertEquals("已完成", text(rows.getChildAt(0), R.id.activity_go_button));
        assertEquals("在「周末爬山群」发红包", text(rows.getChildAt(1), R.id.activity_package_name));
        assertEquals("去完成", text(rows.getChildAt(1), R.id.activity_go_button));
        assertEquals("上传头像", text(rows.getChildAt(2), R.id.activity_package_name));
        assertEquals("已完成", text(rows.getChildAt(2), R.id.activity_go_button));
        assertEquals("去完成", text(rows.getChildAt(3), R.id.activity_go_button));

        // The unfinished group task opens MultiChatActivity with the group's viewId as a string
        // extra and finishes this screen.
        click(rows.getChildAt(1), R.id.activity_go_button);
        Intent chat = nextStarted(activities);
        assertEquals(MultiChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(group), chat.getStringExtra("sessionViewId"));
        assertTrue(activities.isFinishing());
    }
}
