/*
 * Plays three short notification sounds through one shared SoundPool. initSoundPool must run
 * first: under the class lock it creates the pool once, queues the three sound loads, and sets
 * loaded from the load-complete callback. Each play method does nothing until the pool exists and
 * loaded is true. Playback volume is the ring stream's current level as a fraction of its maximum,
 * so the sounds follow the ringer setting. release frees the pool and clears the reference, so a
 * later initSoundPool builds a new one.
 */
package com.ixvilia.im.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ixvilia.im.R;

public class SoundUtil {

	private static final String TAG = SoundUtil.class.getSimpleName();

	private static SoundPool soundPool = null;
	/**
	 * Set true by the load-complete callback for the first sample that finishes. Play methods
	 * check it together with soundPool, and release does not change it.
	 */
	private static boolean loaded = false;
	/**
	 * Sample ids returned by SoundPool.load. They stay 0 until initSoundPool has run.
	 */
	private static int mchatSoundId = 0; // 聊天消息提示音
	private static int schatSoundId = 0; // 系统消息提示音
	private static int redpacketSoundId = 0; // 红包提示音

	public static void initSoundPool(Context context) {
		synchronized (SoundUtil.class) {
			if (soundPool == null) {
				// Up to 5 streams can play at once on the music stream; the last argument is the
				// sample-rate quality.
				soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

				redpacketSoundId = soundPool.load(context, R.raw.sound_money, 1);
				schatSoundId = soundPool.load(context, R.raw.sound_schat, 1);
				mchatSoundId = soundPool.load(context, R.raw.sound_mchat, 1);
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId,
											   int status) {
						loaded = true;
					}
				});

				MyLog.i(TAG, "init soundPool !");
			} else {
				MyLog.i(TAG, "soundPool has bean init !");
			}
		}
	}

	/**
	 * 收到新消息提示音
	 */
	public static void playMchatSound(Context context) {
		try {
			if (soundPool != null && loaded) {
				// 获取当前音量
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				// Example: ring volume 3 of a maximum 7 plays the sample at about 0.43 on both
				// channels, and ring volume 0 makes it silent.
				float audioMaxVolumn = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_RING);// 获取最大音量值
				float volumnCurrent = audioManager
						.getStreamVolume(AudioManager.STREAM_RING);// 获取当前值
				// 这里我们播放声音时将音量控制在合理的范围之内
				float volume = volumnCurrent / audioMaxVolumn;
				soundPool.play(mchatSoundId, volume, volume, 1, 0, 1f);
			}
		} catch (Exception e) {
			// Any exception from the audio calls is logged and swallowed, so callers never see it.
			MyLog.e(e.getMessage(),e);
		}
	}

	/**
	 * 收到系统消息提示音
	 *
	 */
	@SuppressWarnings("deprecation")
	public static void playSchatSound(Context context) {
		try {
			if (soundPool != null && loaded) {
				// 获取当前音量
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				float audioMaxVolumn = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_RING);// 获取最大音量值
				float volumnCurrent = audioManager
						.getStreamVolume(AudioManager.STREAM_RING);// 获取当前值
				// 这里我们播放声音时将音量控制在合理的范围之内
				float volume = volumnCurrent / audioMaxVolumn;
				soundPool.play(schatSoundId, volume, volume, 1, 0, 1f);
			}
		} catch (Exception e) {
			MyLog.e(e.getMessage(),e);
		}
	}

	/**
	 * 接受到新红包提示音
	 *
	 */
	public static void playRedpacketSound(Context context) {
		try {
			if (soundPool != null && loaded) {
				// 获取当前音量
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				float audioMaxVolumn = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_RING);// 获取最大音量值
				float volumnCurrent = audioManager
						.getStreamVolume(AudioManager.STREAM_RING);// 获取当前值
				// 这里我们播放声音时将音量控制在合理的范围之内
				float volume = volumnCurrent / audioMaxVolumn;
				soundPool.play(redpacketSoundId, volume, volume, 1, 0, 1f);
			}
		} catch (Exception e) {
			MyLog.e(e.getMessage(),e);
		}
	}

	public static void release() {
		try {
			if (soundPool != null) {
				soundPool.release();
				// Clearing the reference turns play calls into no-ops and lets a later
				// initSoundPool create a fresh pool.
				soundPool = null;
			}
		}catch (Exception e){
			MyLog.e(e.getMessage(),e);
		}
	}

}
