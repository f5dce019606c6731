// Stand-in for the Qupai recorder SDK (not served): replaces com.duanqu.qupai.android.app.QupaiServiceImpl.
// Plain stand-in recorder: showRecordPage opens no camera. It leaves what a recording leaves, a
// video file (an MP4 header only, no frames) and a PNG thumbnail, at the paths the caller set (else
// in the app's cache dir), then hands the result to the caller's onActivityResult on the main
// thread, as a finished recording would.
package com.duanqu.qupai.android.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.recorder.EditorCreateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class QupaiServiceImpl {
    /** An ISO base media "ftyp" box: a valid start of an MP4 file with no tracks. */
    private static final byte[] MP4_FTYP = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final EditorCreateInfo createInfo;

    private QupaiServiceImpl(EditorCreateInfo createInfo) {
        this.createInfo = createInfo;
    }

    /**
     * Opens no recording screen. The files are written before this returns, and the result arrives
     * on a later main-looper turn instead of through the activity result flow Android runs after
     * startActivityForResult.
     */
    public void showRecordPage(final Activity activity, final int requestCode) throws IOException {
        String videoPath = createInfo.getOutputVideoPath();
        if (videoPath == null) {
            videoPath = new File(activity.getCacheDir(), "qupai_" + System.currentTimeMillis() + ".mp4").getPath();
        }
        String thumbPath = createInfo.getOutputThumbnailPath();
        if (thumbPath == null) {
            thumbPath = videoPath + ".png";
        }
        write(videoPath, MP4_FTYP);
        Bitmap thumb = Bitmap.createBitmap(createInfo.getOutputThumbnailWidth(), createInfo.getOutputThumbnailHeight(), Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.DKGRAY);
        OutputStream out = new FileOutputStream(mkParent(thumbPath));
        try {
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // The length reported is the session's minimum duration, or 0 without session info,
        // because nothing is really recorded.
        double seconds = createInfo.getSessionCreateInfo() == null ? 0 : createInfo.getSessionCreateInfo().getOutputDurationMin();

        final Intent result = new Intent();
        result.putExtra(EditorResult.EXTRA_PATH, videoPath);
        result.putExtra(EditorResult.EXTRA_THUMBNAIL, new String[]{thumbPath});
        // The seconds are multiplied by 1e9 and truncated, so a minimum of 2.5 s becomes
        // 2500000000.
        result.putExtra(EditorResult.EXTRA_DURATION, (long) (seconds * 1e9));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Looked up on Activity, but invoke dispatches to the caller's own
                    // onActivityResult override, as a Java reflective call does.
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, Activity.RESULT_OK, result);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private static File mkParent(String path) {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        return f;
    }

    private static void write(String path, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(mkParent(path));
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public static class Builder {
        private EditorCreateInfo createInfo;

        public Builder setEditorCreateInfo(EditorCreateInfo info) {
            createInfo = info;
            return this;
        }

        public QupaiServiceImpl build() {
            return new QupaiServiceImpl(createInfo);
        }
    }
}
