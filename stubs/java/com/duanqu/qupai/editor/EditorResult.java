// Stand-in for the Qupai recorder SDK (not served): replaces com.duanqu.qupai.editor.EditorResult.
package com.duanqu.qupai.editor;

import android.content.Intent;

/** Reads the recorder's result Intent. */
public class EditorResult {
    public static final String EXTRA_PATH = "qupai.path";
    public static final String EXTRA_THUMBNAIL = "qupai.thumbnail";
    /** Nanoseconds. */
    public static final String EXTRA_DURATION = "qupai.duration";

    private final Intent data;

    public EditorResult(Intent data) {
        this.data = data;
    }

    public String getPath() {
        return data.getStringExtra(EXTRA_PATH);
    }

    public String[] getThumbnail() {
        return data.getStringArrayExtra(EXTRA_THUMBNAIL);
    }

    /** Nanoseconds. */
    public long getDuration() {
        return data.getLongExtra(EXTRA_DURATION, 0L);
    }
}
