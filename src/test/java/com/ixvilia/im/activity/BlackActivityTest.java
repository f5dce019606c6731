/*
 * Puts two users on the signed-in user's blacklist on the server, opens the blacklist screen and
 * removes the first user through the row's dialog. It then checks the list right away, and the
 * server once its request has gone through.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Store;

/** J35: the blacklist (opened from the settings screen). */
public class BlackActivityTest extends AppTest {

    @Test
    public void listsBlockedUsersAndRemovesTheTappedOne() {
        Store.User me = signIn("13800138006", "我", 1);
        Store.User first = server.createUser("13800138007", "甲", 2);
        Store.User second = server.createUser("13800138008", "乙", 2);
        synchronized (server.state()) {
            // LinkedHashMap keeps insertion order, so the first user comes first and the test can
            // expect that user in row 0.
            Map<Long, Long> blocked = new LinkedHashMap<>();
            blocked.put(first.viewId, System.currentTimeMillis());
            blocked.put(second.viewId, System.currentTimeMillis());
            server.state().blacklist.put(me.viewId, blocked);
        }
        BlackActivity black = open(BlackActivity.class);
        ListView list = black.findViewById(R.id.black_list_view);
        // The adapter arrives with the server's answer, so both a null adapter and a short count
        // mean the list is still loading.
        waitFor("blacklist", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("甲", text(list.getAdapter().getView(0, null, list), R.id.black_username));

        // Tapping a row opens the remove dialog, whose delete view carries the remove label.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("从黑名单中移除", text(dialog.getWindow().getDecorView(), R.id.dialog_delete));
        click(dialog.getWindow().getDecorView(), R.id.dialog_delete);
        // The row is already gone before the server confirms, so the list is updated locally
        // first.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("乙", text(list.getAdapter().getView(0, null, list), R.id.black_username));
        // Read under the state's lock; the second user must still be there afterwards, so only the
        // tapped entry was removed.
        waitFor("removed on the server", () -> {
            synchronized (server.state()) {
                return !server.state().blacklist.get(me.viewId).containsKey(first.viewId);
            }
        });
        synchronized (server.state()) {
            assertTrue(server.state().blacklist.get(me.viewId).containsKey(second.viewId));
        }
    }
}
