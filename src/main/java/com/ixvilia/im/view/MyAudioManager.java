/*
 * Records the microphone as AMR narrowband into a new, randomly named file on each prepareAudio
 * call, through one shared instance. The caller starts with prepareAudio and polls getVoiceLevel
 * while recording. It then calls release to keep the file, which getCurrentPath returns, or cancel
 * to delete it.
 */
package com.ixvilia.im.view;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * Records the microphone with MediaRecorder into a new .amr file in the folder given to
 * getInstance, and reports the current level. One shared instance.
 */
public class MyAudioManager {

    private static MyAudioManager instance;

    private MediaRecorder mediaRecorder;
    private String dir;
    private String currentFilePath;
    private boolean isPrepared;
    private AudioStateChangeListener listener;

    private MyAudioManager(String dir) {
        this.dir = dir;
    }

    /**
     * Only the first call uses dir. Later calls return the same instance, which keeps recording
     * into the first folder.
     */
    public static MyAudioManager getInstance(String dir) {
        if (instance == null) {
            synchronized (MyAudioManager.class) {
                if (instance == null) {
                    instance = new MyAudioManager(dir);
                }
            }
        }
        return instance;
    }

    public void setOnAudioStateChangeListener(AudioStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Starts recording into a new file; the listener hears wellPrepared once it runs.
     */
    public void prepareAudio() {
        try {
            // Cleared first so getVoiceLevel reports 0 if any step below throws.
            isPrepared = false;
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, UUID.randomUUID().toString() + ".amr");
            currentFilePath = file.getAbsolutePath();

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setOutputFile(currentFilePath);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.prepare();
            mediaRecorder.start();
            isPrepared = true;
            if (listener != null) {
                listener.wellPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current level from 0 to maxLevel - 1 (0 when not recording): ReleaseVoiceWish shows
     * volume image number level + 1 for it.
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            try {
                // getMaxAmplitude gives the peak since its previous call, up to 32767. With
                // maxLevel 7, 16384 gives 3 and 32767 gives 6; the min keeps the result below
                // maxLevel.
                int level = maxLevel * mediaRecorder.getMaxAmplitude() / 32768;
                return Math.min(level, maxLevel - 1);
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Stops recording and keeps the file.
     */
    public void release() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop right after start throws; the file is then unusable anyway
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        isPrepared = false;
    }

    /**
     * Stops recording and deletes the file.
     */
    public void cancel() {
        // Releasing first stops the recorder before its file is deleted. Clearing the path makes
        // getCurrentPath return null afterwards.
        release();
        if (currentFilePath != null) {
            new File(currentFilePath).delete();
            currentFilePath = null;
        }
    }

    public String getCurrentPath() {
        return currentFilePath;
    }

    public interface AudioStateChangeListener {
        void wellPrepared();
    }
}
