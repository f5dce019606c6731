/*
 * Static lookups against system services, PackageManager, Build and Settings, each of which turns
 * a missing service, package or value into a fixed fallback instead of throwing. Only
 * getDeviceUniqueId writes any state: when ANDROID_ID is blank it creates a UUID once and stores
 * it under device_uuid through SharedPrefrenceUtil, so later calls return the same value.
 */
package com.ixvilia.im.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

/**
 * 设备、网络和应用版本信息。
 */
public class DeviceUtil {

	/** 没有 ANDROID_ID 时生成并保存的设备标识 */
	private static final String KEY_DEVICE_UUID = "device_uuid";

	/** 当前网络是否可用 */
	public static boolean isOpenNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// isConnected decides, not mere availability; a null active network means offline.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型："wifi"、移动网络的子类型名(如 "LTE")，或无网络时的 "none"。
	 */
	public static String getCurrentNetType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// An empty subtype name falls back to the type name, so a connected mobile network with no
		// subtype name still reports something other than none.
		String subtype = info.getSubtypeName();
		return StringUtil.isNotEmpty(subtype) ? subtype : info.getTypeName();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated like having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 应用的 versionCode，取不到时为 0 */
	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** 应用的 versionName，取不到时为 "" */
	public static String getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Looks up this app's own package; NameNotFoundException becomes null, which both
			// version getters map to their fallback.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 系统版本，如 "6.0.1" */
	public static String getVersionName(Context context) {
		// The context is not used; the value comes from Build.VERSION.RELEASE alone.
		return Build.VERSION.RELEASE;
	}

	/**
	 * android.os.Build 的字段值，如 getBuildValue("MANUFACTURER")；没有该字段时返回 ""。
	 */
	public static String getBuildValue(String fieldName) {
		try {
			// getField finds only public fields, and field.get(null) reads a static value; any
			// failure, such as an unknown name, yields the empty string.
			Field field = Build.class.getField(fieldName);
			Object value = field.get(null);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备唯一标识：ANDROID_ID；取不到时用首次生成并保存在偏好设置里的 UUID。
	 */
	public static String getDeviceUniqueId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A blank ANDROID_ID falls through to the stored UUID.
		if (StringUtil.isNotBlank(androidId)) {
			return androidId;
		}
		String uuid = SharedPrefrenceUtil.getString(context, KEY_DEVICE_UUID, "");
		// The empty default marks the first call; the new UUID is saved right away, so every later
		// call returns it.
		if (StringUtil.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			SharedPrefrenceUtil.putString(context, KEY_DEVICE_UUID, uuid);
		}
		return uuid;
	}

	/**
	 * 应用是否在后台：本应用进程不在前台(或找不到)时为 true。
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only the process named exactly after the package is matched, so importance is
				// read from that process; no match, or a null list, counts as background.
				if (context.getPackageName().equals(process.processName)) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	/** 屏幕宽度(px) */
	public static int getDeviceWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getDeviceHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		// Pixel sizes come from the display metrics of the context's Resources.
		return context.getResources().getDisplayMetrics();
	}
}
