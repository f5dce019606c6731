package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** J11: a woman publishes a wish from the centre button of the main screen. */
public class WishSendActivityTest extends AppTest {

    /** Two pictures in the device's MediaStore, which the GalleryFinal picker lists. */
    private static void devicePictures() throws Exception {
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (int i = 0; i < 2; i++) {
            File file = new File(XApplication.getContext().getCacheDir(), "pic" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40 + i, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            rows.addRow(new Object[]{file.getPath()});
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    private static MaterialDialog dialog(String title) {
        waitFor(title, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static int shown(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photosTemplateContactsThenPublish() throws Exception {
        devicePictures();
        Store.User me = signIn("13800138019", "小美", 2);
        synchronized (server.state()) {
            me.contactWx = "mei_wx";
        }
        MainActivity main = open(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.main_cycle_star);
        WishSendActivity send = open(WishSendActivity.class, nextStarted(main)).get();
        View root = send.getWindow().getDecorView();
        waitFor("profile and contacts", () -> text(root, R.id.common_wish_item_nickname).equals("小美")
                && shown(root, R.id.common_wish_contact_wx_icon) == R.mipmap.icon_wx);
        assertEquals(R.mipmap.icon_qq_unselected, shown(root, R.id.common_wish_contact_qq_icon));

        // nothing yet: refused on the spot, nothing sent
        click(root, R.id.wish_item_sender);
        assertEquals("请先上传生活照", ShadowToast.getTextOfLatestToast());
        assertTrue(root.findViewById(R.id.wish_item_sender).isEnabled());

        // two photos: one batch of tokens, both uploaded
        click(root, R.id.common_wish_item_image_upload);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView pictures = picker.getListView();
        for (int i = 0; i < 2; i++) {
            pictures.performItemClick(pictures.getAdapter().getView(i, null, pictures), i, i);
        }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("uploads", () -> text(root, R.id.common_wish_item_image_indicator).equals("1 / 2"));

        // a template from the help screen
        click(root, R.id.common_wish_item_button_help);
        WishSendHelpActivity help = open(WishSendHelpActivity.class, nextStarted(send)).get();
        ListView templates = help.findViewById(R.id.common_wish_send_help_list);
        waitFor("templates", () -> templates.getAdapter() != null && templates.getAdapter().getCount() == 5);
        templates.getAdapter().getView(1, null, templates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.isFinishing());
        assertEquals("周末想去爬山,有人一起吗", text(root, R.id.common_wish_item_content));

        // contacts: QQ added
        click(root, R.id.common_wish_contact_qq_icon);
        MaterialDialog contacts = dialog("提示");
        ((EditText) contacts.getCustomView().findViewById(R.id.edittext_two)).setText("10001");
        contacts.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(R.mipmap.icon_qq, shown(root, R.id.common_wish_contact_qq_icon));
        waitFor("contacts on the server", () -> "10001".equals(server.user(me.viewId).contactQq));
        assertEquals("mei_wx", server.user(me.viewId).contactWx);

        click(root, R.id.wish_item_sender);
        MaterialDialog done = dialog("发布成功");
        synchronized (server.state()) {
            Store.Wish wish = server.state().wishes.values().iterator().next();
            assertEquals("周末想去爬山,有人一起吗", wish.text);
            assertEquals(2, wish.urls.size());
            for (String url : wish.urls) {
                assertTrue(server.state().files.containsKey(url.substring("http://images.example/".length())));
            }
        }
        done.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(send.isFinishing());
        Intent home = nextStarted(send);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
