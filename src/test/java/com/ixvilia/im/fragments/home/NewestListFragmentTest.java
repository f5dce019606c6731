/*
 * Exercises the wish feed on the Home tab of MainActivity against the server's Store: paging, pull
 * to refresh, gender and distance filters, a rebuilt fragment view, likes batched over time,
 * signing up, reporting, helping only as a paid VIP, and buying a private photo only with enough
 * coins. The public static helpers hold no state; the private ones work on the main, root and list
 * fields that openHome fills, so each test creates its users and wishes, signs in and only then
 * calls openHome. Most checks poll with waitFor because replies arrive later, while frames moves
 * Robolectric's clock for anything timed.
 */
package com.ixvilia.im.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.ChatActivity;
import com.ixvilia.im.activity.PayCornActivity;
import com.ixvilia.im.activity.PayDashuActivity;
import com.ixvilia.im.activity.ReportActivity;
import com.ixvilia.im.fragments.HomeFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;
import standin.server.Store;

/** J8–J10: the wish feed on the Home tab of MainActivity. */
public class NewestListFragmentTest extends AppTest {

    /**
     * Filled by openHome; list is looked up again after remakeFeedView because the old ListView
     * goes with the old view.
     */
    private MainActivity main;
    private View root;
    private ListView list;

    /** The location stand-in's fix: the device is in Beijing. */
    public static void inBeijing() {
        // Only the fine location permission is granted; the extras carry the city and district,
        // and the city is later expected on the server.
        shadowOf(XApplication.getContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.40);
        Bundle place = new Bundle();
        place.putString("city", "北京");
        place.putString("district", "东城区");
        fix.setExtras(place);
        shadowOf((LocationManager) XApplication.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Runs the main looper frame by frame over ms of Robolectric's clock: the pull header slides by
     * reposting itself, which a plain idle() at one instant would run for ever.
     */
    public static void frames(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Steps in 16 ms slices, roughly one frame each, so frames(3000) makes 188 steps; each
        // step runs at most 50 queued tasks and stops early once the looper is idle, which bounds
        // a task that keeps reposting itself.
        for (long t = 0; t < ms; t += 16) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    /** The newest dialog once it has the given title (the loading spinner has none). */
    public static MaterialDialog dialog(String title) {
        // Polls because the request that opens the dialog may still be running.
        waitFor(title, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click so its callback, such as starting an activity, has run before
     * nextStarted is checked.
     */
    public static void press(MaterialDialog d, DialogAction action) {
        d.getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the newest list dialog. */
    public static void pick(int row) {
        // Always takes the latest dialog, so call it right after the click that opens the list.
        ListView rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to the row and lets it come to rest (the screen listens for that). */
    public static void scrollTo(ListView list, int row, AbsListView.OnScrollListener screen) {
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        // setSelection never reports a rest state to the listener, so the idle state is passed by
        // hand.
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void openHome() {
        inBeijing();
        main = open(MainActivity.class);
        root = main.getWindow().getDecorView();
        list = root.findViewById(R.id.wish_item_list);
    }

    /**
     * Asks the adapter for a fresh view per row, so rows off screen are included, in the feed's
     * order.
     */
    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), R.id.common_wish_item_content));
        }
        return texts;
    }

    private NewestListFragment feed() {
        // Finds Home by its tag in the activity, then the feed by HomeFragment.FRAGMENT_WISH among
        // Home's child fragments; the casts fail if either lookup finds something else.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME");
        return (NewestListFragment) home.getChildFragmentManager().findFragmentByTag(HomeFragment.FRAGMENT_WISH);
    }

    /** Makes the feed's view again for the same fragment, as a pager or the back stack does. */
    private void remakeFeedView() {
        FragmentManager fragments = feed().getFragmentManager();
        // Detaching drops the feed's view and attaching builds a new one; each transaction is
        // executed at once so the new view exists before the list is looked up.
        fragments.beginTransaction().detach(feed()).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(feed()).commit();
        fragments.executePendingTransactions();
        list = root.findViewById(R.id.wish_item_list);
    }

    private Store.User user(String nickname, int gender, double lat, double lon) {
        // Phone numbers are kept unique from the number of users already stored, for example
        // 13910000003 when three exist.
        Store.User u = server.createUser("139" + (10000000 + server.state().users.size()), nickname, gender);
        server.setLocation(u.viewId, lat, lon, "");
        return u;
    }

    private void filter(int option) {
        click(root, R.id.home_title_menu);
        // The filter menu is a PopupWindow, taken as the newest one from the application's shadow.
        PopupWindow popup = shadowOf(XApplication.getContext()).getLatestPopupWindow();
        click(popup.getContentView(), option);
        // Dismissed so the next filter call finds the popup it opens as the latest.
        popup.dismiss();
    }

    @Test
    public void feedPagesRefreshesAndFiltersByGenderAndDistance() {
        // Only mei is placed near the fix at 39.91, 116.40; wang and li are far from it, which the
        // nearby filter later relies on.
        Store.User wang = user("老王", 1, 31.23, 121.47);
        Store.User li = user("小丽", 2, 23.13, 113.26);
        Store.User mei = user("小美", 2, 39.92, 116.41);
        server.createWish(wang.viewId, "老王的愿望");
        server.createWish(li.viewId, "小丽的愿望");
        // Ten wishes by mei plus one each by wang and li make twelve, so the first page of 10 is
        // all of mei's, newest first.
        for (int i = 1; i <= 10; i++) {
            server.createWish(mei.viewId, "小美的愿望" + i);
        }
        Store.User me = signIn("13800138009", "阿强", 1);
        openHome();
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        assertEquals("小美的愿望10", rows().get(0));
        // No filter chosen yet, so the title is 筛选 alone.
        assertEquals("筛选", text(root, R.id.home_title_menu));

        scrollTo(list, 9, feed());
        // The second page brings the remaining two, with wang's, the oldest, last.
        waitFor("second page", () -> list.getAdapter().getCount() == 12);
        assertEquals("老王的愿望", rows().get(11));
        scrollTo(list, 11, feed()); // the end: an empty page, the footer goes
        View footer = root.findViewById(R.id.wish_item_loading);
        // Checked at once after the scroll, before the empty reply can hide the footer.
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor("footer gone", () -> footer.getVisibility() == View.GONE);

        // pulled down: the first page again, with the wish posted meanwhile on top
        server.createWish(li.viewId, "小丽的新愿望");
        ((PtrFrameLayout) root.findViewById(R.id.wish_item_prt_list_view)).autoRefresh();
        // Polls on the wall clock for up to 15 s while moving the looper's clock 50 ms at a time,
        // because the header's slide only advances as frames moves the clock.
        long end = System.currentTimeMillis() + 15000;
        while (!rows().get(0).equals("小丽的新愿望") && System.currentTimeMillis() < end) {
            frames(50);
        }
        frames(3000); // the header closes
        // The refresh replaces the 12 rows with a fresh first page of 10.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("小丽的新愿望", rows().get(0));

        filter(R.id.gender_male);
        // Wang is the only man with a wish.
        waitFor("men's wishes", () -> rows().equals(List.of("老王的愿望")));
        assertEquals("筛选(男)", text(root, R.id.home_title_menu));
        filter(R.id.gender_dashu); // no VIP man has a wish
        waitFor("no wishes", () -> rows().isEmpty());
        assertEquals("筛选(叔)", text(root, R.id.home_title_menu));
        filter(R.id.gender_female);
        // The ten newest women's wishes: li's new one and mei's 10 down to 2, leaving out mei's
        // first.
        waitFor("women's wishes", () -> rows().size() == 10);
        filter(R.id.distancce_nearby);
        // Picking a distance changes the title's first word to 附近 and keeps the gender.
        assertEquals("附近(女)", text(root, R.id.home_title_menu));
        // Nearby keeps only mei, the one woman near the fix, so her ten wishes fill the page and
        // li's new wish drops out.
        waitFor("women's wishes nearby", () -> rows().size() == 10 && !rows().contains("小丽的新愿望"));
        // Mei's oldest wish, which did not fit beside li's new one, now shows.
        assertTrue(rows().contains("小美的愿望1"));
        assertEquals("北京", server.user(me.viewId).city);

        // the feed's view made again: the same list loads again; a first page that fails (the
        // session ended elsewhere) closes the loading dialog
        remakeFeedView();
        // The rebuilt view loads the same filtered feed again.
        waitFor("women's wishes nearby again", () -> rows().size() == 10);
        synchronized (server.state()) {
            // A token the app does not hold, changed under the state lock, so the app's next
            // request is refused.
            me.token = "signed-in-elsewhere";
        }
        remakeFeedView();
        // The first page fails and the loading dialog must still close.
        waitFor("loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likeSignUpAndReport() {
        Store.User mei = user("小美", 2, 39.92, 116.41);
        Store.Wish wish = server.createWish(mei.viewId, "想看一场电影");
        Store.Wish dating = server.createWish(mei.viewId, "周末一起吃饭");
        synchronized (server.state()) {
            // Type 2 makes this the wish that takes sign-ups below.
            dating.type = 2;
        }
        Store.User me = signIn("13800138009", "阿强", 1);
        openHome();
        // The newer wish, dating, is row 0, and wish is row 1.
        waitFor("two wishes", () -> rows().equals(List.of("周末一起吃饭", "想看一场电影")));

        // three taps: the count and hearts at once, one /praise/v2 with all three 3 s later
        View row = list.getChildAt(1);
        // Counts hearts on screen: each child added to the periscope layer is a heart in flight
        // and each removed one has finished.
        int[] flying = {0};
        ((ViewGroup) root.findViewById(R.id.periscope)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) { flying[0]++; }
            public void onChildViewRemoved(View parent, View child) { flying[0]--; }
        });
        ShadowChoreographer.setPaused(true); // frames (the hearts' flight) only as the test moves the clock
        for (int i = 0; i < 3; i++) {
            click(row, R.id.wish_item_zan_container);
        }
        // The count and the hearts change on each tap, before any request.
        assertEquals("3", text(row, R.id.common_wish_item_zan_count));
        assertEquals(3, flying[0]);
        click(list.getChildAt(0), R.id.wish_item_zan_container); // and one on the other wish, sent for it
        // 2.9 s after the taps nothing has reached the server; 200 ms more passes the 3 s delay.
        frames(2900);
        assertEquals(0, server.state().wishes.get(wish.id).likeCount);
        frames(200);
        waitFor("likes on the server", () -> server.state().wishes.get(wish.id).likeCount == 3
                && server.state().wishes.get(dating.id).likeCount == 1);
        // Every heart has finished its flight by now.
        assertEquals(0, flying[0]);
        // Frames run freely again for the rest of the test.
        ShadowChoreographer.setPaused(false);

        // sign up for the dating wish: the chat with its author opens; a second sign-up is refused
        click(list.getChildAt(0), R.id.wish_item_signup);
        // The chat starts only after the server answers the sign-up, so the test waits for the
        // started activity.
        waitFor("chat", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mei.viewId, chat.getLongExtra("userId", 0));
        // The only enrolment links the dating wish and the signed-in user.
        Store.Enrool enrool = server.state().enrools.values().iterator().next();
        assertEquals(dating.id + ":" + me.viewId, enrool.wishId + ":" + enrool.userId);
        click(list.getChildAt(0), R.id.wish_item_signup);
        // A second sign-up gets the server's refusal in a dialog, and no second enrolment is
        // stored.
        assertEquals("你已经报名了", dialog("报名失败").getContentView().getText().toString());
        assertEquals(1, server.state().enrools.size());

        // report the author of the other wish: the report form for that user and wish
        click(list.getChildAt(1), R.id.common_wish_item_more);
        // Row 1 of the more menu opens the report form.
        pick(1);
        Intent report = nextStarted(main);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(mei.viewId, report.getLongExtra("toUserid", 0));
        // reportId is the wish id and toUserid its author's viewId.
        assertEquals(wish.id, report.getLongExtra("reportId", 0));
    }

    @Test
    public void helpIsSentToThePayScreensUntilTheServerHoldsAPaidVip() {
        Store.User mei = user("小美", 2, 39.92, 116.41);
        Store.Wish wish = server.createWish(mei.viewId, "想学游泳");
        Store.User me = signIn("13800138009", "阿强", 1);
        XApplication.getLifeCycle().remove("key_help_click"); // a fresh app run
        openHome();
        waitFor("the wish", () -> rows().equals(List.of("想学游泳")));

        // no VIP, no coins: refused, and sent to become a VIP
        click(list.getChildAt(0), R.id.wish_item_help);
        // A man who is not a VIP gets this dialog; its positive button opens the VIP pay screen
        // with the wish author's viewId.
        MaterialDialog refused = dialog("暂时不能帮忙");
        assertEquals("成为大叔后才能帮忙", refused.getContentView().getText().toString());
        press(refused, DialogAction.POSITIVE);
        Intent pay = nextStarted(main);
        assertEquals(PayDashuActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(mei.viewId, pay.getLongExtra("toUserViewId", 0));
        // No help is recorded while the server holds no VIP.
        assertTrue(server.state().helps.isEmpty());

        // an order from the pay screen, paid (only the test can pay it): the server holds the VIP
        PayDashuActivity dashu = open(PayDashuActivity.class, pay).get();
        LinearLayout packages = dashu.findViewById(R.id.pay_package_container);
        // Three packages load from the server, and the first is taken.
        waitFor("packages", () -> packages.getChildCount() == 3);
        View silver = packages.getChildAt(0);
        click(silver, R.id.pay_vip_item_package);
        ((LinearLayout) silver.findViewById(R.id.pay_vip_item_buy_container)).getChildAt(0)
                .findViewById(R.id.pay_vip_item_buy_button).performClick();
        // Row 0 of the payment dialog creates the order on the server.
        pick(0);
        waitFor("order", () -> server.lastOrder(me.viewId) != null);
        server.markOrderPaid(server.lastOrder(me.viewId).orderId);
        // Finishing the pay screen brings the feed back for the second help click.
        dashu.finish();

        click(list.getChildAt(0), R.id.wish_item_help);
        // With the VIP held on the server the confirmation dialog appears, and pressing it sends
        // the help request.
        press(dialog("帮TA实现愿望"), DialogAction.POSITIVE);
        waitFor("help toast", () -> "已通知TA,等待TA的回复吧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.state().helps.size());
        Map<?, ?> help = server.state().helps.get(0); // the server's JSONObject (another class loader)
        // The help record links the wish and the helper.
        assertEquals(wish.id + ":" + me.viewId, help.get("wishId") + ":" + help.get("userId"));
    }

    @Test
    public void privatePhotoIsSentToTopUpUntilTheServerHoldsCoins() {
        Store.User wang = user("老王", 1, 39.92, 116.41);
        // Type 3 makes the photo private; the wish shows its url.
        Store.Photo secret = server.createPhoto(wang.viewId, "http://images.example/u/wang.png", 3);
        server.createWish(wang.viewId, "求陪看电影", secret.url);
        Store.User me = signIn("13800138019", "小美", 2);
        openHome();
        waitFor("the wish", () -> rows().equals(List.of("求陪看电影")));

        // Tapping the wish image opens a popup gallery in which each page is tagged photoself_
        // plus the photo id.
        click(list.getChildAt(0), R.id.common_wish_item_image);
        View page = shadowOf(XApplication.getContext()).getLatestPopupWindow().getContentView()
                .findViewWithTag("photoself_" + secret.id);
        click(page, R.id.common_photoself_buy);
        // With no coins the negative button opens the top-up screen, carrying the photo owner's
        // viewId.
        press(dialog("愿望币不足"), DialogAction.NEGATIVE);
        Intent topUp = nextStarted(main);
        assertEquals(PayCornActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals(wang.viewId, topUp.getLongExtra("toUserViewId", 0));
        assertTrue(server.state().purchases.isEmpty());

        // 50 coins are enough; the purchase costs 20, leaving 30.
        server.setBalance(me.viewId, 50);
        click(page, R.id.common_photoself_buy);
        press(dialog("扣币提醒"), DialogAction.POSITIVE);
        waitFor("bought", () -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        // The buy button hides once the photo is bought.
        assertEquals(View.GONE, page.findViewById(R.id.common_photoself_buy).getVisibility());
        assertEquals(30, server.user(me.viewId).balance);
        // Purchases are stored as photo, buyer viewId and photo id joined by colons.
        assertTrue(server.state().purchases.contains("photo:" + me.viewId + ":" + secret.id));
    }
}
