/*
 * Keeps one static MediaPlayer shared by all callers. playSound creates it on first use and resets
 * it on later calls. pause and resume toggle a flag. release frees the player, so the next
 * playSound builds a new one.
 */
package com.ixvilia.im.view;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one sound file at a time through a shared MediaPlayer.
 */
public class MediaManager {

    private static MediaPlayer mediaPlayer;
    /**
     * Set to true only after pause() stopped an active playback, so resume() never starts a player
     * that finished or was never prepared.
     */
    private static boolean isPause;

    /**
     * Plays the file from the start, stopping whatever was playing. The listener is told when it
     * ends.
     */
    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer also call the completion listener. The
                    // reset returns the player to idle for the next playSound.
                    mediaPlayer.reset();
                    return false;
                }
            });
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setDataSource(filePath);
            // prepare() is synchronous, so the file is loaded on the calling thread before
            // playback starts.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPause = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    /**
     * Continues a sound stopped by pause().
     */
    public static void resume() {
        if (mediaPlayer != null && isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
