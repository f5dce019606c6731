/*
 * Follows a woman publishing a wish from the main screen's centre button. Sending is refused on
 * the device until a photo has uploaded, and a refused upload keeps no address. A template is then
 * picked from the help screen and a QQ contact is added. Publishing must store the text and the
 * uploaded photo's file on the server, show the success dialog and return to MainActivity. Icons
 * are compared through the resource ids their drawables were created from.
 */
package com.ixvilia.im.activity;

import static com.ixvilia.im.fragments.home.NewestListFragmentTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** J11: a woman publishes a wish from the centre button of the main screen. */
public class WishSendActivityTest extends AppTest {

    /**
     * Reads, through the drawable's shadow, the resource id the image was built from, so icons
     * compare as R.mipmap ids.
     */
    private static int shown(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photosTemplateContactsThenPublish() throws Exception {
        devicePicture(40, 40);
        Store.User me = signIn("13800138019", "小美", 2);
        // The WeChat contact is set on the server before the screen loads, so its icon shows
        // selected while QQ stays unselected.
        synchronized (server.state()) {
            me.contactWx = "mei_wx";
        }
        MainActivity main = open(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.main_cycle_star);
        WishSendActivity send = follow(main, WishSendActivity.class);
        View root = send.getWindow().getDecorView();
        waitFor("profile and contacts", () -> text(root, R.id.common_wish_item_nickname).equals("小美")
                && shown(root, R.id.common_wish_contact_wx_icon) == R.mipmap.icon_wx);
        assertEquals(R.mipmap.icon_qq_unselected, shown(root, R.id.common_wish_contact_qq_icon));

        // nothing yet: refused on the spot, nothing sent
        click(root, R.id.wish_item_sender);
        assertEquals("请先上传生活照", ShadowToast.getTextOfLatestToast());
        // The send button stays enabled after the refusal, so the user can try again.
        assertTrue(root.findViewById(R.id.wish_item_sender).isEnabled());

        // a photo whose upload is refused (over the upload host's size limit): no address is kept for it
        server.setUploadLimit(0);
        click(root, R.id.common_wish_item_image_upload);
        pickPicture();
        // A refused upload ends with the progress dialog closed. Sending is still refused because
        // no photo address was kept.
        waitFor("refused upload", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(root, R.id.wish_item_sender);
        assertEquals("请先上传生活照", ShadowToast.getTextOfLatestToast());
        server.setUploadLimit(Long.MAX_VALUE);

        // a photo: a batch of tokens, uploaded
        click(root, R.id.common_wish_item_image_upload);
        pickPicture();
        // The indicator reads "1 / 1" only once the single photo has uploaded.
        waitFor("upload", () -> text(root, R.id.common_wish_item_image_indicator).equals("1 / 1"));

        // a template from the help screen
        click(root, R.id.common_wish_item_button_help);
        WishSendHelpActivity help = follow(send, WishSendHelpActivity.class);
        ListView templates = help.findViewById(R.id.common_wish_send_help_list);
        // Five templates are expected. Tapping the one at index 1 finishes the help screen, and
        // idling delivers its text into the wish's content field.
        waitFor("templates", () -> templates.getAdapter() != null && templates.getAdapter().getCount() == 5);
        templates.getAdapter().getView(1, null, templates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.isFinishing());
        assertEquals("周末想去爬山,有人一起吗", text(root, R.id.common_wish_item_content));

        // contacts: QQ added
        click(root, R.id.common_wish_contact_qq_icon);
        // Tapping the QQ icon opens the contacts dialog, whose second field takes the QQ number.
        MaterialDialog contacts = dialog("提示");
        ((EditText) contacts.getCustomView().findViewById(R.id.edittext_two)).setText("10001");
        contacts.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(R.mipmap.icon_qq, shown(root, R.id.common_wish_contact_qq_icon));
        // Contacts reach the server asynchronously, and the earlier WeChat value must survive the
        // update.
        waitFor("contacts on the server", () -> "10001".equals(server.user(me.viewId).contactQq));
        assertEquals("mei_wx", server.user(me.viewId).contactWx);

        click(root, R.id.wish_item_sender);
        MaterialDialog done = dialog("发布成功");
        synchronized (server.state()) {
            // Reads the first stored wish, the one just published, under the state lock.
            Store.Wish wish = server.state().wishes.values().iterator().next();
            assertEquals("周末想去爬山,有人一起吗", wish.text);
            assertEquals(1, wish.urls.size());
            for (String url : wish.urls) {
                // Each photo address, minus the image host prefix, must name a file the server
                // actually holds.
                assertTrue(server.state().files.containsKey(url.substring("http://images.example/".length())));
            }
        }
        // The success dialog's positive button finishes the screen and starts MainActivity.
        done.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(send.isFinishing());
        Intent home = nextStarted(send);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
