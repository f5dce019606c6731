/*
 * Checks the wealth ranking opened from the Groups tab. It seeds 22 users with falling balances
 * and opens the ranking through the tab's left title button. It then asserts that the list loads
 * 20 rows, richest first, and fetches the last two rows when scrolled to the end. Finally, tapping
 * the top row's avatar must start the richest user's profile.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;

import org.junit.Test;

import standin.server.Store;

/** J19: the wealth ranking, opened from the Groups tab. */
public class TuhaoActivityTest extends AppTest {

    @Test
    public void richestFirstPagedAndAvatarOpensProfile() {
        signIn("13800138140", "我", 2);
        Store.User richest = null;
        // Balances run 5000, 4900, … down to 5000 - 21*100 = 2900, so index 0 is richest.
        // Twenty-two users fill one page of 20 plus a second page of 2.
        for (int i = 0; i < 22; i++) {
            Store.User u = server.createUser("138001381" + (50 + i), "土豪" + i, 1);
            server.setBalance(u.viewId, 5000 - i * 100);
            if (i == 0) {
                richest = u;
            }
        }
        MainActivity main = open(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.radio_button_multisession);
        View groups = main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_MULTISESSION").getView();
        click(groups, R.id.common_view_title_button_image_left);
        TuhaoActivity tuhao = follow(main, TuhaoActivity.class);
        ListView list = tuhao.findViewById(R.id.tuhao_list);
        waitFor("first page", () -> list.getAdapter().getCount() == 20);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("土豪0", text(first, R.id.tuhao_nickname));
        // The fourth row, at index 3, shows "4", so the rank label is one-based.
        assertEquals("4", text(list.getAdapter().getView(3, null, list), R.id.tuhao_sort_text));

        // Scrolled to the end: the next page.
        list.setSelection(19);
        // Idling lets the selection settle. Then the test calls the list's own scroll listener
        // with SCROLL_STATE_IDLE, which is the event that triggers loading the next page.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("second page", () -> list.getAdapter().getCount() == 22);
        assertEquals("土豪21", text(list.getAdapter().getView(21, null, list), R.id.tuhao_nickname));

        // The row view built before paging still opens the richest user, whose viewId travels in
        // the "viewId" extra.
        click(first, R.id.tuhao_avatar);
        Intent profile = nextStarted(tuhao);
        assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(richest.viewId, profile.getLongExtra("viewId", 0));
    }
}
