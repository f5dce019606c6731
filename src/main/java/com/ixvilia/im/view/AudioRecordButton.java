/*
 * A plain Button with only the layout-inflation constructor. Its nested listener interface carries
 * a finished recording's length and file path to whoever implements it.
 */
package com.ixvilia.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Voice record button. The app records through IssueAudioRecordButton; this name is only used
 * for its finish callback type (ReleaseVoiceWish.MyAudioRecordFinishListener, never registered).
 */
public class AudioRecordButton extends Button {

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call back after record. filePath is the full path of the record file, time its length in
     * seconds.
     */
    public interface AudioRecordFinishListener {
        void onFinish(float time, String filePath);
    }
}
