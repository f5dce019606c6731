/*
 * Picks a push SDK from the device's MANUFACTURER build value: MiPushClient for "Xiaomi", Huawei's
 * PushManager for "HUAWEI", and the com.igexin.sdk PushManager for any other value. The shared
 * static PUSH_CONNECT_STATUS holds this process's connection state. initPush always calls
 * unInitPush first, which resets the state to unconnected. It then sets the state to connecting,
 * and only a thrown SDK error sets it back. reconnectedIfNotConnected is the guarded entry point:
 * it needs a network and a stored channel id, returns early when the vendor already looks
 * connected or connecting, and otherwise calls initPush.
 */
package com.ixvilia.im.util;

import android.app.ActivityManager;
import android.content.Context;

import com.ixvilia.im.XApplication;
import com.ixvilia.im.service.HuaweiPushReceiver;
import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 消息推送工具
 */
public class PushUtil {
	private static final String TAG = PushUtil.class.getSimpleName();
	
	public static final String PUSH_APP_ID_XIAOMI = "YOUR_XIAOMI_APP_ID";
	public static final String PUSH_APP_KEY_XIAOMI = "YOUR_XIAOMI_APP_KEY";
	
	public static int PUSH_CONNECT_STATUS_UNCONNECT = 0;
	public static final int PUSH_CONNECT_STATUS_CONNECTING = 1;
	public static final int PUSH_CONNECT_STATUS_CONNECTED = 2;
	
	/**
	 * Mutable state shared by all three push methods: initPush sets it to connecting, and
	 * unInitPush or a failed SDK call sets it back to unconnected.
	 */
	public static int PUSH_CONNECT_STATUS = PUSH_CONNECT_STATUS_UNCONNECT;
	
	/**
	 * Returns true only when a running process entry has this process's pid and a name equal to
	 * the package name, which is the default main process. Any other process of the app, or no
	 * matching entry, gives false.
	 */
	public static boolean shouldMIPushInit(Context context) {
		//判断当前是否是主进程
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
	    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	    String mainProcessName = context.getPackageName();
	    int myPid = android.os.Process.myPid();
	    boolean isMainProcess = false;
	    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
	        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	            isMainProcess = true;
	        }
	    }
	    return isMainProcess;
	}
	
	/**
	 * 重连推送
	 */
	public static void reconnectedIfNotConnected(Context context) {
		try {
			// An empty channel id is also the default when the key was never stored. In that case,
			// or with no network, the method logs and returns before touching any SDK.
			String channelId = SharedPrefrenceUtil.getString(context, SharedPrefrenceUtil.KEY_MY_CHANNEL_ID, "");
			if(!DeviceUtil.isOpenNetwork(context) || StringUtil.isEmpty(channelId)){
        		MyLog.i(TAG, "isOpenNetwork : " + false + " ; channelId = " + channelId);
        		return;
        	}
			// Matching is exact and case-sensitive: a MANUFACTURER of "xiaomi" would fall through
			// to the last branch.
			String manufacturer = DeviceUtil.getBuildValue("MANUFACTURER");
			if("Xiaomi".equals(manufacturer)){
				if(PushUtil.PUSH_CONNECT_STATUS == PushUtil.PUSH_CONNECT_STATUS_CONNECTED || PushUtil.PUSH_CONNECT_STATUS == PushUtil.PUSH_CONNECT_STATUS_CONNECTING){
					MyLog.i(TAG, "reconnectedIfNotConnected : Xiaomi PUSH_CONNECT_STATUS_CONNECTED !");
					return;
				}else if(PushUtil.PUSH_CONNECT_STATUS == PushUtil.PUSH_CONNECT_STATUS_CONNECTING) {
					MyLog.i(TAG, "reconnectedIfNotConnected : Xiaomi PUSH_CONNECT_STATUS_CONNECTING");
					return;
				}
			}else if("HUAWEI".equals(manufacturer)){
				// On Huawei the shared status is not read at all; a non-empty
				// HuaweiPushReceiver.TOKEN alone counts as connected.
				if(StringUtil.isNotEmpty(HuaweiPushReceiver.TOKEN)){
					MyLog.i(TAG, "reconnectedIfNotConnected : Huawei PUSH_CONNECT_STATUS_CONNECTED !");
					return;
				}
			}else{
				if(PushUtil.PUSH_CONNECT_STATUS == PushUtil.PUSH_CONNECT_STATUS_CONNECTED){
					MyLog.i(TAG, "reconnectedIfNotConnected : Getui PUSH_CONNECT_STATUS_CONNECTED !");
					return;
				}else if(PushUtil.PUSH_CONNECT_STATUS == PushUtil.PUSH_CONNECT_STATUS_CONNECTING) {
					MyLog.i(TAG, "reconnectedIfNotConnected : Getui PUSH_CONNECT_STATUS_CONNECTING...");
					return;
				}
			}
			// Reached only when the vendor check found no live or pending connection.
			initPush();
		} catch (Exception e) {
			MyLog.e(TAG, e);
		}
	}
	
	/**
	 * 推送连接
	 */
	public static void initPush() {
		// unInitPush ends by setting the status to unconnected, so connecting must be set after
		// this call, not before it.
		unInitPush();
		PUSH_CONNECT_STATUS = PUSH_CONNECT_STATUS_CONNECTING;
		try {
			String manufacturer = DeviceUtil.getBuildValue("MANUFACTURER");
			if("Xiaomi".equals(manufacturer)){
				// MiPush registration happens only from the main process, as decided by
				// shouldMIPushInit.
				if (shouldMIPushInit(XApplication.getContext())) {
					MiPushClient.registerPush(XApplication.getContext(), PushUtil.PUSH_APP_ID_XIAOMI, PushUtil.PUSH_APP_KEY_XIAOMI);
				}
			}else if("HUAWEI".equals(manufacturer)){
				// Requests a token and enables both normal and notification messages.
				// reconnectedIfNotConnected later treats a non-empty HuaweiPushReceiver.TOKEN as
				// the sign that this worked.
				PushManager.requestToken(XApplication.getContext());
				PushManager.enableReceiveNormalMsg(XApplication.getContext(), true);
				PushManager.enableReceiveNotifyMsg(XApplication.getContext(), true);
			}else{
				com.igexin.sdk.PushManager.getInstance().initialize(XApplication.getContext());
			}
		} catch (Exception e) {
			MyLog.e(TAG, e);
			// Drops the status back so a later reconnect is not blocked by a stale connecting
			// value.
			PUSH_CONNECT_STATUS = PUSH_CONNECT_STATUS_UNCONNECT;
		}
	}

	/**
	 * 停止推送服务
	 */
	public static void unInitPush() {
		try {
			String manufacturer = DeviceUtil.getBuildValue("MANUFACTURER");
			// Only Xiaomi unregisters through MiPushClient. Every other manufacturer, Huawei
			// included, goes to the igexin stopService call.
			if("Xiaomi".equals(manufacturer)){
				MiPushClient.unregisterPush(XApplication.getContext());
			}else{
				com.igexin.sdk.PushManager.getInstance().stopService(XApplication.getContext());
			}
		} catch (Exception e) {
			MyLog.e(TAG, e);
			PUSH_CONNECT_STATUS = PUSH_CONNECT_STATUS_UNCONNECT;
		}
		
		// Runs after both success and failure, so unInitPush always leaves the status unconnected.
		PUSH_CONNECT_STATUS = PUSH_CONNECT_STATUS_UNCONNECT;
	}
}
