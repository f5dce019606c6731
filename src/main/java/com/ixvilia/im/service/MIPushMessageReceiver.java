/*
 * Receives callbacks from the Xiaomi push SDK and drives the shared PushUtil.PUSH_CONNECT_STATUS.
 * A successful register sets the stored channel id as alias, and only a successful alias marks
 * push connected. Failures mark push unconnected and call PushUtil.reconnectedIfNotConnected. An
 * arriving notification forces WebSocketService to reconnect, while pass-through and clicked
 * messages are only logged.
 */
package com.ixvilia.im.service;

import android.content.Context;
import android.content.Intent;

import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.PushUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MIPushMessageReceiver extends PushMessageReceiver {
	private static final String TAG = MIPushMessageReceiver.class.getSimpleName();
	
	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		MyLog.i(TAG, "onReceivePassThroughMessage is called. " + message);
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		MyLog.i(TAG,
				"onNotificationMessageClicked is called. " + message);

	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		  MyLog.i(TAG,
                  "onNotificationMessageArrived is called. " + message.toString());
		  // The notification is used only as a wake-up, and its content is not passed on.
		  Intent newIntent = new Intent(context, WebSocketService.class);
		  newIntent.putExtra("force", true);
		  context.startService(newIntent);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		try {
			MyLog.i(TAG, "onCommandResult is called. " + message);
			String command = message.getCommand();
			if (MiPushClient.COMMAND_REGISTER.equals(command)) {
				// A zero result code counts as success here. Registering alone does not mark push
				// connected; that waits for the alias result below.
				if (message.getResultCode() == 0L) {
					String channelId = SharedPrefrenceUtil.getString(context,
							SharedPrefrenceUtil.KEY_MY_CHANNEL_ID, "");
					MiPushClient.setAlias(context, channelId, null);
					MyLog.i(TAG, "MI PUSH init success channelId : " + channelId);
				} else {
					PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
					PushUtil.reconnectedIfNotConnected(context);
				}
			}
			// This is checked independently of the register branch. A failed alias leaves the
			// status unchanged and triggers no retry.
			if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
				if (message.getResultCode() == 0L) {
					MyLog.i(TAG, "MI PUSH alias init success"
							+ message.toString());
					PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_CONNECTED;
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e);
			PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
			PushUtil.reconnectedIfNotConnected(context);
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		try {
			// A null message marks push unconnected without calling for a reconnect, unlike the
			// failure codes and exceptions below.
			if (message == null ) {
				PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
			} else {
				// Only these four result codes trigger a reconnect. Any other code, success
				// included, just falls through to the log line.
				if (message.getResultCode() == 70000001L
						|| message.getResultCode() == 70000004L
						|| message.getResultCode() == 70000002L
						|| message.getResultCode() == 70000003L) {
					PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
					PushUtil.reconnectedIfNotConnected(context);
				}
				MyLog.i(TAG, "onReceiveRegisterResult is called. " + message);
			}
		} catch (Exception e) {
			MyLog.e(TAG, e);
			PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
			PushUtil.reconnectedIfNotConnected(context);
		}
	}

}
