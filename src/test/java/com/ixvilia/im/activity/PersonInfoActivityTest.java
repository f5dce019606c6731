/*
 * Opens another user's profile and checks what it shows and what its controls do. This covers her
 * details and album, an invite when something is missing, paid access to a private photo and to
 * her contact id, and the title-bar menu's block and report actions. Each test first writes its
 * data into server.state() while holding that object's lock, because the app's requests read the
 * same state from other threads. It then signs in, opens the profile, and waits for her id to
 * appear. Small helpers find the newest dialog by its title, the photo browser page by its tag,
 * the next started activity, and the last record of a server list.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** J15-J18: another user's profile, its paywalls and its menu. */
public class PersonInfoActivityTest extends AppTest {

    /**
     * Set by openProfile; every test calls openProfile before it reads these fields.
     */
    private PersonInfoActivity person;
    private View root;

    /**
     * Adds a photo straight to the server's photo map under the state lock. Type 3 is the one the
     * private-photo test finds behind a buy button, while type 0 is an ordinary album photo.
     */
    private static void photo(long id, Store.User owner, int type) {
        Store.Photo p = new Store.Photo();
        p.id = id;
        p.owner = owner.viewId;
        p.type = type;
        p.url = "http://cdn.example/album/" + id + ".jpg";
        synchronized (server.state()) {
            server.state().photos.put(p.id, p);
        }
    }

    private void openProfile(Store.User who) {
        // open returns a controller, and get() takes the activity from it. The viewId extra names
        // whose profile is loaded.
        person = open(PersonInfoActivity.class, new Intent().putExtra("viewId", who.viewId)).get();
        root = person.getWindow().getDecorView();
        // The wait ends only when the account id field shows this user's id, so later checks see
        // the loaded profile and not an empty screen.
        waitFor("profile", () -> text(root, R.id.my_detail_accountid).equals(String.valueOf(who.viewId)));
    }

    /** The newest dialog once it has the given title. */
    private static MaterialDialog dialog(String title) {
        // Matching the title as well as the type keeps an earlier dialog, still the latest while
        // the new one is pending, from being returned.
        waitFor(title, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** A field of the last record in one of the server's lists (its JSON objects are Maps here). */
    private static Object last(List<?> records, String key) {
        synchronized (server.state()) {
            // An empty list makes this throw IndexOutOfBoundsException rather than return null.
            // The records are read as Maps because that is how the server keeps its JSON objects.
            return ((Map<?, ?>) records.get(records.size() - 1)).get(key);
        }
    }

    /** The page of the photo browser popup with the given tag. */
    private View browserPage(String tag) {
        // The photo browser is a popup window outside the activity's view tree, so every view the
        // window manager holds is searched for the tag.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(person.getWindowManager())).getViews()) {
            if (window.findViewWithTag(tag) != null) {
                return window.findViewWithTag(tag);
            }
        }
        throw new AssertionError("no browser page " + tag);
    }

    private Intent started(Class<?> type) {
        Intent next = nextStarted(person);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void detailsAlbumActiveTimeInviteVideoChatAndWishes() {
        // The user exists only on the server. Her fields are set under the state lock before the
        // profile requests them.
        Store.User her = server.createUser("13800138120", "小雨", 2);
        synchronized (server.state()) {
            her.residence = "北京";
            her.height = "165";
            // 1 May falls in Taurus, which the header shows as 金牛座 below.
            her.birthday = "1995-05-01";
            // Two hours before now, so the active-time label later reads 2小时前活跃.
            her.lastActive = System.currentTimeMillis() - 2 * 3600 * 1000L;
            Store.Video v = new Store.Video();
            v.id = 900010;
            v.owner = her.viewId;
            v.url = "http://cdn.example/video/900010.mp4";
            server.state().videos.put(v.id, v);
        }
        photo(900001, her, 0);
        photo(900002, her, 0);
        Store.User me = signIn("13800138121", "阿花", 2);
        openProfile(her);

        assertEquals("北京", text(root, R.id.my_detail_residence));
        assertEquals("165 cm", text(root, R.id.my_detail_height));
        // No income was set, so its row is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.my_detail_income_container).getVisibility());
        assertEquals("金牛座", text(root, R.id.view_my_header_constellation_text));
        // her age and star sign are red on a badge that is not itself red
        int red = ((TextView) root.findViewById(R.id.view_my_header_age_text)).getCurrentTextColor();
        GradientDrawable badge = (GradientDrawable) root.findViewById(R.id.view_header_gender_age_container).getBackground();
        assertEquals(person.getResources().getColor(R.color.red_d94848), red);
        assertNotEquals(red, badge.getColor().getDefaultColor());

        // Album: two photos and the invite cell; the invite asks the server to notify her.
        GridView album = root.findViewById(R.id.view_my_albums);
        // Two photos plus the invite cell make three items, and the invite cell is at position 2.
        assertEquals(3, album.getAdapter().getCount());
        click(album.getAdapter().getView(2, null, album), R.id.view_my_album_photo_item);
        dialog("邀请成功"); // and: upload own photos before inviting again
        // The invite reaches the server after the dialog shows, so the count is polled under the
        // lock.
        waitFor("invite", () -> {
            synchronized (server.state()) {
                return server.state().invites.size() == 1;
            }
        });
        assertEquals(me.viewId, last(server.state().invites, "from"));
        assertEquals(her.viewId, last(server.state().invites, "to"));
        assertEquals("photo", last(server.state().invites, "what"));

        // Clicking the label is what asks for the active time; the text is polled until the answer
        // arrives.
        click(root, R.id.my_header_active);
        waitFor("active time", () -> "2小时前活跃".equals(text(root, R.id.my_header_active)));

        assertEquals(View.VISIBLE, root.findViewById(R.id.view_header_video_play).getVisibility());
        click(root, R.id.view_header_video_play);
        // Each screen reads her id from a different extra: viewId here, userId for chat, and
        // userViewId for wishes.
        assertEquals(her.viewId, started(VideoPlayActivity.class).getLongExtra("viewId", 0));
        click(root, R.id.person_chat_button);
        assertEquals(her.viewId, started(ChatActivity.class).getLongExtra("userId", 0));
        click(root, R.id.view_my_wish_all);
        assertEquals(her.viewId, started(MyWishActivity.class).getLongExtra("userViewId", 0));
    }

    @Test
    public void privatePhotoOnlyForCoinsTheServerHolds() {
        Store.User her = server.createUser("13800138122", "小琪", 2);
        photo(900001, her, 0);
        // The private photo sits after photo 900001, so it is clicked at album position 1. Its
        // browser page is tagged photoself_900003.
        photo(900003, her, 3);
        Store.User me = signIn("13800138123", "老王", 1);
        openProfile(her);
        GridView album = root.findViewById(R.id.view_my_albums);
        click(album.getAdapter().getView(1, null, album), R.id.view_my_album_photo_item);
        View page = browserPage("photoself_900003");
        assertEquals(View.VISIBLE, page.findViewById(R.id.common_photoself_buy).getVisibility());

        click(page, R.id.common_photoself_buy);
        // With a balance of 0 the buy offers a charge instead. The negative button opens the coin
        // screen with her as the recipient, and nothing is bought.
        dialog("愿望币不足").getActionButton(DialogAction.NEGATIVE).performClick(); // 充值
        Intent charge = started(PayCornActivity.class);
        assertEquals(her.viewId, charge.getLongExtra("toUserViewId", 0));
        synchronized (server.state()) {
            assertTrue(server.state().purchases.isEmpty());
        }

        // The second try runs with 100 coins on the server.
        server.setBalance(me.viewId, 100);
        click(page, R.id.common_photoself_buy);
        dialog("扣币提醒").getActionButton(DialogAction.POSITIVE).performClick(); // 单次购买
        waitFor("bought", () -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.findViewById(R.id.common_photoself_buy).getVisibility());
        // A worked split: 100 − 20 leaves the buyer 80, and she receives 10, half of the price.
        assertEquals(80, server.user(me.viewId).balance);
        assertEquals(10, server.user(her.viewId).balance);
        synchronized (server.state()) {
            // The purchase is recorded under the key photo:<buyer viewId>:<photo id>.
            assertTrue(server.state().purchases.contains("photo:" + me.viewId + ":900003"));
        }
    }

    @Test
    public void contactBehindThePaywallThenCopiedAndAnInviteWhenAbsent() {
        Store.User her = server.createUser("13800138124", "小美", 2);
        synchronized (server.state()) {
            // Only a WeChat id is set. The empty QQ id is what leads to the invite at the end.
            her.contactWx = "xiaomei_wx";
        }
        Store.User me = signIn("13800138125", "老李", 1);
        openProfile(her);

        // No coins: "become a VIP" opens the VIP screen for her, and its order names her.
        click(root, R.id.person_contact_wx);
        dialog("愿望币不足").getActionButton(DialogAction.POSITIVE).performClick(); // 成为大叔免费查看
        // The VIP screen is built from the intent the profile started, so the order carries her
        // id.
        PayDashuActivity vip = open(PayDashuActivity.class, started(PayDashuActivity.class)).get();
        LinearLayout packages = vip.findViewById(R.id.pay_package_container);
        waitFor("packages", () -> packages.getChildCount() == 3);
        // The first buy row of the first package.
        View month = ((LinearLayout) packages.getChildAt(0).findViewById(R.id.pay_vip_item_buy_container)).getChildAt(0);
        PayCornActivityTest.buy(month.findViewById(R.id.pay_vip_item_buy_button), 0);
        // The info ends with her viewId here, where PayCornActivityTest sees 0 for a screen opened
        // on its own. No purchase is made by the order alone.
        assertEquals("true," + her.viewId, PayCornActivityTest.order(me.viewId, 1).info);
        synchronized (server.state()) {
            assertTrue(server.state().purchases.isEmpty());
        }

        // Coins held by the server: one purchase shows the WeChat id, copied to the clipboard.
        server.setBalance(me.viewId, 100);
        click(root, R.id.person_contact_wx);
        dialog("扣币提醒").getActionButton(DialogAction.POSITIVE).performClick(); // 单次购买
        // After the paid purchase the newest dialog is one with a custom view holding the contact,
        // so the wait is on that view.
        waitFor("contact", () -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null);
        View contact = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("微信：xiaomei_wx", text(contact, R.id.contact_text));
        click(contact, R.id.contact_copy);
        assertEquals("xiaomei_wx", ((ClipboardManager) person.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // 100 − 50 leaves the buyer 50, and she receives 25, half of the price.
        assertEquals(50, server.user(me.viewId).balance);
        assertEquals(25, server.user(her.viewId).balance);

        // No QQ on file: an invite instead.
        click(root, R.id.person_contact_qq);
        // Confirming the prompt sends an invite whose what field is contact.
        dialog("提示").getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("invite", () -> {
            synchronized (server.state()) {
                return !server.state().invites.isEmpty();
            }
        });
        assertEquals("contact", last(server.state().invites, "what"));
        assertEquals(81, last(server.state().invites, "type"));
    }

    /** Opens the title bar menu and picks a row; returns how many rows it had. */
    private int menu(int row) {
        // The right title button opens the menu dialog. The row is then clicked with the same
        // fresh-view approach as the buy helper, and the looper is idled so the action runs.
        click(root, R.id.common_view_title_button_image_right);
        ListView rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 0 blocks and row 1 reports. Row 2, the network-wide block, exists only for a VIP,
        // which is why the count is 2 before and 3 after.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.getAdapter().getCount();
    }

    private static boolean blocked(Store.User by, Store.User whom) {
        synchronized (server.state()) {
            // getOrDefault with an empty map makes a user with no blacklist entry count as
            // blocking nobody.
            return server.state().blacklist.getOrDefault(by.viewId, Map.of()).containsKey(whom.viewId);
        }
    }

    @Test
    public void blockAndNetworkWideBlockForVips() {
        Store.User first = server.createUser("13800138126", "骗子", 2);
        Store.User second = server.createUser("13800138127", "酒托", 2);
        Store.User me = signIn("13800138128", "老张", 1);
        openProfile(first);
        assertEquals(2, menu(0)); // 拉黑
        assertEquals("已拉黑", ShadowToast.getTextOfLatestToast());
        // Blocking from the menu also closes the profile.
        assertTrue(person.isFinishing());
        waitFor("blocked", () -> blocked(me, first));

        // A VIP (on the server and in the settings the app keeps) also blocks network-wide.
        server.setVip(me.viewId, 1);
        SharedPrefrenceUtil.putInt(XApplication.getContext(), "my_vip_level", 1);
        XApplication.setUser(null);
        openProfile(second);
        assertEquals(3, menu(2)); // 全网拉黑(大叔特权)
        dialog("拉黑成功");
        waitFor("blocked network-wide", () -> blocked(me, second));
        // The network-wide block is also filed as a report whose content is 全网拉黑.
        assertEquals("全网拉黑", last(server.state().reports, "content"));
    }

    @Test
    public void reportNeedsAReasonThenReachesTheServerAndTheBlacklist() {
        Store.User spam = server.createUser("13800138129", "广告号", 2);
        Store.User me = signIn("13800138130", "小刘", 1);
        openProfile(spam);
        menu(1); // 举报
        ReportActivity report = open(ReportActivity.class, started(ReportActivity.class)).get();
        View form = report.getWindow().getDecorView();

        // With no reason picked, send only toasts and the form stays open.
        click(form, R.id.send_report);
        assertEquals("请选择举报信息", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        click(form, R.id.report_radio_guanggao);
        // The toggle makes the report add a blacklist entry too, as the wait below checks.
        click(form, R.id.add_black_toggle);
        click(form, R.id.send_report);
        waitFor("reported", () -> report.isFinishing());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertEquals("垃圾广告", last(server.state().reports, "content"));
        assertEquals(me.viewId, last(server.state().reports, "fromUserid"));
        assertEquals(spam.viewId, last(server.state().reports, "reportId"));
        waitFor("blacklisted", () -> blocked(me, spam));
        synchronized (server.state()) {
            // Exactly one report exists because the first, empty send reached nothing on the
            // server.
            assertEquals(1, server.state().reports.size());
        }
    }
}
