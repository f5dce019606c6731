/*
 * Wraps the server calls that check and buy a user's access to another user's chat, video, private
 * photo, contact details and help entries. Each check method fills placeholders in a query-string
 * URL, each purchase method targets a balance path with its values added through addParam, and
 * every method passes the AmayaRequest to the inherited submit. Replies arrive through an
 * IAmayaListener whose parseData returns the raw string unchanged. onResponse then parses it with
 * JSONUtil and posts an AmayaEvent on the default EventBus, except purchusContact, which reports
 * through caller-supplied callbacks.
 */
package com.ixvilia.im.model;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

/**
 * Holds no per-request state of its own, so one shared instance can serve every caller.
 */
public class AuthModel extends AmayaModel {
	/**
	 * Created eagerly when the class loads; with the private constructor below, instance() always
	 * returns this same object.
	 */
	private static AuthModel myModelInstance = new AuthModel();
	private static final String TAG = AuthModel.class.getSimpleName();

	private AuthModel() {
	}

	public static AuthModel instance() {
		return myModelInstance;
	}

	/**
	 * 判断当前用户是否可以跟对方聊天
	 * 
	 * @param toUserViewId
	 *            对方得viewId
	 * @param sessionViewId
	 *            session的viewId
	 * */
	public void checkChatAble(long toUserViewId, String sessionViewId) {
		// Example: toUserViewId 42 and sessionViewId "abc" give
		// "/v7/user/auth/chat?toUserViewId=42&sessionViewId=abc". sessionViewId must be non-null,
		// because String.replace throws NullPointerException on a null replacement.
		String url = "/v7/user/auth/chat?toUserViewId={toUserViewId}&sessionViewId={sessionViewId}"
				.replace("{toUserViewId}", String.valueOf(toUserViewId))
				.replace("{sessionViewId}", sessionViewId);

		AmayaRequest<String> request = new AmayaRequest<String>(true, true,
				true, url, new IAmayaListener<String>() {

					@Override
					public void onResponse(String data) {
						// Any exception from parsing or posting is logged here and goes no
						// further, and a null parse result posts no event.
						try {
							JSONObject result = JSONUtil.parseObject(data);
							if (result != null) {
								EventBus.getDefault().post(
										new AmayaEvent.AUTH_CHAT_ABLE(result));
							}
						} catch (Exception e) {
							MyLog.e(e.getMessage(), e);
						}
					}

					@Override
					public void onErrorResponse(int code, String msg) {

					}

					@Override
					public String parseData(String data) throws JSONException {
						// Passes the body through untouched so that onResponse does all the JSON
						// handling.
						return data;
					}
				});
		submit(request);
	}

	/**
	 * 购买聊天
	 * 
	 * @param userViewId
	 *            对方得viewId
	 * @param sessionViewId
	 *            session的viewId
	 * @param sign
	 *            聊天验证签名
	 * */
	public void purchusChat(long userViewId, String sessionViewId, String sign) {
		// The purchase values are not in this path; they are attached with addParam below, before
		// submit.
		AmayaRequest<String> request = new AmayaRequest<String>(false, true,
				true, "/v4/balance/chat", new IAmayaListener<String>() {

					@Override
					public void onResponse(String data) {
						JSONObject result = JSONUtil.parseObject(data);
						EventBus.getDefault().post(
								new AmayaEvent.AUTH_CHAT_PURCHUS_SUCCESS(result));
					}

					@Override
					public void onErrorResponse(int code, String msg) {
						// The server's message is forwarded as-is in the error event; the code is
						// not included.
						EventBus.getDefault().post(new AmayaEvent.AUTH_CHAT_PURCHUS_ERROR(msg));
					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});

		request.addParam("toUserViewId", userViewId);
		request.addParam("sessionViewId", sessionViewId);
		request.addParam("sign", sign);

		// submit comes last, so the request already carries all three parameters when it is handed
		// over.
		submit(request);
	}

	/**
	 * 判断当前用户是否可以购买该视频
	 * 
	 * @param toUserViewId
	 *            对方得viewId
	 * @param videoViewId
	 *            视频的viewId
	 * */
	public void checkVideoAble(long toUserViewId, long videoViewId) {
		// Example: 42 and 7 give "/v3/user/auth/video?toUserViewId=42&videoViewId=7".
		String url = "/v3/user/auth/video?toUserViewId={toUserViewId}&videoViewId={videoViewId}"
				.replace("{toUserViewId}", String.valueOf(toUserViewId))
				.replace("{videoViewId}", String.valueOf(videoViewId));

		AmayaRequest<String> request = new AmayaRequest<String>(true, true,
				true, url, new IAmayaListener<String>() {

					@Override
					public void onResponse(String data) {
						JSONObject result = JSONUtil.parseObject(data);
						// A null parse result is dropped without any event.
						if (result != null) {
							EventBus.getDefault().post(new AmayaEvent.AUTH_VIDEO_ABLE(result));
						}
					}

					@Override
					public void onErrorResponse(int code, String msg) {

					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});
		submit(request);
	}

	/**
	 * 购买视频
	 * 
	 * @param videoViewId
	 *            视频的viewId
	 * @param sign
	 *            购买视频验证签名
	 * */
	public void purchusVideo(long videoViewId, String sign) {
		AmayaRequest<String> request = new AmayaRequest<String>(false, true,
				true, "/v3/balance/video", new IAmayaListener<String>() {

					@Override
					public void onResponse(String data) {
						JSONObject result = JSONUtil.parseObject(data);
						EventBus.getDefault().post(
								new AmayaEvent.AUTH_VIDEO_PURCHUS_SUCCESS(result));
					}

					@Override
					public void onErrorResponse(int code, String msg) {
						// Only the message reaches subscribers; the numeric code is discarded.
						EventBus.getDefault().post(new AmayaEvent.AUTH_VIDEO_PURCHUS_ERROR(msg));
					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});

		// Unlike the other purchases, no target user id is sent, only the video id and its sign.
		request.addParam("videoViewId", videoViewId);
		request.addParam("sign", sign);
		submit(request);
	}

	/**
	 * 判断当前用户是否可以购买私照
	 * 
	 * @param toUserViewId
	 *            对方得viewId
	 * @param photoId
	 *            私照的Id
	 * */
	public void checkPhotoselfAble(final int tag, long toUserViewId, final long photoId) {
		// Example: toUserViewId 42 and photoId 9 give
		// "/v3/user/auth/photo?toUserViewId=42&photoId=9"; tag is not sent to the server.
		String url = "/v3/user/auth/photo?toUserViewId={toUserViewId}&photoId={photoId}"
				.replace("{toUserViewId}", String.valueOf(toUserViewId))
				.replace("{photoId}", String.valueOf(photoId));

		AmayaRequest<String> request = new AmayaRequest<String>(true, true,
				true, url, new IAmayaListener<String>() {

					@Override
					public void onResponse(String data) {
						// tag and photoId are captured as finals so the posted event echoes them
						// back with the server result. Unlike the other checks, the parsed object
						// is not null-checked before posting.
						if (data != null) {
							try {
								EventBus.getDefault().post(
										new AmayaEvent.AUTH_PHOTOSELF_ABLE(tag, photoId, JSONUtil.parseObject(data)));// 对用户是否可以查看该私房照做出判断
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onErrorResponse(int code, String msg) {

					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});

		submit(request);
	}

	/**
	 * 购买私照
	 * 
	 * @param userViewId
	 *            私照所属用户的viewId
	 * @param photoId
	 *            私照的Id
	 * @param sign
	 *            用户的查看签名
	 * */
	public void purchusPhotoself(long userViewId, long photoId, String sign) {
		AmayaRequest<String> request = new AmayaRequest<String>(false, true,
				true, "/v3/balance/photo", new IAmayaListener<String>() {

					@Override
					public void onResponse(String data) {
						JSONObject result = JSONUtil.parseObject(data);
						// A null parse result is turned into an error event with a fixed message,
						// so each reply produces exactly one success or error event.
						if (result != null) {
							EventBus.getDefault().post(
									new AmayaEvent.AUTH_PHOTOSELF_PURCHUS_SUCCESS(result));
						} else {
							EventBus.getDefault().post(
                                    new AmayaEvent.AUTH_PHOTOSELF_PURCHUS_ERROR("购买失败,请重试"));
						}
					}

					@Override
					public void onErrorResponse(int code, String msg) {
						EventBus.getDefault().post(
								new AmayaEvent.AUTH_PHOTOSELF_PURCHUS_ERROR(msg));
					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});

		// The method's userViewId is sent under the key toUserViewId.
		request.addParam("toUserViewId", userViewId);
		request.addParam("photoId", photoId);
		request.addParam("sign", sign);

		submit(request);
	}

	/**
	 * 判断当前用户是否可以查看联系方式
	 * 
	 * @param toUserViewId
	 *            对方得viewId
	 * @param contactType
	 *            联系方式的类型
	 * */
	public void checkContactAble(final int contactType, long toUserViewId) {
		// contactType goes both into the URL and, being final, into the posted event, so
		// subscribers can tell which contact type the answer is for.
		String url = "/v7/user/auth/contact?toUserViewId={toUserViewId}&contactType={contactType}"
				.replace("{toUserViewId}", String.valueOf(toUserViewId))
				.replace("{contactType}", String.valueOf(contactType));

		AmayaRequest<String> request = new AmayaRequest<String>(true, true,
				true, url, new IAmayaListener<String>() {

					@Override
					public void onResponse(String data) {
						if (data != null) {
							try {
								EventBus.getDefault().post(
										new AmayaEvent.AUTH_CONTACT_ABLE(contactType, JSONUtil.parseObject(
                                                data)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onErrorResponse(int code, String msg) {

					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});
		submit(request);
	}

	/**
	 * 购买联系方式
	 * 
	 * @param userViewId
	 *            对方得viewId
	 * @param contactType
	 *            联系方式的类型
	 * @param sign
	 *            用户的查看签名
	 * @param success
	 *            成功回调
	 * @param error
	 *            失败回调
	 * */
	public void purchusContact(long userViewId, int contactType, String sign,
			final SUCCESS_JSON success, final ERROR error) {
		AmayaRequest<String> request = new AmayaRequest<String>(false, true,
				true, "/v7/balance/contact", new IAmayaListener<String>() {

					@Override
					public void onResponse(String data) {
						// The callbacks are called directly instead of through the EventBus. A
						// null parse result becomes error(925, ...), which keeps one reply mapped
						// to exactly one callback.
						JSONObject result = JSONUtil.parseObject(data);
						if (result != null) {
							success.success_json(result);
						} else {
							error.error(925, "购买失败,请重试!");
						}
					}

					@Override
					public void onErrorResponse(int code, String msg) {
						// The server's code and message pass through unchanged to the caller's
						// error callback.
						error.error(code, msg);
					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});

		// success and error are used without a null check, so both must be non-null whenever a
		// reply can arrive.
		request.addParam("toUserViewId", userViewId);
		request.addParam("contactType", contactType);
		request.addParam("sign", sign);

		submit(request);
	}

	/**
	 * 判断当前用户是否可以查看帮助
	 * 
	 * @param toUserViewId
	 *            对方得viewId
	 * @param wishId
	 *            帮助的Id
	 * */
	public void checkHelpAble(final int tag,long toUserViewId, final long wishId) {
		// Logs the wish id before the request goes out.
		MyLog.i(TAG, "wishId : " + wishId);
		// Example: 42 and 5 give "/v4/user/auth/help?toUserViewId=42&wishId=5".
		String url = "/v4/user/auth/help?toUserViewId={toUserViewId}&wishId={wishId}"
				.replace("{toUserViewId}", String.valueOf(toUserViewId))
				.replace("{wishId}", String.valueOf(wishId));

		AmayaRequest<String> request = new AmayaRequest<String>(true, true,
				true, url, new IAmayaListener<String>() {

					@Override
					public void onResponse(String data) {
						try {
							JSONObject dataObject = JSONUtil.parseObject(data);
							// tag and wishId travel with the parsed object in the event, and a
							// null parse result posts nothing.
							if (dataObject != null) {
								EventBus.getDefault().post(
										new AmayaEvent.AUTH_HELP_ABLE(tag, wishId, dataObject));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onErrorResponse(int code, String msg) {

					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});
		submit(request);
	}

	/**
	 * 购买帮助
	 * 
	 * @param userViewId
	 *            对方得viewId
	 * @param wishId
	 *            帮助的Id
	 * @param sign
	 *            用户的查看签名
	 * */
	public void purchusHelp(long userViewId, long wishId, String sign,final int tag) {
		// tag is carried only by the success event; neither error event includes it.
		AmayaRequest<String> request = new AmayaRequest<String>(false, true,
				true, "/v4/balance/help", new IAmayaListener<String>() {

					@Override
					public void onResponse(String data) {
						JSONObject result = JSONUtil.parseObject(data);
						// A null parse result becomes an error event with a fixed message, as in
						// purchusPhotoself.
						if (result != null) {
							EventBus.getDefault().post(
									new AmayaEvent.AUTH_HELP_PURCHUS_SUCCESS(result,tag));
						} else {
							EventBus.getDefault().post(
                                    new AmayaEvent.AUTH_HELP_PURCHUS_ERROR("购买失败,请重试"));
						}
					}

					@Override
					public void onErrorResponse(int code, String msg) {
						EventBus.getDefault().post(
								new AmayaEvent.AUTH_HELP_PURCHUS_ERROR(msg));
					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});

		// The three values are added before submit; tag stays local and is never sent.
		request.addParam("toUserViewId", userViewId);
		request.addParam("wishId", wishId);
		request.addParam("sign", sign);

		submit(request);
	}

}
