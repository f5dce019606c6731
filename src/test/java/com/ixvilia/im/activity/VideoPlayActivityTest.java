/*
 * Covers the intro video in two flows. When recording from the My tab, uploads are first refused:
 * the screen closes with a failure toast and posts no video. Uploads are then allowed, and the
 * cover, video file and header status are checked. When watching another user's video, a viewer
 * without coins is sent to recharge. After being funded, the viewer confirms a single purchase and
 * the player appears. The helpers poll for the latest titled dialog and search the server's video
 * table by owner.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** J32: the intro video: recording one's own (recorder stand-in) and watching another's behind the paywall. */
public class VideoPlayActivityTest extends AppTest {

    /**
     * Dialogs appear only after asynchronous server replies, so this polls until the latest dialog
     * is a MaterialDialog with exactly this title, then returns it.
     */
    private static MaterialDialog dialog(String title) {
        waitFor(title, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the first video owned by that viewId, or null. The scan holds the state lock that
     * the server side also uses.
     */
    private static Store.Video video(long owner) {
        synchronized (server.state()) {
            for (Store.Video v : server.state().videos.values()) {
                if (v.owner == owner) return v;
            }
            return null;
        }
    }

    @Test
    public void recordFromTheMyTabUploadsCoverAndVideo() {
        Store.User me = signIn("13800138013", "小视频", 2);
        MyActivity my = open(MyActivity.class);
        View header = my.getWindow().getDecorView();
        // Waiting for the account id shows the profile has loaded before the video button is
        // tapped.
        waitFor("profile", () -> text(header, R.id.my_detail_accountid).equals(String.valueOf(me.viewId)));
        click(header, R.id.view_header_video_play);
        Intent record = nextStarted(my);
        // The extra "record" is true. This Intent is reused below to open the recorder screen
        // directly, twice.
        assertTrue(record.getBooleanExtra("record", false));

        // uploads refused (over the upload host's size limit): the failure is told, the screen closes, nothing is posted
        server.setUploadLimit(0);
        ActivityController<VideoPlayActivity> failed = open(VideoPlayActivity.class, record);
        // The clock is advanced 50 ms so the recorder opens. With the limit at 0, the upload then
        // fails and the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        waitFor("upload failure", failed.get()::isFinishing);
        assertEquals("上传失败,请重试", ShadowToast.getTextOfLatestToast());
        assertNull(video(me.viewId));
        // The failed screen is taken through pause, stop and destroy so it ends before the second
        // run opens a new one.
        failed.pause().stop().destroy();
        server.setUploadLimit(Long.MAX_VALUE);

        open(VideoPlayActivity.class, record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the recorder opens after 50 ms
        waitFor("video posted", () -> video(me.viewId) != null);
        Store.Video v = video(me.viewId);
        assertTrue(v.url.startsWith("http://cdn.example/"));
        assertTrue(v.cover.startsWith("http://cdn.example/"));
        assertEquals(5, v.length);
        synchronized (server.state()) {
            assertTrue(server.state().files.containsKey(v.url.substring("http://cdn.example/".length())));
        }
        waitFor("toast", () -> "视频上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // After posting, the still-open My tab header reports the video as under review.
        assertEquals("形象视频审核中", text(header, R.id.view_header_video_status));
    }

    @Test
    public void watchingAnotherUsersVideoWaitsForCoinsThenBuysOnce() {
        Store.User owner = server.createUser("13800138014", "视频主人", 2);
        Store.Video v = new Store.Video();
        // The video is written straight into server state, so this flow needs no upload.
        v.id = 800001;
        v.owner = owner.viewId;
        v.url = "http://cdn.example/video/800001.mp4";
        synchronized (server.state()) {
            server.state().videos.put(v.id, v);
        }
        Store.User me = signIn("13800138015", "观众", 1);
        VideoPlayActivity play = open(VideoPlayActivity.class,
                new Intent().putExtra("viewId", owner.viewId).putExtra("record", false)).get();
        View root = play.getWindow().getDecorView();
        waitFor("video info", () -> "视频主人".equals(text(root, R.id.video_item_nickname)));

        // With a balance of 0, playing brings up the coin-shortage dialog. Its negative button,
        // recharge, starts PayCornActivity with the owner's viewId, and the player stays GONE.
        click(root, R.id.video_item_video_play_button);
        dialog("愿望币不足").getActionButton(DialogAction.NEGATIVE).performClick(); // 充值
        Intent charge = nextStarted(play);
        assertEquals(PayCornActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(owner.viewId, charge.getLongExtra("toUserViewId", 0));
        assertEquals(View.GONE, root.findViewById(R.id.video_item_player).getVisibility());

        server.setBalance(me.viewId, 100);
        click(root, R.id.video_item_video_play_button);
        dialog("扣币提醒").getActionButton(DialogAction.POSITIVE).performClick(); // 单次购买
        waitFor("playing", () -> root.findViewById(R.id.video_item_player).getVisibility() == View.VISIBLE);
        // The balance falls from 100 to 70, so the single purchase costs 30, and the owner is
        // credited 15.
        assertEquals(70, server.user(me.viewId).balance);
        assertEquals(15, server.user(owner.viewId).balance);
    }
}
