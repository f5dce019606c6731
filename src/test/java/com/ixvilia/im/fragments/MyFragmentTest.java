/*
 * Drives the My tab of MyActivity under Robolectric against `server`, checking that profile edits,
 * a contact, a withdrawal, avatar and album uploads and a photo deletion reach the server's Store,
 * and that a man sees the charge button instead of withdrawal. Each test first calls openMy, which
 * sets the balance, opens the screen and waits for the profile, and fills the shared `my` and
 * `root` fields the album helpers read. The dialog helpers wait for a MaterialDialog by title,
 * click a row or the positive button, then idle the main looper so the click's handlers have run
 * before the next assertion.
 */
package com.ixvilia.im.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.MyActivity;
import com.ixvilia.im.activity.PayCornActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

/** J31: the My tab (MyFragment in MyActivity). */
public class MyFragmentTest extends AppTest {

    private MyActivity my;
    private View root;

    /**
     * Sets the balance on the server before the activity opens so the header can show it on first
     * load, and returns only once the account id field shows the user's viewId, which marks that
     * the profile has arrived.
     */
    private Store.User openMy(String phone, int gender, int balance) {
        Store.User me = signIn(phone, "小美", gender);
        server.setBalance(me.viewId, balance);
        my = open(MyActivity.class);
        root = my.getWindow().getDecorView();
        waitFor("profile", () -> text(root, R.id.my_detail_accountid).equals(String.valueOf(me.viewId)));
        return me;
    }

    /** The newest dialog once it has the given title (the loading spinner has none). */
    private static MaterialDialog dialog(String title) {
        // Polls because the loading spinner, or an older dialog, may be the latest one for a
        // while; only a MaterialDialog with exactly this title ends the wait.
        waitFor(title, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a row as a user would: the view comes from the adapter with no convertView, position
     * and id are both the row index, and idling afterwards runs the selection callback.
     */
    private static void row(MaterialDialog d, int row) {
        ListView list = d.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void positive(MaterialDialog d) {
        d.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes into a field of the dialog's custom view without idling; the text is read only when a
     * button is pressed later.
     */
    private static void edit(MaterialDialog d, int id, String value) {
        ((EditText) d.getCustomView().findViewById(id)).setText(value);
    }

    /**
     * Clicks the cell's image view rather than the grid item; position 0 is the add cell while the
     * album is empty, and later positions shift as photos are added.
     */
    private void clickAlbumCell(int position) {
        GridView grid = root.findViewById(R.id.view_my_albums);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.my_album_item_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every adapter cell, the add cells included, so an empty album gives 2.
     */
    private int albumCells() {
        return ((GridView) root.findViewById(R.id.view_my_albums)).getAdapter().getCount();
    }

    /**
     * Walks the server's photos under the lock on server.state(), keeping the map's iteration
     * order, which the tests' get(0) and get(1) checks depend on.
     */
    private static List<Store.Photo> photos(long owner) {
        synchronized (server.state()) {
            List<Store.Photo> list = new ArrayList<>();
            for (Store.Photo p : server.state().photos.values()) {
                if (p.owner == owner) list.add(p);
            }
            return list;
        }
    }

    @Test
    public void profileShowsAndEditsReachServerThenWithdraw() {
        // Gender 2 with a balance of 600: the withdraw button is shown and further down is
        // expected to read ￥60.
        Store.User me = openMy("13800138002", 2, 600);
        assertEquals("600", text(root, R.id.my_header_balance));
        // An academic field that was never set shows the placeholder.
        assertEquals("请选择", text(root, R.id.my_detail_academic));
        assertEquals(View.GONE, root.findViewById(R.id.view_header_avatar_status_deny).getVisibility());

        click(root, R.id.my_detail_job);
        MaterialDialog job = dialog("职业");
        edit(job, R.id.my_dialog_edit_text, "护士");
        positive(job);
        click(root, R.id.my_detail_academic);
        // Row index 4 of the academic list is shown as 硕士精英 and stored on the server as "5", as
        // the checks below expect.
        row(dialog("学历"), 4);
        assertEquals("硕士精英", text(root, R.id.my_detail_academic));
        // Both edits are saved asynchronously, so the test polls the server's user instead of
        // asserting at once.
        waitFor("edits saved", () -> "护士".equals(server.user(me.viewId).job) && "5".equals(server.user(me.viewId).academic));

        click(root, R.id.my_contact_wx);
        MaterialDialog contacts = dialog("提示");
        edit(contacts, R.id.edittext_one, "wx_mei");
        positive(contacts);
        waitFor("contact saved", () -> "wx_mei".equals(server.user(me.viewId).contactWx));

        assertEquals("提现 ￥60", text(root, R.id.my_header_withdraw_button));
        click(root, R.id.my_header_withdraw_button);
        MaterialDialog withdraw = dialog("提示");
        edit(withdraw, R.id.edittext_one, "mei@alipay.example");
        edit(withdraw, R.id.edittext_two, "王美");
        positive(withdraw);
        // Waiting for this dialog proves the withdrawal request came back; only then are the
        // balance and description checked.
        dialog("恭喜您");
        // The whole balance is taken, leaving 0.
        assertEquals(0, server.user(me.viewId).balance);
        assertTrue(text(root, R.id.my_header_withdraw_desc).startsWith("提现申请已提交"));
        synchronized (server.state()) {
            Object withdrawal = server.state().withdrawals.get(0); // the server's own fastjson class
            assertTrue(withdrawal.toString().contains("\"alipayAccount\":\"mei@alipay.example\""));
        }
    }

    @Test
    public void avatarAndAlbumPhotosUploadAndDelete() throws Exception {
        // Prepares a 40 by 40 picture for the pickPicture calls below.
        devicePicture(40, 40);
        Store.User me = openMy("13800138003", 2, 0);

        // the upload host refuses the pictures: the avatar and the album stay as they were
        String avatar = XApplication.getCurrentUser().getAvatar();
        // A limit of 0 makes the server refuse every upload; Long.MAX_VALUE below lifts it again.
        server.setUploadLimit(0);
        click(root, R.id.view_header_avatar_image);
        // Row 0 of the avatar menu starts picking a picture.
        row((MaterialDialog) ShadowDialog.getLatestDialog(), 0);
        pickPicture();
        // The latest dialog after picking is the loading spinner; its closing marks that the
        // refused upload has finished.
        Dialog avatarLoading = ShadowDialog.getLatestDialog();
        waitFor("avatar refused", () -> !avatarLoading.isShowing());
        assertEquals(avatar, XApplication.getCurrentUser().getAvatar());
        clickAlbumCell(0);
        pickPicture();
        Dialog albumLoading = ShadowDialog.getLatestDialog();
        waitFor("photo refused", () -> !albumLoading.isShowing());
        // Still only the two add cells, and nothing stored on the server.
        assertEquals(2, albumCells());
        assertEquals(0, photos(me.viewId).size());
        server.setUploadLimit(Long.MAX_VALUE);

        click(root, R.id.view_header_avatar_image);
        row((MaterialDialog) ShadowDialog.getLatestDialog(), 0);
        pickPicture();
        // The server's avatar changes to a URL on the image host once the upload succeeds.
        waitFor("avatar", () -> server.user(me.viewId).avatar.startsWith("http://img.sample-app.example/"));

        clickAlbumCell(0); // add photos
        pickPicture();
        // The first upload is a public photo and the grid grows from 2 cells to 3.
        waitFor("public photo", () -> albumCells() == 3);
        clickAlbumCell(2); // after one photo: add private photos
        pickPicture();
        waitFor("private photo", () -> albumCells() == 4);
        // Type 0 is the public photo and type 3 the private one, in upload order.
        assertEquals(0, photos(me.viewId).get(0).type);
        assertEquals(3, photos(me.viewId).get(1).type);
        long privateId = photos(me.viewId).get(1).id;

        clickAlbumCell(0); // the public photo: view / delete
        // Row 1 of the photo's menu deletes it; the grid is back to 3 cells at once, before the
        // server confirms.
        row((MaterialDialog) ShadowDialog.getLatestDialog(), 1);
        assertEquals(3, albumCells());
        waitFor("deleted", () -> photos(me.viewId).size() == 1);
        // The photo left on the server is the private one.
        assertEquals(privateId, photos(me.viewId).get(0).id);
    }

    @Test
    public void menWithoutWithdrawGetTheChargeScreen() {
        // Gender 1 with 50 on the balance: no withdraw button, and the charge button opens
        // PayCornActivity instead.
        openMy("13800138004", 1, 50);
        assertEquals(View.GONE, root.findViewById(R.id.my_header_withdraw_button).getVisibility());
        click(root, R.id.my_header_charge_button);
        assertEquals(PayCornActivity.class.getName(), nextStarted(my).getComponent().getClassName());
    }
}
