/*
 * Opens the photo browser over the user's own album from the My tab. Three photos are seeded, the
 * third of type 3. The first album image is tapped and its view-large option chosen. The test then
 * finds the browser among the window manager's views, pages through it checking the one-based
 * indicator, and opens the private page's photo. Opening must cost the owner nothing.
 */
package com.ixvilia.im.activity.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;
import com.ixvilia.im.activity.MyActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.server.Store;

/** J40: the photo browser over the own album (My tab): swipe, and the button on a private photo. */
public class PhotoSelfBrowerFragrementTest extends AppTest {

    @Test
    public void swipeThroughTheAlbumAndOpenTheOwnPrivatePhoto() {
        Store.User me = signIn("13800138160", "小白", 2);
        // Only the third photo, id 900103, gets type 3. That is the private page carrying the
        // button below.
        int[] types = {0, 0, 3};
        synchronized (server.state()) {
            for (int i = 0; i < 3; i++) {
                Store.Photo p = new Store.Photo();
                p.id = 900101 + i;
                p.owner = me.viewId;
                p.type = types[i];
                p.url = "http://cdn.example/album/" + p.id + ".jpg";
                server.state().photos.put(p.id, p);
            }
        }
        // Starting at 100 coins lets the end check prove that opening one's own private photo
        // costs nothing.
        server.setBalance(me.viewId, 100);
        MyActivity my = open(MyActivity.class);
        View root = my.getWindow().getDecorView();
        GridView album = root.findViewById(R.id.view_my_albums);
        waitFor("album", () -> album.getAdapter().getCount() == 5); // 3 photos, 2 add cells
        album.getAdapter().getView(0, null, album).findViewById(R.id.my_album_item_image).performClick();
        ListView rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0); // 查看大图
        shadowOf(Looper.getMainLooper()).idle();

        // The browser shows in its own window, outside the activity's view tree. So each
        // window-manager view is searched for the pager, and the last match wins.
        View browser = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(my.getWindowManager())).getViews()) {
            if (window.findViewById(R.id.photo_brower_view_pager) != null) {
                browser = window;
            }
        }
        ViewPager pager = browser.findViewById(R.id.photo_brower_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false); // a swipe ends where a jump does
        shadowOf(Looper.getMainLooper()).idle();
        // The indicator counts from one: item 1 shows "2 / 3".
        assertEquals("2 / 3", text(browser, R.id.photo_brower_view_pager_indicator));
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 / 3", text(browser, R.id.photo_brower_view_pager_indicator));

        // The private page carries the button; the owner's photo opens without any coins.
        View page = browser.findViewWithTag("photoself_900103");
        assertEquals(View.VISIBLE, page.findViewById(R.id.common_photoself_buy).getVisibility());
        click(page, R.id.common_photoself_buy);
        waitFor("opened", () -> page.findViewById(R.id.common_photoself_buy).getVisibility() == View.GONE);
        assertEquals(100, server.user(me.viewId).balance);
    }
}
