/*
 * Static wrapper over one SharedPreferences file, userInfo.xml, which stores session, profile,
 * preference and device values under the key constants declared here. Each call reopens the file
 * through getInstance in multi-process mode, so the file is reloaded when opened and commits from
 * another process of the app are picked up. Writers store one key and commit synchronously.
 * Readers return the caller's default when the key is missing or the read throws. No method
 * rethrows: failures are printed and logged, and a failed write is simply lost. clearPreferences
 * wipes the whole file and then writes the first-use flag back as false.
 */
package com.ixvilia.im.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Silences the deprecation warning for Context.MODE_MULTI_PROCESS used in getInstance.
 */
@SuppressWarnings("deprecation")
public class SharedPrefrenceUtil {
	private static final String TAG = SharedPrefrenceUtil.class.getSimpleName();
	
	private static SharedPreferences sharedPreferences = null;
	
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	
	public static final String KEY_MY_TOKEN = "token";
	public static final String KEY_MY_ROLE_TYPE = "my_role_type";
	public static final String KEY_MY_AVATAR = "avatar";
	public static final String KEY_MY_NICKNAME = "nickname";
	public static final String KEY_MY_VIEW_ID = "viewId";
	public static final String KEY_MY_USER_SETTING = "my_setting";
	
	public static final String KEY_MY_GENDER = "my_gender";
	
	/**
	 * 是否第一次使用App
	 */
	public static final String KEY_MY_USE_FIRST = "first";
	
	/**
	 * 通道编号
	 */
	public static final String KEY_MY_CHANNEL_ID = "channelId";
	
	public static final String KEY_MY_VIP_LEVEL = "my_vip_level";
	public static final String KEY_MY_V = "my_vip_v";
	
	public static final String KEY_MY_LIKE_PUSH = "my_like_push";
	public static final String KEY_MY_LIKE_PUSH_START = "my_like_push_start";
	public static final String KEY_MY_LIKE_PUSH_END = "my_like_push_end";
	public static final String KEY_MY_LIKE_WISH_DISTANCE = "my_like_wish_distance";
	public static final String KEY_MY_LIKE_WISH_GENDER = "my_like_wish_gender";
	public static final String KEY_MY_LIKE_MCHAT_SOUND = "my_like_sound_mchat";
	public static final String KEY_MY_LIKE_MCHAT_OUT = "my_like_sound_out";
	public static final String KEY_MY_LIKE_SOUND_SCHAT = "my_like_sound_schat";
	public static final String KEY_MY_LIKE_PERSON_DISTANCE = "my_like_person_distance";
	public static final String KEY_MY_LIKE_PERSON_GENDER = "my_like_person_gender";
	public static final String KEY_MY_LIKE_WISH_REDPACKET_CLICK = "my_like_wish_redpacket_click";
	
	/**
	 * 软键盘高度
	 */
	public static final String KEY_MY_DEVICE_KEYBOARD_HEIGHT  = "my_keyboard_height";
	public static final String KEY_DEVICE_LAT = "device_lat";
	public static final String KEY_DEVICE_LON = "device_lon";
	public static final String KEY_DEVICE_CITY = "device_city";
	public static final String KEY_DEVICE_DISTRICT = "device_district";
	
	public static final String KEY_NEAYBY_DISTANCE = "nearby_like_distance";
	public static final String KEY_NEAYBY_GENDER = "nearby_like_gender";
	
	private static SharedPreferences getInstance(Context context) {
		// The mode flags share no bits, so adding them works like OR: MODE_PRIVATE is 0 and
		// MODE_MULTI_PROCESS is 4, giving 4.
		return context.getSharedPreferences("userInfo.xml", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
	}
	
	/**
	 * 保存String类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putString(Context context, String key, String value) {
		try {
			SharedPreferences.Editor editor = getInstance(context).edit();
			editor.putString(key, value);
			// commit writes synchronously on the calling thread, and its boolean result is not
			// checked, so the caller never learns whether the write succeeded.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(e.getMessage(),e);
		}
	}

	/**
	 * 保存int类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putInt(Context context, String key, int value) {
		try {
			SharedPreferences.Editor editor = getInstance(context).edit();
			editor.putInt(key, value);
			// Same one-key-then-commit pattern as putString, with errors logged and swallowed.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(e.getMessage(),e);
		}
	}

	/**
	 * 保存Long类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putLong(Context context, String key, long value) {
		try {
			SharedPreferences.Editor editor = getInstance(context).edit();
			editor.putLong(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(e.getMessage(),e);
		}
	}

	/**
	 * 保存Boolean类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		try {
			SharedPreferences.Editor editor = getInstance(context).edit();
			editor.putBoolean(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(e.getMessage(),e);
		}
	}

	/**
	 * 获取int类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param defaultvalue
	 */
	public static int getInt(Context context, String key, int defaultvalue) {
		int result;
		try {
			// A missing key yields defaultvalue. A key stored with another type makes
			// SharedPreferences throw ClassCastException, which the catch also turns into
			// defaultvalue.
			result = getInstance(context).getInt(key, defaultvalue);
		} catch (Exception e) {
			result = defaultvalue;
			e.printStackTrace();
			MyLog.e(e.getMessage(),e);
		}
		return result;
	}

	/**
	 * 获取long类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param defaultvalue
	 */
	public static long getLong(Context context, String key, long defaultvalue) {
		long result;
		try {
			// For example, a value saved with putInt and read back here throws ClassCastException,
			// so defaultvalue is returned instead.
			result = getInstance(context).getLong(key, defaultvalue);
		} catch (Exception e) {
			result = defaultvalue;
			e.printStackTrace();
			MyLog.e(e.getMessage(),e);
		}
		return result;
	}

	/**
	 * 获取Boolean类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param defaultvalue
	 */
	public static boolean getBoolean(Context context, String key, Boolean defaultvalue) {
		boolean result;
		try {
			// The boxed Boolean default is unboxed for the call. A key stored as another type
			// falls to the catch, which returns the default.
			result = getInstance(context).getBoolean(key, defaultvalue);
		} catch (Exception e) {
			result = defaultvalue;
			e.printStackTrace();
			MyLog.e(e.getMessage(),e);
		}
		return result;
	}

	/**
	 * 获取String类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param defaultValue
	 */
	public static String getString(Context context, String key, String defaultValue) {
		// The default is preset so the catch branch needs no assignment. A null default is passed
		// through and returned for a missing key.
		String result = defaultValue;
		try{
			result = getInstance(context).getString(key, defaultValue);
		}catch(Exception e){
			e.printStackTrace();
			MyLog.e(e.getMessage(),e);
		}
		return result;
	}
	
	/**
	 * 清除用户信息sharedPrefrence保存的信息
	 * @param context
	 */
	public static void clearPreferences(Context context){
		MyLog.i(TAG, "clearPreferences");
		try{
			SharedPreferences sp = getInstance(context);
			SharedPreferences.Editor editor = sp.edit();
			// Removes every key in userInfo.xml, including the token, channel id and all settings.
			editor.clear();
			editor.commit();
			// Writes the first-use flag back as false rather than leaving it absent, so a reader
			// passing true as the default still gets false after a clear. It goes through
			// putBoolean as a second, separate commit.
			putBoolean(context, SharedPrefrenceUtil.KEY_MY_USE_FIRST, false);
		}catch(Exception e){
			e.printStackTrace();
			MyLog.e(e.getMessage(),e);
		}
	}
}
