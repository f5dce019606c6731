/*
 * Keeps one long-lived WebSocket to the push server and turns incoming JSON frames into stored
 * chats, session updates, notifications and EventBus events. All connection state is static:
 * instance is set in onCreate and used as the Context by the static helpers, webSocket holds the
 * current socket, and pingFlag records whether that socket has proven alive. Every start goes
 * through onStartCommand, which either forces a reconnect or pings and checks again three seconds
 * later. reconnectIfNotConnected opens a socket, and the result arrives in onCompleted(Exception,
 * WebSocket).
 */
package com.ixvilia.im.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.ChatModel;
import com.ixvilia.im.model.ChatMsg;
import com.ixvilia.im.model.beans.Body;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.DateUtil;
import com.ixvilia.im.util.DeviceUtil;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.NotificationUtil;
import com.ixvilia.im.util.PushUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.StringUtil;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import de.greenrobot.event.EventBus;

public class WebSocketService extends Service implements
		AsyncHttpClient.WebSocketConnectCallback, WebSocket.StringCallback, CompletedCallback,
		WebSocket.PingCallback, WebSocket.PongCallback {

	private static final String TAG = "=WebSocketService=";
	/**
	 * Time of the last accepted start, shared by onCreate and onStartCommand to drop starts less
	 * than 2000 ms apart.
	 */
	private static long lastStartTime = 0l;
	/**
	 * True only after a successful open, or after a pong since the last ping. isWebSocketOpened
	 * requires it, so a socket that is open but silent counts as dead.
	 */
	private static boolean pingFlag = false;
	private static long lastPingTime = System.currentTimeMillis();

	/**
	 * The single current socket. It is replaced in onCompleted, cleared by closeWebSocket, and
	 * used by the static send and ping helpers.
	 */
	private static WebSocket webSocket = null;
	/**
	 * Set in onCreate and used as the Context by the static helpers, so those helpers need the
	 * service to have been created first.
	 */
	private static WebSocketService instance = null;
	/**
	 * Reused ping payload; only viewId is put into it before each ping.
	 */
	private static JSONObject pingObj = new JSONObject();

	public static WebSocketService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.i(TAG, "onCreate");
		instance = this;
		// Stamping the time here makes an onStartCommand that follows creation within 2000 ms do
		// nothing, since the next line already triggers a connect.
		lastStartTime = System.currentTimeMillis();
		reconnectIfNotConnected();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.i(TAG, "onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.i(TAG, "onStartCommand");
		// Starts closer together than 2000 ms are ignored entirely. For example, a last start at
		// 10000 and a new one at 11500 give 1500, so nothing happens, not even a forced reconnect.
		if (lastStartTime == 0
				|| System.currentTimeMillis() - lastStartTime > 2000) {
			lastStartTime = System.currentTimeMillis();
			PushUtil.reconnectedIfNotConnected(this);
			// A START_STICKY restart delivers a null intent, which takes the ping path.
			if (intent != null && intent.getBooleanExtra("force", false)) {
				MyLog.i(TAG, "force reconnect!");
				// Clearing pingFlag makes isWebSocketOpened false, so the socket is replaced even
				// if it still reports open.
				pingFlag = false;
				reconnectIfNotConnected();
			} else {
				pingObj.put("viewId", XApplication.getCurrentUser().getViewId());
				// sendPing clears pingFlag, and only a pong within the next 3000 ms sets it back;
				// otherwise the delayed check below reconnects.
				sendPing(pingObj.toJSONString());
				// The Handler is bound to the thread running onStartCommand, the main thread, so
				// the delayed check runs there too.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isWebSocketOpened()) {
							MyLog.i(TAG, "isWebSocketOpened is true !");
						} else {
							reconnectIfNotConnected();
							MyLog.i(TAG, "isWebSocketOpened is false !");
						}
					}
				}, 3000);
			}
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 如果没有连接，连接之。
	 */
	private static void reconnectIfNotConnected() {
		try {
			MyLog.i(TAG, "reconnectIfNotConnected");
			// Without network the socket is dropped and no connect is tried; a later start tries
			// again.
			if (!DeviceUtil.isOpenNetwork(getInstance())) {
				MyLog.i(TAG, "isOpenNetwork : false");
				closeWebSocket();
			} else {
				String channelId = SharedPrefrenceUtil.getString(getInstance(),
						SharedPrefrenceUtil.KEY_MY_CHANNEL_ID, "");
				long myUserViewId = SharedPrefrenceUtil.getLong(getInstance(),
						SharedPrefrenceUtil.KEY_MY_VIEW_ID, 0);
				MyLog.i(TAG, "channelId : " + channelId + ",myUserViewId : "
						+ myUserViewId);
				// A blank channel id or a view id of 0 leaves nothing to connect with, so the
				// socket is closed. A view id of 0 also drops the DatabaseUtils instance.
				if (StringUtil.isBlank(channelId) || (myUserViewId == 0)) {
					closeWebSocket();
					if (myUserViewId == 0) {
						DatabaseUtils.clearInstance();
					}
				} else {
					if (!isWebSocketOpened()) {
						// Closing first discards a socket that is open but has not answered a
						// ping, so at most one socket is kept.
						closeWebSocket();
						connectWebSocket(channelId);
					}
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e);
		}
	}

	/**
	 * 连接
	 */
	public static void connectWebSocket(String channelId) {
		MyLog.i(TAG, "connectWebSocket !!!");
		int versionCode = DeviceUtil.getAppVersionCode(XApplication
				.getContext());
		// Method calls bind tighter than +, so the replace calls act only on the path literal,
		// which is where both placeholders are. The outcome arrives in onCompleted(Exception,
		// WebSocket), with "chat" as the protocol.
		AsyncHttpClient.getDefaultInstance().websocket(
				"wss://push.example:9810"
						+ "/wpush?channel_id={channelId}&version_code={versionCode}"
								.replace("{channelId}", channelId)
								.replace("{versionCode}",
										String.valueOf(versionCode)),
				"chat", instance);
	}

	/**
	 * 处理接收到的消息
	 * 
	 * @param chatJson
	 */
	private ChatMsg saveMsgWithJson(String chatJson) {
		MyLog.i(TAG, "saveMsg by chatJson : " + chatJson);
		ChatMsg chatMsg = ChatMsg.parseChatMsgByJSON(chatJson);
		return saveMsg(chatMsg);
	}

	/**
	 * 发送的消息处理
	 */
	public ChatMsg saveMsg(ChatMsg chatMsg) {
		

		try {
			if (chatMsg == null)
				return null;
			// Notify messages are returned at once, without being stored or notified.
			if (chatMsg.getType() == Chat.TYPE_NOTIFY) {
				return chatMsg;
			}
			Session session = DatabaseUtils.instance()
					.getSessionBySessionViewId(chatMsg.getSessionId());
			// For an unknown session the chat is stored as unread before the session exists. Own
			// messages stop here and return null; others fetch the session and notify from the
			// callback.
			if ((session == null)) {
				// 未知会话 来拉信息更新会话
				chatMsg.setStatus(Chat.CHAT_STATUS_UNREAD);
				DatabaseUtils.instance().saveChat(chatMsg.toChat());
				if (chatMsg.getAppUserId() == XApplication.getCurrentUser()
						.getViewId()) {
					return null;
				}
				final ChatMsg msg = chatMsg;

				ChatModel.instance().fetchSession(
						chatMsg.getSessionId(),
						chatMsg.getAppUserId(),
						new ChatModel.SESSION_INFO_FETCH_CALLBACK() {
							// Single sessions get the chat notification and SSESSION_CREATED,
							// while the multi branch below posts only MSESSION_CREATED.
							@Override
							public void dealSingleSessionInfo(
									Session singleSession) {
								// 保存一下会话
								DatabaseUtils.instance().saveSession(
										singleSession);
								DatabaseUtils.instance()
										.updateSessionToLatestInfoBySessionViewId(
												singleSession.getView_id());
								dealSingleChatNotification(msg);
								EventBus.getDefault().post(
										new AmayaEvent.SSESSION_CREATED(
												singleSession));
								MyLog.i(TAG, "CreateSession success"
										+ singleSession);
							}

							@Override
							public void dealMultiSessionInfo(
									Session multiSession) {
								DatabaseUtils.instance().saveSession(
										multiSession);
								DatabaseUtils.instance()
										.updateSessionToLatestInfoBySessionViewId(
												multiSession.getView_id());
								EventBus.getDefault().post(
										new AmayaEvent.MSESSION_CREATED(
												multiSession));
								MyLog.i(TAG, "CreateSession success"
										+ multiSession);
							}
						});
			} else {
				long myUserViewId = XApplication.getCurrentUser().getViewId();
				// A message whose sender equals the current user's view id is stored as sent; all
				// others are stored as unread.
				if (chatMsg.getAppUserId() == myUserViewId) {
					chatMsg.setStatus(Chat.CHAT_STATUS_SUCCESS);
				} else {
					chatMsg.setStatus(Chat.CHAT_STATUS_UNREAD);
				}
				DatabaseUtils.instance().saveChat(chatMsg.toChat());
				DatabaseUtils.instance()
						.updateSessionToLatestInfoBySessionViewId(
								chatMsg.getSessionId());
				// Session types outside these four are stored and updated but raise no
				// notification or event.
				if (session.getType() == Session.SESSION_TYPE_CHAT_GROUP) {
					dealMultiChatNotification(chatMsg);
				} else if (session.getType() == Session.SESSION_TYPE_CHAT_SIGLE
						|| session.getType() == Session.SESSION_TYPE_NOTICE
						|| session.getType() == Session.SESSION_TYPE_OFFICE) {
					dealSingleChatNotification(chatMsg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(TAG, e);
		}
		// chatMsg is returned even when an exception was caught, so a non-null result does not
		// prove the chat was saved.
		return chatMsg;
	}
	/**
	 * 处理一对一消息提醒
	 * @param chatMsg
	 */
	private void dealSingleChatNotification(ChatMsg chatMsg) {
		if (chatMsg == null)
			return;
		try {
		    if (chatMsg.getType() == Chat.TYPE_NOTIFY) {
		        Body alert = chatMsg.getBody();
                NotificationUtil.sendDynamicNotification(getInstance(), "聊天助手",
                        alert.getContent());
		    } 
		    else {
                Body body = chatMsg.getBody();
                long myUserViewId = SharedPrefrenceUtil.getLong(getInstance(),
                        SharedPrefrenceUtil.KEY_MY_VIEW_ID, 0);
                boolean isInBackground = DeviceUtil.isBackground(this);
                int nowHour = DateUtil.getCurrentHour();
                int pushSwitch = SharedPrefrenceUtil.getInt(this,
                        SharedPrefrenceUtil.KEY_MY_LIKE_PUSH, 1);
                int pushStart = SharedPrefrenceUtil.getInt(this,
                        SharedPrefrenceUtil.KEY_MY_LIKE_PUSH_START, 8);
                int pushEnd = SharedPrefrenceUtil.getInt(this,
                        SharedPrefrenceUtil.KEY_MY_LIKE_PUSH_END, 24);
                // A notification needs all of these: app in background, body type 30, switch 1,
                // hour within pushStart to pushEnd inclusive, and another sender. With a stored
                // end of 22, hour 22 notifies and hour 23 does not, and a range such as 22 to 6
                // never matches. SCHAT_RECEIVED is posted either way.
                if (isInBackground && (body.getType() == 30)
                        && (pushSwitch == 1)
                        && (nowHour >= pushStart)
                        && (nowHour <= pushEnd)
                        && (chatMsg.getAppUserId() != myUserViewId)) {
                    NotificationUtil.sendDynamicNotification(getInstance(), "聊天助手",
                            body.getContent());
                }
                EventBus.getDefault().post(
                        new AmayaEvent.SCHAT_RECEIVED(chatMsg));
		    }
		} 
		catch (Exception e) {
			e.printStackTrace();
			MyLog.e(TAG, e);
		}
	}

	/**
	 * 处理多人聊天消息
	 * @param chatMsg
	 */
	private void dealMultiChatNotification(ChatMsg chatMsg) {
		if (chatMsg == null)
			return;
		try {
			Body body = chatMsg.getBody();
			// A null body skips both the notification and the MCHAT_RECEIVED event.
			if (body != null) {
				boolean isInBackground = DeviceUtil.isBackground(this);
				int nowHour = DateUtil.getCurrentHour();
				int pushSwitch = SharedPrefrenceUtil.getInt(this,
						SharedPrefrenceUtil.KEY_MY_LIKE_PUSH, 1);
				int pushStart = SharedPrefrenceUtil.getInt(this,
						SharedPrefrenceUtil.KEY_MY_LIKE_PUSH_START, 8);
				int pushEnd = SharedPrefrenceUtil.getInt(this,
						SharedPrefrenceUtil.KEY_MY_LIKE_PUSH_END, 24);
				// This uses the same switch and hour window as single chats, but has no
				// own-message check and takes its text from getDescrip.
				if (isInBackground
						&& (body.getType() == 30)
						&& (pushSwitch == 1) && (nowHour >= pushStart)
						&& (nowHour <= pushEnd)) {
					NotificationUtil.sendDynamicNotification(getInstance(), "【红包】聊天助手",
							body.getDescrip());
				}
				EventBus.getDefault().post(
						new AmayaEvent.MCHAT_RECEIVED(chatMsg));
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(TAG, e);
		}
	}

	/**
	 * 发送消息
	 * @param jsonMsg
	 * @return
	 */
	public static boolean sendMsg(String jsonMsg) {
		try {
			// true only means the text was handed to the socket. A null socket or a throwing send
			// falls through to the failure path.
			if (webSocket == null) {
			} else {
				webSocket.send(jsonMsg);
				return true;
			}
		} catch (Exception e) {
			MyLog.w(TAG, "sendMsg error : " + e.getMessage());
		}
		// On failure, the chat id from the JSON is reported as failed through EventBus and in the
		// database, and then the service is restarted.
		ChatMsg chat = JSONUtil.parse(jsonMsg, ChatMsg.class);
		if (chat != null) {
			EventBus.getDefault().post(
					new AmayaEvent.MESSAGE_SEND_RESULT(false, chat.getChatId()));
			DatabaseUtils.instance().updateChatStatusAndTimeByChatId(
					Chat.CHAT_STATUS_FAILED, null, chat.getChatId());
		}
		restartService(XApplication.getContext());
		return false;
	}

	/**
	 * 发送PING
	 */
	private static void sendPing(String msg) {
		try {
			// Cleared before sending so that only a pong to this ping restores it. With no socket,
			// the service is restarted instead.
			pingFlag = false;
			if (webSocket == null) {
			} else {
				lastPingTime = System.currentTimeMillis();
				webSocket.ping(msg);
				MyLog.i(TAG, "sendPing ...");
				return;
			}
		} catch (Exception e) {
			MyLog.w(TAG, "sendPing error : " + e.getMessage());
		}
		restartService(XApplication.getContext());
	}

	/**
	 * 判断WebSocket是否OPEN
	 */
	public static boolean isWebSocketOpened() {
		boolean ret = false;
		try {
			if (((webSocket != null) && (webSocket.isOpen()) && pingFlag)) {
				MyLog.i(TAG, "isWebSocketOpened : true");
				ret = true;
			} else {
				MyLog.i(TAG, "isWebSocketOpened : false");
				ret = false;
			}
		} catch (Exception ex) {
			MyLog.e(ex.getMessage(), ex);
		}
		return ret;
	}

	/**
	 * 关闭webSocket
	 */
	public static void closeWebSocket() {
		MyLog.i(TAG, "closeWebSocket : " + webSocket);
		try {
			if (webSocket != null && webSocket.isOpen()) {
				webSocket.close();
				// The string callback is detached so a frame arriving during the close is not
				// saved.
				webSocket.setStringCallback(null);
				webSocket = null;
			} else if (webSocket != null && !webSocket.isOpen()) {
				webSocket.setStringCallback(null);
				webSocket = null;
			} else {
				webSocket = null;
			}
			// Every path leaves webSocket null and pingFlag false.
			pingFlag = false;
		} catch (Exception ex) {
			MyLog.e(ex.getMessage(), ex);
		}
	}

	public static void reFreshWebSocket() {
		MyLog.i(TAG, "reFreshWebSocket");
		reconnectIfNotConnected();
	}

	@Override
	public void onCompleted(final Exception ex, WebSocket webSocket) {
		// A failed connect is not retried here; the next start of the service, or its delayed ping
		// check, tries again.
		if (ex != null) {
			ex.printStackTrace();
			return;
		}
		final String channelId = SharedPrefrenceUtil.getString(getInstance(),
				SharedPrefrenceUtil.KEY_MY_CHANNEL_ID, "");
		MyLog.i(TAG, "onCompleted: OPEN");
		// The old socket is closed first, and pingFlag must be set after this because
		// closeWebSocket clears it.
		closeWebSocket();
		pingFlag = true;
		// Qualified with the class name because the parameter webSocket shadows the static field.
		WebSocketService.webSocket = webSocket;
		WebSocketService.webSocket.setPingCallback(this);
		WebSocketService.webSocket.setPongCallback(this);
		WebSocketService.webSocket.setStringCallback(this);
		WebSocketService.webSocket.setClosedCallback(this);
		// After each open, offline messages for the channel are pulled and pending sends are
		// retried.
		ChatModel.instance().pullSingleChatUnLineMsg(XApplication.getContext(),
				channelId, new ChatModel.SESSION_UNLINEMSG_CALLBACK() {
					@Override
					public void dealUnlineMsg(Context applicationContext,
							JSONArray unLineMsg) {
						ChatModel.instance().dealUnlineMsg(unLineMsg);
					}

					@Override
					public void reSendMsg(Context applicationContext) {
						ChatModel.instance().reSendMsg(applicationContext);
					}
				});
	}

	@Override
	public void onStringAvailable(String chatJson) {
		try {
			MyLog.i(TAG, "onStringCallback: " + chatJson);
			// Frames are saved through the instance set in onCreate rather than through this.
			ChatMsg chatMsg = getInstance().saveMsgWithJson(chatJson);
			MyLog.i(TAG, "saveMsg : " + chatMsg);
		} catch (Exception e) {
			MyLog.e(TAG, e);
		}
	}

	@Override
	public void onCompleted(Exception ex) {
		MyLog.w(TAG, "onClosedCallback: " + ex);
		// Runs when the socket closes. Clearing the state makes the next start or ping check
		// reconnect.
		closeWebSocket();
	}

	@Override
	public void onPingReceived(String message) {
		MyLog.i(TAG, "onPingCallback: " + message);

	}

	@Override
	public void onPongReceived(String message) {
		// A pong restores pingFlag, and the logged interval is the time since the last ping.
		pingFlag = true;
		MyLog.i(TAG, "onPongCallback: " + message + ",interval (ms): "
				+ (System.currentTimeMillis() - lastPingTime));
	}

	/**
	 * 重新启动服务
	 * 
	 * @param context
	 */
	public static void restartService(Context context) {
		// Started without the force extra, so it takes the ping path if the 2000 ms guard lets it
		// through.
		Intent newIntent = new Intent(context, WebSocketService.class);
		context.startService(newIntent);
	}
}
