/*
 * Follows a voice wish from the wish-publishing screen's title button to a stored wish. A location
 * fix from inBeijing fills in the place, and the location switch blanks it. Touches on the record
 * button make clips, a clip plays back, and a tag is chosen. Two publishes then run against the
 * server's upload size limit. Touches go straight to the button, and the main looper is idled
 * after each one so that posted work has run before the checks. Finally the screen is destroyed
 * and its location listeners must be gone.
 */
package com.ixvilia.im.activity;

import static com.ixvilia.im.fragments.home.NewestListFragmentTest.inBeijing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.beans.Recorder;
import com.ixvilia.im.view.ToggleButton;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.server.Store;

/** J13: the voice wish screen, opened from the wish-publishing screen's 语音 button. */
public class ReleaseVoiceWishTest extends AppTest {

    private static void touch(View v, int action) {
        // Down time and event time are both now, and the point (10, 10) lies inside the button.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordPlayTagLocateAndUpload() throws Exception {
        Store.User me = signIn("13800138049", "小美", 2);
        inBeijing();

        WishSendActivity send = open(WishSendActivity.class);
        click(send.getWindow().getDecorView(), R.id.common_view_title_button_text_right);
        Intent started = nextStarted(send);
        assertEquals(ReleaseVoiceWish.class.getName(), started.getComponent().getClassName());
        ActivityController<ReleaseVoiceWish> screen = open(ReleaseVoiceWish.class, started);
        ReleaseVoiceWish voice = screen.get();
        View root = voice.getWindow().getDecorView();
        assertEquals("#小心愿#", text(root, R.id.voice_tag_choice));
        // The first fix from inBeijing is shown as 北京东城区.
        assertEquals("北京东城区", text(root, R.id.release_wish_location));

        // 显示位置 turned off stays off when the next fix comes
        click(root, R.id.release_wish_map_switch);
        // A second fix arrives after the switch is turned off and must not refill the place.
        inBeijing();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((ToggleButton) root.findViewById(R.id.release_wish_map_switch)).isToggleOn());
        assertEquals("", text(root, R.id.release_wish_location));

        // publishing with nothing recorded asks for no upload
        click(root, R.id.base_title_text_right);

        // a press that a scrolling parent takes over (cancel) keeps no clip
        View button = root.findViewById(R.id.btnRecord);
        touch(button, MotionEvent.ACTION_DOWN);
        // The counter ticks once a second while the button is held.
        waitFor("a second recorded", () -> text(root, R.id.scond_count).equals("1s"));
        ImageView volume = root.findViewById(R.id.speak_size_image);
        // With no sound the volume meter shows its lowest image.
        assertEquals(R.mipmap.icon_index_volume1, shadowOf(volume.getDrawable()).getCreatedFromResId()); // silence
        touch(button, MotionEvent.ACTION_CANCEL);
        ListView clips = root.findViewById(R.id.voiceList);
        // A cancelled press adds no row to the clip list.
        assertEquals(0, clips.getAdapter().getCount());

        // held again at once for over a second: the clip counts its own time only, from 0 s
        long down = System.nanoTime();
        touch(button, MotionEvent.ACTION_DOWN);
        // Seeing 0s first shows that the count restarted instead of carrying on from the cancelled
        // press.
        waitFor("counting from 0 s", () -> text(root, R.id.scond_count).equals("0s"));
        waitFor("a second recorded", () -> text(root, R.id.scond_count).equals("1s"));
        touch(button, MotionEvent.ACTION_UP);
        // The real hold time in seconds, measured around the two touches.
        double held = (System.nanoTime() - down) / 1e9;
        assertEquals(1, clips.getAdapter().getCount());
        Recorder clip = (Recorder) clips.getAdapter().getItem(0);
        // The clip may count no more than the real hold plus 0.05 s. For example, a 1.2 s hold
        // allows at most 1.25 s, so time left over from the cancelled press would fail this.
        assertTrue(clip.getTime() + " s counted in " + held + " s", clip.getTime() <= held + 0.05);
        String path = clip.getFilePath();
        byte[] audio = "#!AMR\n recorded".getBytes(StandardCharsets.ISO_8859_1);
        // The bytes go to the clip's own path, so the upload check below can compare them exactly.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(audio); // what the microphone gave (Robolectric's recorder writes nothing)
        }

        // play it back: the bubble shows playing until the clip ends
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1200, 0));
        // Idling lets the list lay out, so getChildAt(0) returns the row view.
        shadowOf(Looper.getMainLooper()).idle();
        View row = clips.getChildAt(0);
        clips.performItemClick(row, 0, 0);
        View bubble = row.findViewById(R.id.layoutLength);
        assertEquals(R.mipmap.playing, shadowOf(bubble.getBackground()).getCreatedFromResId());
        // The media info gives the clip 1200 ms, so idling 1300 ms passes its end and the bubble
        // goes back to the play image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(R.mipmap.icon_play, shadowOf(bubble.getBackground()).getCreatedFromResId());

        click(root, R.id.voice_tag_choice);
        // The tag menu is a popup window, reached through the latest popup on the app context.
        click(shadowOf(XApplication.getContext()).getLatestPopupWindow().getContentView(), R.id.voice_tag_qiupeiban);
        assertEquals("＃求陪伴＃", text(root, R.id.voice_tag_choice));

        // an upload refused (over the upload host's size limit) publishes nothing and says so; publishing again does
        synchronized (server.state()) {
            assertTrue(server.state().uploadTokens.isEmpty()); // none for the publish tapped before recording
        }
        // A limit of 0 bytes makes the upload host refuse any file.
        server.setUploadLimit(0);
        click(root, R.id.base_title_text_right);
        waitFor("first upload refused", () -> "上传失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload keeps the screen open so the user can publish again.
        assertFalse(voice.isFinishing());
        server.setUploadLimit(Long.MAX_VALUE);
        click(root, R.id.base_title_text_right);
        waitFor("uploaded", voice::isFinishing);
        waitFor("published", () -> { synchronized (server.state()) { return !server.state().wishes.isEmpty(); } });
        synchronized (server.state()) {
            // Only one file is stored, because the refused try stored nothing.
            assertEquals(1, server.state().files.size());
            String key = server.state().files.keySet().iterator().next();
            // Uploads are keyed under u<viewId>/, and the wish's voice URL is that key on the
            // voice host.
            assertTrue(key.startsWith("u" + me.viewId + "/"));
            assertArrayEquals(audio, server.state().files.get(key));
            Store.Wish wish = server.state().wishes.values().iterator().next();
            assertEquals(me.viewId, wish.owner);
            assertEquals("http://voice-cdn.example/" + key, wish.voiceUrl);
            assertEquals("＃求陪伴＃", wish.label);
            assertEquals("", wish.location); // 显示位置 is off
            // The latitude still comes from the fix, even though the place text is blank.
            assertEquals(39.91, wish.lat, 1e-9);
        }

        // closed: it asks for no more location fixes
        screen.pause().stop().destroy();
        LocationManager locations = (LocationManager) XApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Destroying the screen must remove every location listener it registered.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
