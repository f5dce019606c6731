/*
 * A hold-to-record voice button. A press asks the shared MyAudioManager to prepare, and when the
 * recorder reports it is ready, mHandler marks recording active and starts a poller thread. The
 * poller adds 0.2 s to mTime every 200 ms and posts the elapsed seconds and voice level on
 * EventBus. Dragging outside the button's width, or more than 50px above or below it, switches to
 * a cancel state. On release the recording is cancelled, or, if it is a normal take of at least
 * 0.6 s, the recorder is released and the finish listener gets the time and file path.
 */
package com.ixvilia.im.view;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.ixvilia.im.R;
import com.ixvilia.im.model.AmayaEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 讨论动态语音录入button
 */
public class IssueAudioRecordButton extends Button {

    /**
     * Touch states; changeState also swaps the background image to match.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_CANCEL = 3;
    /**
     * Pixels above or below the button a finger may stray before the press counts as wanting to
     * cancel.
     */
    private static final int DISTANCE_CANCEL_Y = 50;
    /**
     * Handler message codes; mHandler acts only on MSG_AUDIO_PREPARED.
     */
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOLUME_CHANGED = 0x111;
    private static final int MSG_DIALOG_DISMISS = 0x112;
    private AudioRecordDialog dialogManager;
    private MyAudioManager audioManager;
    private int currentState = STATE_NORMAL;
    /**
     * Volatile because the poller thread reads it in its loop while the main thread sets and
     * clears it.
     */
    private volatile boolean isRecording = false;
    private boolean isReady = false;
    /**
     * Seconds recorded so far, in 0.2 s steps, written by the poller and read on touch up.
     */
    private volatile float mTime;
    /**
     * The volume poller of the current recording; resetState clears it, so a poller left from an
     * earlier press stops before it counts again.
     */
    private volatile Thread volumeThread;

    /** callback invoked when a recording finishes. */
    private AudioRecordFinishListener audioRecordFinishListener;

    public IssueAudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Recordings go to a folder under external storage. MyAudioManager is fetched for that
        // directory and gets this button's prepared listener.
        String audioDir = Environment.getExternalStorageDirectory() + "/zms_chat_audios";
        audioManager = MyAudioManager.getInstance(audioDir);
        audioManager.setOnAudioStateChangeListener(new MyOnAudioStateChangeListener());
    }

    public IssueAudioRecordButton(Context context) {
        this(context, null);
    }

    /**
     * set callback invoked when a recording finishes.
     */
    public void setAudioRecordFinishListener(AudioRecordFinishListener listener) {
        this.audioRecordFinishListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The background switches to recording at once, but isRecording stays false until
                // the prepared callback arrives.
                changeState(STATE_RECORDING);
                isReady = true;
                audioManager.prepareAudio();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves change state only after recording has really started.
                if (isRecording) {
                    // 根据X,Y坐标，判断是否想要取消
                    if (wantCancel(x, y)) {
                        changeState(STATE_WANT_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isReady) {// 没有准备好
                    resetState();
                    return super.onTouchEvent(event);
                }
                // A release before the recorder was prepared, or under 0.6 s, discards the audio.
                // For example, mTime 0.4 after two poll ticks is too short.
                if (!isRecording || mTime < 0.6f) {
                    audioManager.cancel();
                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);
                } else if (currentState == STATE_RECORDING) { // 正常录制结束
                    audioManager.release();
                    if (audioRecordFinishListener != null) {
                        audioRecordFinishListener.onFinish(mTime, audioManager.getCurrentPath());
                    }
                } else if (currentState == STATE_WANT_CANCEL) { // 想要取消
                    audioManager.cancel();
                }
                // Each ready release path ends here, which also makes the poller stop.
                resetState();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture over: the recording is dropped as on a cancel.
                audioManager.cancel();
                resetState();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 恢复默认值
     */
    private synchronized void resetState() {
        // Synchronized with the poller's check, so a tick cannot add to mTime after it is zeroed.
        // Clearing volumeThread makes the old poller return at its next check.
        isRecording = false;
        isReady = false;
        changeState(STATE_NORMAL);
        mTime = 0;
        volumeThread = null;
    }

    /**
     * 判断是否想要取消
     */
    private boolean wantCancel(int x, int y) {
        // For a 200x100 button, y = -60 or y = 151 counts as cancel and y = -40 does not; any x
        // outside 0..width cancels.
        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (y < -DISTANCE_CANCEL_Y || y > getHeight() + DISTANCE_CANCEL_Y) {
            return true;
        }
        return false;
    }

    private void changeState(int state) {
        // Only a real change touches the background, so repeated ACTION_MOVE events in the same
        // state do nothing.
        if (currentState != state) {
            currentState = state;
            switch (state) {
                case STATE_NORMAL:
                    setBackgroundResource(R.mipmap.icon_index_sendvoice);
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.mipmap.icon_index_voicesending);
                    if (isRecording) {
                    }
                    break;
                case STATE_WANT_CANCEL:
                    setBackgroundResource(R.mipmap.icon_index_sendvoice);
                    break;
                default:
                    break;
            }
        }
    }

    class MyOnAudioStateChangeListener implements MyAudioManager.AudioStateChangeListener {
        @Override
        public void wellPrepared() {
            // Routed through mHandler so recording starts on the thread that created the Handler.
            mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
        }

    }

    // 获取音量大小的Runnable
    private Runnable getVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends once resetState clears isRecording, at most one 200ms sleep later,
            // without counting that sleep if a reset or a newer recording came meanwhile.
            while (isRecording) {
                try {
                    Thread.sleep(200); // 每隔200ms取一次值
                    synchronized (IssueAudioRecordButton.this) {
                        if (volumeThread != Thread.currentThread()) {
                            return;
                        }
                        mTime += 0.2f;
                    }

                    // 上报计时事件
                    int voiceLevel = audioManager.getVoiceLevel(10);
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    // The cast truncates, so 1.0 through 1.8 s all report time 1.
                    hashMap.put("time", (int) mTime);
                    hashMap.put("level", voiceLevel);
                    EventBus.getDefault().post(new AmayaEvent.GetTime(hashMap));
                    mHandler.sendEmptyMessage(MSG_VOLUME_CHANGED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    // isRecording is set before the thread starts so the poller's loop runs. Each
                    // prepared message replaces volumeThread, so any older poller returns at its
                    // next check.
                    isRecording = true;
                    volumeThread = new Thread(getVolumeRunnable);
                    volumeThread.start();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Call back after record. path is the full path of record file. time is the record time.
     *
     */
    public interface AudioRecordFinishListener {
        void onFinish(float time, String filePath);
    }
}
