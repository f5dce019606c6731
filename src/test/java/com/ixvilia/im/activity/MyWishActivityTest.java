/*
 * Opens MyWishActivity from a user's profile and drives the wish list against the test server. It
 * borrows dialog, menu, scroll and frame helpers from NewestListFragmentTest. openFromProfile
 * fills the wishes and list fields that row and menu read. One test pages, buys a private photo,
 * sends delayed likes and opens a report, and the other deletes an own wish.
 */
package com.ixvilia.im.activity;

import static com.ixvilia.im.fragments.home.NewestListFragmentTest.dialog;
import static com.ixvilia.im.fragments.home.NewestListFragmentTest.frames;
import static com.ixvilia.im.fragments.home.NewestListFragmentTest.pick;
import static com.ixvilia.im.fragments.home.NewestListFragmentTest.press;
import static com.ixvilia.im.fragments.home.NewestListFragmentTest.scrollTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.DateUtil;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** J12: a user's wishes (MyWishActivity), opened from a profile. */
public class MyWishActivityTest extends AppTest {

    /**
     * Set by openFromProfile and valid only after it has run.
     */
    private MyWishActivity wishes;
    private ListView list;

    /** Opens the user's profile and taps "all wishes". */
    private void openFromProfile(long viewId) {
        // The profile counts as loaded once the "all wishes" view has a click listener. Clicking
        // earlier would do nothing.
        PersonInfoActivity profile = open(PersonInfoActivity.class, new Intent().putExtra("viewId", viewId)).get();
        waitFor("profile", () -> profile.findViewById(R.id.view_my_wish_all).hasOnClickListeners());
        click(profile.getWindow().getDecorView(), R.id.view_my_wish_all);
        wishes = follow(profile, MyWishActivity.class);
        list = wishes.findViewById(R.id.my_wish_list);
    }

    /**
     * Positions are adapter positions turned into child indexes, so the row must be on screen, or
     * getChildAt returns null.
     */
    private View row(int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Opens the row's more menu and picks the entry with that index.
     */
    private void menu(int position, int item) {
        click(row(position), R.id.common_wish_item_more);
        pick(item);
    }

    @Test
    public void pagesLikesReportsAndUnlocksAPrivatePhotoOnceTheServerHoldsCoins() {
        Store.User mei = server.createUser("13900001234", "小美", 2);
        Store.Wish eleventh = null;
        // Eleven plain wishes and a newer one with a photo make 12. The first page shows 10,
        // newest first, so row 1 is the eleventh.
        for (int i = 1; i <= 11; i++) {
            eleventh = server.createWish(mei.viewId, "愿望" + i);
        }
        Store.Photo secret = server.createPhoto(mei.viewId, "http://images.example/u/secret.png", 3);
        Store.Wish newest = server.createWish(mei.viewId, "看我的新照片", secret.url);
        Store.User me = signIn("13800138029", "阿强", 1);
        openFromProfile(mei.viewId);
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        assertEquals("看我的新照片", text(row(0), R.id.common_wish_item_content));

        // Scrolling to the tenth row loads the second page of 2 more and hides the loading footer.
        scrollTo(list, 9, wishes);
        waitFor("second page", () -> list.getAdapter().getCount() == 12);
        assertEquals(View.GONE, wishes.findViewById(R.id.wish_item_loading).getVisibility());
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // the private photo: no coins, sent to top up; with coins held by the server, bought once
        click(row(0), R.id.common_wish_item_image);
        // The photo opens a popup, and its page for this photo is found by the tag "photoself_"
        // plus the photo id.
        View page = shadowOf(XApplication.getContext()).getLatestPopupWindow().getContentView()
                .findViewWithTag("photoself_" + secret.id);
        click(page, R.id.common_photoself_buy);
        // With no coins, the dialog's negative button leads to top-up for the photo's owner.
        press(dialog("愿望币不足"), DialogAction.NEGATIVE);
        Intent topUp = nextStarted(wishes);
        assertEquals(PayCornActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals(mei.viewId, topUp.getLongExtra("toUserViewId", 0));
        // Once the server holds 100 coins, buying asks for confirmation, leaves 80 and records
        // "photo:buyer:photo" as a purchase. The buy button is then hidden.
        server.setBalance(me.viewId, 100);
        click(page, R.id.common_photoself_buy);
        press(dialog("扣币提醒"), DialogAction.POSITIVE);
        waitFor("bought", () -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.findViewById(R.id.common_photoself_buy).getVisibility());
        assertEquals(80, server.user(me.viewId).balance);
        assertTrue(server.state().purchases.contains("photo:" + me.viewId + ":" + secret.id));

        // likes reach the server after 5 s of Robolectric's clock, each for its own wish
        ShadowChoreographer.setPaused(true);
        click(row(0), R.id.my_wish_item_zan_container);
        assertEquals("1", text(row(0), R.id.common_wish_item_zan_count));
        click(row(1), R.id.my_wish_item_zan_container);
        frames(4900);
        assertEquals(0, server.state().wishes.get(newest.id).likeCount);
        frames(200);
        long next = eleventh.id;
        waitFor("likes on the server", () -> server.state().wishes.get(newest.id).likeCount == 1
                && server.state().wishes.get(next).likeCount == 1);
        ShadowChoreographer.setPaused(false);

        // help needs a VIP; reporting opens the report form for this wish
        click(row(0), R.id.wish_item_help);
        // Helping is refused with a dialog, because this user is not a VIP.
        assertEquals("成为大叔后才能帮忙", dialog("暂时不能帮忙").getContentView().getText().toString());
        // Menu entry 0 on someone else's wish opens the report form for that wish's id.
        menu(0, 0);
        Intent report = nextStarted(wishes);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(newest.id, report.getLongExtra("reportId", 0));
    }

    @Test
    public void deletesOwnWish() {
        Store.User me = signIn("13800138039", "小美", 2);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // The old wish gets a create time a year back, so it sorts second. Its send time uses the
        // "MM/dd HH:mm" format.
        server.createWish(me.viewId, "旧愿望").createTime = lastYear.getTimeInMillis();
        Store.Wish keep = server.createWish(me.viewId, "新愿望");
        openFromProfile(me.viewId);
        waitFor("own wishes", () -> list.getAdapter().getCount() == 2);
        assertEquals(DateUtil.format(lastYear.getTimeInMillis(), "MM/dd HH:mm"), text(row(1), R.id.common_wish_item_send_time));
        // Entry 0 on an own wish deletes it: the list drops the row at once, and the server
        // removes it afterwards.
        menu(1, 0);
        assertEquals(1, list.getAdapter().getCount());
        waitFor("deleted on the server", () -> server.state().wishes.size() == 1);
        assertTrue(server.state().wishes.containsKey(keep.id));
    }
}
