package com.ixvilia.im.activity;

import static com.ixvilia.im.fragments.home.NewestListFragmentTest.inBeijing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.server.Store;

/** J13: the voice wish screen, opened from the wish-publishing screen's 语音 button. */
public class ReleaseVoiceWishTest extends AppTest {

    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordPlayTagLocateAndUpload() throws Exception {
        Store.User me = signIn("13800138049", "小美", 2);
        inBeijing();

        WishSendActivity send = open(WishSendActivity.class);
        click(send.getWindow().getDecorView(), R.id.common_view_title_button_text_right);
        ReleaseVoiceWish voice = follow(send, ReleaseVoiceWish.class);
        View root = voice.getWindow().getDecorView();
        assertEquals("#小心愿#", text(root, R.id.voice_tag_choice));
        assertEquals("北京东城区", text(root, R.id.release_wish_location));

        // hold the button for over a second
        View button = root.findViewById(R.id.btnRecord);
        touch(button, MotionEvent.ACTION_DOWN);
        waitFor("a second recorded", () -> text(root, R.id.scond_count).equals("1s"));
        ImageView volume = root.findViewById(R.id.speak_size_image);
        assertEquals(R.mipmap.icon_index_volume1, shadowOf(volume.getDrawable()).getCreatedFromResId()); // silence
        touch(button, MotionEvent.ACTION_UP);
        ListView clips = root.findViewById(R.id.voiceList);
        assertEquals(1, clips.getAdapter().getCount());
        String path = ((Recorder) clips.getAdapter().getItem(0)).getFilePath();
        byte[] audio = "#!AMR\n recorded".getBytes(StandardCharsets.ISO_8859_1);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(audio); // what the microphone gave (Robolectric's recorder writes nothing)
        }

        // play it back: the bubble shows playing until the clip ends
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View row = clips.getChildAt(0);
        clips.performItemClick(row, 0, 0);
        View bubble = row.findViewById(R.id.layoutLength);
        assertEquals(R.mipmap.playing, shadowOf(bubble.getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(R.mipmap.icon_play, shadowOf(bubble.getBackground()).getCreatedFromResId());

        click(root, R.id.voice_tag_choice);
        click(shadowOf(XApplication.getContext()).getLatestPopupWindow().getContentView(), R.id.voice_tag_qiupeiban);
        assertEquals("＃求陪伴＃", text(root, R.id.voice_tag_choice));

        click(root, R.id.base_title_text_right);
        waitFor("uploaded", voice::isFinishing);
        waitFor("published", () -> { synchronized (server.state()) { return !server.state().wishes.isEmpty(); } });
        synchronized (server.state()) {
            String key = server.state().files.keySet().iterator().next();
            assertTrue(key.startsWith("u" + me.viewId + "/"));
            assertArrayEquals(audio, server.state().files.get(key));
            Store.Wish wish = server.state().wishes.values().iterator().next();
            assertEquals(me.viewId, wish.owner);
            assertEquals("http://voice-cdn.example/" + key, wish.voiceUrl);
            assertEquals("＃求陪伴＃", wish.label);
            assertEquals("北京东城区", wish.location);
            assertEquals(39.91, wish.lat, 1e-9);
        }
    }
}
