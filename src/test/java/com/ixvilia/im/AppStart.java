/*
 * Walks the app's screens, starting from the launcher activity. Each loop turn runs two seconds of
 * simulated main-looper time, then prints and saves the current screen. It then builds the
 * activity that this screen started, from that screen's own intent, so extras carry over. The walk
 * ends when nothing was started, when the intent names no component, or after twenty screens, so a
 * screen that keeps restarting cannot loop forever.
 */
package com.ixvilia.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixvilia.im.activity.FlyLeafActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/**
 * The start command (README): starts the stand-in server, runs the app from its manifest under
 * Robolectric (XApplication, then the launcher activity), follows each activity that the app
 * starts, prints its name and saves a PNG of each screen under target/screens/.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(FlyLeafActivity.class).setup().get();
        // n numbers the PNG files and caps the walk at 20 screens.
        for (int n = 1; activity != null && n <= 20; n++) {
            // idleFor moves the paused main looper's clock on, so anything the screen posted with
            // a delay of up to two seconds runs before the started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            String name = activity.getClass().getSimpleName();
            System.out.println("screen " + n + ": " + activity.getClass().getName());
            save(activity, new File(dir, n + "-" + name + ".png"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An implicit intent names no class to build, so the walk stops there.
            if (next == null || next.getComponent() == null) break;
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        // The decor view is measured and laid out at a fixed 480x800 px, so every PNG has the same
        // size whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
