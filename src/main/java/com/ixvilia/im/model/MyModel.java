/*
 * Client-side requests for the signed-in user's account, profile, blacklist, photos, device
 * registration and version check. Each public method builds one AmayaRequest against an endpoint
 * constant from AmayaUrls, fills URL placeholders or form parameters, and hands the request to the
 * inherited submit. Results come back in one of three ways: an AmayaEvent posted on the event bus,
 * a callback object supplied by the caller, or not at all for fire-and-forget writes. The only
 * shared state is the eagerly created singleton; each call builds its own request and listener. A
 * caller that wants the result of an event-posting method has to be subscribed to the matching
 * AmayaEvent type.
 */
package com.ixvilia.im.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.beans.NWish;
import com.ixvilia.im.model.beans.User;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.model.beans.UserConfig;
import com.ixvilia.im.model.beans.Version;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.service.HuaweiPushReceiver;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.DeviceUtil;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Extends AmayaModel, which supplies the submit and post methods every request method here relies
 * on.
 */
public class MyModel extends AmayaModel {
    private static final String TAG = MyModel.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so instance() needs no locking and always returns this
     * same object; the private constructor keeps it the only instance.
     */
    private static MyModel myModelInstance = new MyModel();

    private MyModel() {
    }

    public static MyModel instance() {
        return myModelInstance;
    }

    /**
     * Callback for the two-argument getUserBrief. Unlike the event version, it is invoked even
     * when parsing produced a null UserBrief, so implementations must accept null.
     */
    public interface MY_USERBRIEF_CALLBACK {
        void success(UserBrief userBrief);
    }

    /**
     * Callback for getUserConfig; receives the whole response body parsed as a UserConfig, which
     * may be null.
     */
    public interface MY_USERCONFIG_CALLBACK {
        void success(UserConfig userConfig);
    }

    /**
     * Callback for postDevice; it gets the channelId and appKey fields of the response, and is
     * never called when the request fails.
     */
    public interface MY_DEVICE_CALLBACK{
        void success(String channelId,String appKey);
    }


    /**
     * Sends label, msg and imageUrl as form parameters. The listener ignores both the response and
     * errors, so callers get no signal about the outcome.
     */
    public void FeelBack(final String label,
                         final String msg, final String imageUrl) {
        // The first constructor flag is false for every request here that carries form parameters
        // and true for every request that encodes its input only in the URL.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true
                , true, AmayaUrls.URL_POST_FEELBACK, new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {

            }

            @Override
            public void onErrorResponse(int code, String errorMsg) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        request.addParam("label", label);
        request.addParam("msg", msg);
        request.addParam("imageUrl", imageUrl);
        submit(request);
    }

    /**
     * 获取七牛Token
     */
    public void getQiNiuToken() {
        // Fetches one upload key/token pair. On success the two fields are copied into a two-entry
        // map and posted as GetQiNiuToken. On failure GetQiNiuTokenError is posted, so a waiting
        // subscriber is always told about an error.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true
                , true, AmayaUrls.URL_GET_QINIU_TOKEN_KEY, new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = JSON.parseObject(s);
                // 七牛token
                HashMap<String, String> map = new HashMap<String, String>();
                String key = jsonObject.getString("key");
                String token = jsonObject.getString("token");
                map.put("key", key);
                map.put("token", token);
                // The outer instance is named explicitly because post is called from inside the
                // anonymous listener.
                MyModel.this.post(new AmayaEvent.GetQiNiuToken(map));
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
                MyModel.this.post(new AmayaEvent.GetQiNiuTokenError());
            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        submit(request);
    }

    /**
     * 获取七牛Token(count个)
     */
    public void getMQiNiuToken(int count) {
        // Same as getQiNiuToken but in batch: count replaces the {count} placeholder, so count 3
        // puts "3" into the URL. The event is posted only for a non-empty "tokens" array. An empty
        // or missing array posts nothing, while a request error posts the same GetQiNiuTokenError
        // as the single-token call.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true
                , true, AmayaUrls.URL_GET_QINIU_TOKEN_KEY_BATCH.replace("{count}", String.valueOf(count)), new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = JSONUtil.parseObject(s);
                if (jsonObject != null) {
                    JSONArray tokens = jsonObject.getJSONArray("tokens");
                    if (tokens != null && tokens.size() > 0) {
                        MyModel.this.post(new AmayaEvent.GetMQiNiuToken(tokens));
                    }
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
                MyModel.this.post(new AmayaEvent.GetQiNiuTokenError());
            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        submit(request);
    }

    /**
     * 获取黑名单列表
     */
    public void getBlackList(long userId) {
        // The URL constant is a format string that takes userId. The "blacklist" field is parsed
        // into User objects and posted inside a map under the key "black". Errors produce no
        // event.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true
                , true, String.format(AmayaUrls.URL_GET_BLACKLIST, userId), new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = JSONUtil.parseObject(s);
                if (jsonObject != null) {
                    List<User> blacklist = JSON.parseArray(jsonObject.getString("blacklist"), User.class);
                    HashMap<String, Object> map = new HashMap<String, Object>(4);
                    map.put("black", blacklist);
                    MyModel.this.post(new AmayaEvent.GetBlackList(map));
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        submit(request);
    }

    /**
     * 添加进黑名单
     */
    public void addBlack(Long toUserId, int type) {
        // Sends the target user and a type. Parameter names go out exactly as written, so
        // "toUserid" keeps its lower-case i. No result or error reaches the caller.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_ADD_BLACKLIST, new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {

            }

            @Override
            public void onErrorResponse(int errorCode, String errorMsg) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return null;
            }
        });

        request.addParam("toUserid", toUserId);
        request.addParam("type", type);
        submit(request);
    }

    /**
     * 从黑名单中删除
     */
    public void DeleteBlack(Long toUserId) {
        // Uses the same "toUserid" parameter name as addBlack. The outcome is not reported.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_BLACK_DELETE, new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {

            }

            @Override
            public void onErrorResponse(int errorCode, String errorMsg) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return null;
            }
        });
        request.addParam("toUserid", toUserId);
        submit(request);
    }

    /**
     * 上传图片
     * @param url 图片地址
     */
    public void addPicture(int type, final String url) {
        // Uploads a picture reference of the given type. The success event carries the caller's
        // own type and url together with the server's id and blurred-image URL, so a subscriber
        // can match it to the upload it started. type is captured by the listener, so it must stay
        // effectively final.
        AmayaRequest<String> amayaRequest = new AmayaRequest<String>(false, true,
                true, AmayaUrls.URL_POST_ADD_PIC_V3, new IAmayaListener<String>() {

            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = JSONUtil.parseObject(s);
                if (jsonObject != null) {
                    int id = jsonObject.getInteger("id");
                    // The response key is spelled "blurImgurl", and this lookup must match that
                    // spelling.
                    String blurImgUrl = jsonObject.getString("blurImgurl");
                    MyModel.this.post(new AmayaEvent.MY_PHOTO_ADD_SUCCESS(type, id, url, blurImgUrl));
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        amayaRequest.addParam("imageUrl", url);
        amayaRequest.addParam("type", type);
        submit(amayaRequest);
    }


    /**
     * Deletes a picture by the id returned in MY_PHOTO_ADD_SUCCESS. No result or error is
     * reported.
     */
    public void DeletePicture(long id) {
        AmayaRequest<String> amayaRequest = new AmayaRequest<String>(false, true,
                true, AmayaUrls.URL_POST_DELETEPIC, new IAmayaListener<String>() {

            @Override
            public void onResponse(String s) {
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
            }

            @Override
            public String parseData(String s) throws JSONException {
                return null;
            }
        });
        amayaRequest.addParam("id", id);
        submit(amayaRequest);
    }

    /**
     * Sends all five values as form parameters. The success event is posted from parseData rather
     * than onResponse.
     */
    public void report(int type, long fromUserid, long toUserid, long reportId, String content) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true
                , AmayaUrls.URL_POST_REPORT, new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {

            }

            @Override
            public void onErrorResponse(int code, String errorMsg) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                // Posts the event with the fixed text "success" whenever parseData runs,
                // regardless of the body.
                MyModel.this.post(new AmayaEvent.ReportSuccess("success"));
                return null;

            }
        });
        request.addParam("type", type);
        request.addParam("fromUserid", fromUserid);
        request.addParam("toUserid", toUserid);
        request.addParam("reportId", reportId);
        request.addParam("content", content);
        submit(request);
    }

    /**
     * 推送注册
     */
    public void postDevice(final MY_DEVICE_CALLBACK callback) {

        // Registers this device for push. When the server responds, the channelId and appKey
        // fields are handed to the callback. A null callback is allowed: the request is still sent
        // and the response is only logged.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_DEVICE_V2, new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {
                MyLog.i(TAG,"postDevice success:" + s);
                //通过回调返回channelId和appKey
                JSONObject jsonObject = JSON.parseObject(s);
                String channelId = jsonObject.getString("channelId");
                String appKey = jsonObject.getString("appKey");
                if(callback != null){
                    callback.success(channelId,appKey);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });

        // Reads the channel from the manifest meta-data key UMENG_CHANNEL. If the package lookup
        // throws, "unknown" is sent instead. If the key is simply absent, getString yields null
        // and that null is sent.
        Context context = XApplication.getContext();
        String channel = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
            request.addParam("channel",channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            request.addParam("channel","unknown");
        }

        request.addParam("network", DeviceUtil.getCurrentNetType(context));
        request.addParam("deviceId", DeviceUtil.getDeviceUniqueId(context));
        // os is a fixed code of 1. osName is the device manufacturer in upper case, for example a
        // build value of "xiaomi" becomes "XIAOMI".
        request.addParam("os", 1);
        request.addParam("osVersion", DeviceUtil.getVersionName(context));
        request.addParam("osName", DeviceUtil.getBuildValue("MANUFACTURER").toUpperCase());
        request.addParam("appVersion", DeviceUtil.getAppVersion(context));
        // The static token is read at call time, so a push token that arrives later is only sent
        // if postDevice is called again.
        request.addParam("pushToken", HuaweiPushReceiver.TOKEN);
        MyLog.i(TAG,"postDevice  network : " +DeviceUtil.getCurrentNetType(context) + ",deviceID : " + DeviceUtil.getDeviceUniqueId(context));
        submit(request);

    }


    /**
     * 上报当前位置
     */
    public void postLocation() {

        // Reports the current longitude and latitude along with the device id. The response is
        // only logged, from parseData.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_LOCATION_V2, new IAmayaListener<String>() {
                    @Override
                    public void onResponse(String s) {
                    }

                    @Override
                    public void onErrorResponse(int errorCode, String message) {

                    }

                    @Override
                    public String parseData(String s) throws JSONException {
                        MyLog.i(TAG,"postLocation result : " + s);
                        return s;
                    }
                });

        Context context = XApplication.getContext();

        // getLoc() is called again for each coordinate and for the log line, so all reads see
        // whatever location object XApplication holds at that moment.
        request.addParam("lon", XApplication.getLoc().getLon());
        request.addParam("lat", XApplication.getLoc().getLat());
        request.addParam("deviceId", DeviceUtil.getDeviceUniqueId(context));
        MyLog.i(TAG,"postLocation param : " + XApplication.getLoc().getLon() + " , " + XApplication.getLoc().getLat() + " , " + DeviceUtil.getDeviceUniqueId(context) );
        submit(request);

    }

    /**
     * 开关推送
     */
    public void pushSwitch(int switchValue) {
        // Sends the push on/off value as switchValue; the meaning of the integer is left to the
        // server. No outcome is reported.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true,
                true, AmayaUrls.URL_POST_PUSH_SWITCH, new IAmayaListener<String>() {

            @Override
            public void onResponse(String s) {
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
            }

            @Override
            public String parseData(String s) throws JSONException {
                return null;
            }
        });
        request.addParam("switchValue", switchValue);
        submit(request);
    }

    /**
     * 检查更新
     */
    public void checkVersion(final Context context) {
        // The URL is formatted with the app version and the fixed value 1. Every successful
        // response posts exactly one MY_SETTING_VERSION event, whose flag says whether an update
        // exists.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                String.format(AmayaUrls.URL_GET_CHECKUPDATE, DeviceUtil.getAppVersion(context), 1)
                , new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = JSONUtil.parseObject(s);
                // getIntValue gives 0 when "update" is missing, so only an explicit 1 counts as a
                // new version.
                int update = jsonObject.getIntValue("update");
                if (update == 1) {
                    //有新版本
                    String size = jsonObject.getString("size");
                    String link = jsonObject.getString("link");
                    String version = jsonObject.getString("version");
                    List<String> msgList = JSONUtil.parseList(jsonObject.getString("msg"), String.class);
                    Version versionObj = new Version();
                    versionObj.setSize(size);
                    versionObj.setLink(link);
                    versionObj.setVersion(version);
                    versionObj.setMsgList(msgList);
                    MyModel.this.post(new AmayaEvent.MY_SETTING_VERSION(true, versionObj));
                } else {
                    // In the no-update case, size, link and version are set to empty strings,
                    // never null, and only the server's msg list is kept.
                    List<String> msgList = JSONUtil.parseList(jsonObject.getString("msg"), String.class);
                    Version versionObj = new Version();
                    versionObj.setSize("");
                    versionObj.setLink("");
                    versionObj.setVersion("");
                    versionObj.setMsgList(msgList);
                    MyModel.this.post(new AmayaEvent.MY_SETTING_VERSION(false, versionObj));
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        submit(request);
    }

    /**
     * Ensures that both the notice session and the official session exist locally. The server is
     * contacted only if at least one of them is missing.
     */
    public void createOfficeSessionIfNotConnected() {
        // 2: 通知会话, 1: 官方会话
        Session noticeSession = DatabaseUtils.instance().getLatestSessionByType(Session.SESSION_TYPE_NOTICE);
        Session officeSession = DatabaseUtils.instance().getLatestSessionByType(Session.SESSION_TYPE_OFFICE);
        if ((noticeSession == null) || (officeSession == null)) {
            AmayaRequest<String> amayaRequest = new AmayaRequest<String>(true, true, true, AmayaUrls.GET_OFFICE_USER,
                    new IAmayaListener<String>() {
                        @Override
                        public void onResponse(String dataStr) {
                            try {
                                JSONObject values = JSON.parseObject(dataStr);
                                JSONObject official = values.getJSONObject("official");
                                JSONObject notice = values.getJSONObject("notice");
                                // Both sessions are created from the returned viewIds even when
                                // one of them already existed locally. Any parse or creation
                                // exception is caught and logged, so nothing is posted to the
                                // caller.
                                ChatModel.instance().createAndSaveSessionByUserViewId(official.getLongValue("viewId"));
                                ChatModel.instance().createAndSaveSessionByUserViewId(notice.getLongValue("viewId"));
                            } catch (Exception e) {
                                MyLog.e(e.getMessage(), e);
                            }
                        }

                        @Override
                        public void onErrorResponse(int errorCode, String message) {
                        }

                        @Override
                        public String parseData(String data) throws JSONException {
                            return data;
                        }
                    });
            submit(amayaRequest);
        }
    }

    /**
     * Sends a single field update: value goes up under the parameter name key, used verbatim.
     */
    public void modifyDetail(String key, String value) {
        // The server reply is only logged; errors are ignored.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_USER_MODIFY, new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {
                MyLog.i(TAG,"modifyDetail result : " + s);
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        request.addParam(key, value);
        submit(request);
    }

    /**
     * Sends every map entry as a form parameter, using the key as the parameter name. The success
     * callback receives null rather than the body, and errors are forwarded with the server's code
     * and message. Both callbacks are called without null checks, so callers must supply both.
     */
    public void modify(final Map<String, String> params, final SUCCESS_JSON success, final ERROR error) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_USER_MODIFY, new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {
                MyLog.i(TAG,"modifyDetail result : " + s);
                success.success_json(null);
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
                error.error(errorCode,message);
            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            request.addParam(entry.getKey(), entry.getValue());
        }
        MyLog.i(TAG,"modify params : " + params.toString() );
        submit(request);
    }

    /**
     * Sends an interest update as "type" and "value". No outcome is reported.
     */
    public void modifyInterest(String type, String interest) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_INTEREST_V2, new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {

            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return null;
            }
        });
        request.addParam("type", type);
        request.addParam("value", interest);
        submit(request);
    }

    /**
     * Loads a user's full profile by viewId and posts one MY_USER_ALL_INFO event. That event holds
     * a "user" map of flattened profile fields and a "photoList" of album entries. Any exception
     * during parsing, for example a missing "user" object, is logged and no event is posted.
     */
    public void getUserAllInfo(String userViewId) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_USER_DETAIL_V7.replace("{viewId}", userViewId), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG,"getUserAllInfo : " + data);
                try {
                    JSONObject jsonObjectData = JSON.parseObject(data);
                    JSONObject userJO = jsonObjectData.getJSONObject("user");

                    Map<String, Object> userDetail = new HashMap<String, Object>(20);
                    userDetail.put("viewId", userJO.getString("viewId"));
                    // The server's nickname is stored under the key "username"; consumers read
                    // that key, not "nickname".
                    userDetail.put("username", userJO.getString("nickname"));
                    userDetail.put("avatar", userJO.getString("avatar"));
                    userDetail.put("gender", userJO.getString("gender"));
                    userDetail.put("age", userJO.getString("age"));
                    userDetail.put("constellation", userJO.getString("constellation"));
                    userDetail.put("sign", userJO.getString("sign"));
                    userDetail.put("vipLevel", userJO.getString("vipLevel"));
                    userDetail.put("vipUrl",userJO.getString("vipUrl"));
                    userDetail.put("level", userJO.getString("level"));
                    userDetail.put("evaluateType", userJO.getString("evaluateType"));
                    userDetail.put("avatarStatus", userJO.getString("avatarStatus"));
                    userDetail.put("videoStatus",userJO.getString("videoStatus"));
                    MyLog.i("displayH5",String.valueOf(userJO.getIntValue("displayH5")));
                    // Stored as an int (0 when absent), while most other fields are kept as
                    // strings.
                    userDetail.put("displayH5",userJO.getIntValue("displayH5"));
                    userDetail.put("h5Url",userJO.getString("h5Url"));
                    userDetail.put("affectionStatus", userJO.getString("affectionStatus"));
                    userDetail.put("residence", userJO.getString("residence"));
                    userDetail.put("job", userJO.getString("job"));
                    userDetail.put("income", userJO.getString("income"));
                    userDetail.put("height", userJO.getString("height"));
                    userDetail.put("weight", userJO.getString("weight"));
                    userDetail.put("birthday", userJO.getString("birthday"));
                    // Mixed types: an empty or missing academic value becomes the Integer 0, while
                    // a value such as "3" stays the String "3", so readers must handle both.
                    userDetail.put("academic", StringUtil.isEmpty(userJO.getString("academic")) ? 0 : userJO.getString("academic"));
                    userDetail.put("property", userJO.getString("property"));
                    userDetail.put("wxStatus", userJO.getString("wxStatus"));
                    userDetail.put("qqStatus", userJO.getString("qqStatus"));
                    userDetail.put("phoneStatus", userJO.getString("phoneStatus"));

                    JSONArray photoArray = jsonObjectData.getJSONArray("albumImages");
                    // The capacity argument only presizes the list; its length is set by the album
                    // array loop.
                    List<Map<String, String>> photoList = new ArrayList<Map<String, String>>(jsonObjectData.size());
                    // Each album entry becomes a three-key string map of photoId, type and url,
                    // kept in server order.
                    for (int i = 0; i < photoArray.size(); i++) {
                        Map<String, String> photo = new HashMap<String, String>(4);
                        JSONObject photoJO = photoArray.getJSONObject(i);
                        photo.put("photoId", photoJO.getString("photoId"));
                        photo.put("type", photoJO.getString("type"));
                        photo.put("url", photoJO.getString("url"));
                        photoList.add(photo);
                    }
                    Map<String, Object> result = new HashMap<String, Object>(4);
                    result.put("user", userDetail);
                    result.put("photoList", photoList);
                    MyModel.this.post(new AmayaEvent.MY_USER_ALL_INFO(result));
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                }
            }


            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        submit(request);
    }

    /**
     * Fetches a short user profile from the "user" field and posts MY_USER_BRIEF only when parsing
     * yields a non-null object. Errors and parse failures post nothing.
     */
    public void getUserBrief(long userViewId) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true
                , AmayaUrls.URL_GET_USER_SHORT.replace("{viewId}", String.valueOf(userViewId))
                , new IAmayaListener<String>() {

            @Override
            public void onResponse(String s) {
                MyLog.i(TAG,"userBrief : " + s);
                try {
                    UserBrief userBrief = JSONUtil.parse(JSONUtil.parseObject(s).getString("user"), UserBrief.class);
                    if (userBrief != null) {
                        MyModel.this.post(new AmayaEvent.MY_USER_BRIEF(userBrief));
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        submit(request);
    }

    /**
     * Same endpoint and parsing as the event version. The result goes to the callback instead,
     * even when it is null; an exception skips the callback entirely.
     */
    public void getUserBrief(long userViewId, final MY_USERBRIEF_CALLBACK callback) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true
                , AmayaUrls.URL_GET_USER_SHORT.replace("{viewId}", String.valueOf(userViewId))
                , new IAmayaListener<String>() {

            @Override
            public void onResponse(String s) {
                MyLog.i(TAG,"userBrief : " + s);
                try {
                    UserBrief userBrief = JSONUtil.parse(JSONUtil.parseObject(s).getString("user"), UserBrief.class);
                    if (callback != null) {
                        callback.success(userBrief);
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        submit(request);
    }

    /**
     * Unlike the brief calls, this parses the whole body rather than a nested field. A parse
     * exception is logged and the callback is not called.
     */
    public void getUserConfig(final MY_USERCONFIG_CALLBACK callback) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true
                , AmayaUrls.URL_GET_USER_CONFIG
                , new IAmayaListener<String>() {

            @Override
            public void onResponse(String s) {
                MyLog.i(TAG,"userBrief : " + s);
                try {
                    UserConfig userConfig = JSONUtil.parse(s, UserConfig.class);
                    if (callback != null) {
                        callback.success(userConfig);
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        submit(request);
    }


    /**
     * Uses the same short-profile endpoint as getUserBrief but maps the "user" field to the fuller
     * User type, posting MY_USER only when it is non-null. Exceptions are dropped without logging.
     */
    public void getUser(long userViewId) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true
                , AmayaUrls.URL_GET_USER_SHORT.replace("{viewId}", String.valueOf(userViewId))
                , new IAmayaListener<String>() {
            @Override
            public void onResponse(String dataStr) {
                MyLog.i(TAG,"getUser : " + dataStr);

                try {
                    User user = JSONUtil.parse(JSON.parseObject(dataStr).getString("user"), User.class);
                    if (user != null) {
                        MyModel.this.post(new AmayaEvent.MY_USER(user));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        }

        );
        submit(request);
    }

    /**
     * Sends an invitation of the given type to the user identified by toViewId. No outcome is
     * reported.
     */
    public void invideImage(long userViewId, int type) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true
                , AmayaUrls.URL_POST_INVIDE_V2, new IAmayaListener<String>() {

            @Override
            public void onResponse(String dataStr) {
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return null;
            }
        });
        request.addParam("type", type);
        request.addParam("toViewId", userViewId);
        submit(request);
    }

    /**
     * 邀请其它方式联系
     */
    public void invideContact(long toUserViewId,int contactType) {
        // Sends a contact invitation with the target viewId and contact type. No outcome is
        // reported.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true
                , AmayaUrls.URL_POST_WISH_CONTACT_INVITE, new IAmayaListener<String>() {

            @Override
            public void onResponse(String dataStr) {
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return null;
            }
        });
        request.addParam("toUserViewId", toUserViewId);
        request.addParam("contactType", contactType);
        submit(request);
    }

    /**
     * Fetches the profile completion data and posts the whole body, parsed as a Map, as
     * MY_DETAIL_PROGRESS.
     */
    public void userDetailProgress() {
        AmayaRequest<String> amayaRequest = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_USER_DETAIL_PROGRESS, new IAmayaListener<String>() {

            @Override
            public void onResponse(String s) {
                try {
                    // This posts directly on the default EventBus instead of through the inherited
                    // post used elsewhere in the class.
                    EventBus.getDefault().post(new AmayaEvent.MY_DETAIL_PROGRESS(JSON.parseObject(s, Map.class)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        submit(amayaRequest);
    }

    /**
     * Both placeholders are filled by string replacement; for example, user 12 and wish 5 put "12"
     * and "5" into the path. The "wishes" array is posted as MY_WISH_LIST when it parses to a
     * non-null list. Exceptions are logged.
     */
    public void getMyWish(long userId, long wishId) {
        String url = AmayaUrls.URL_GET_WISH_PROFILE_V3
                .replace("{userViewId}", String.valueOf(userId)).replace("{wishId}", String.valueOf(wishId));

        AmayaRequest<String> amayaRequest = new AmayaRequest<String>(true, true, true, url,
                new IAmayaListener<String>() {

                    @Override
                    public void onResponse(String dataStr) {
                        try {
                            String wishes = JSONUtil.parseObject(dataStr).getString("wishes");
                            List<NWish> wishs = JSONUtil.parseList(wishes, NWish.class);
                            if (wishs != null) {
                                MyModel.this.post(new AmayaEvent.MY_WISH_LIST(wishs));
                            }
                        } catch (Exception e) {
                            MyLog.e(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onErrorResponse(int errorCode, String message) {
                    }

                    @Override
                    public String parseData(String s) throws JSONException {
                        return s;
                    }
                });

        submit(amayaRequest);
    }

    /**
     * Substitutes the target user's viewId and posts the raw "aliveTime" string as
     * MY_ACTIVE_TIME_SUCCESS. No event is posted for a null body or on errors.
     */
    public void getActiveTime(long userId) {
        String url = AmayaUrls.URL_GET_MY_ACTIVE_TIME.replace("{toUserViewId}",  String.valueOf(userId));
        AmayaRequest<String> amayaRequest = new AmayaRequest<String>(true, true, true, url,
                new IAmayaListener<String>() {

                    @Override
                    public void onResponse(String dataStr) {
                        try {
                            JSONObject data = JSONUtil.parseObject(dataStr);
                            if (data != null) {
                                MyModel.this.post(new AmayaEvent.MY_ACTIVE_TIME_SUCCESS(data.getString("aliveTime")));
                            }
                        } catch (Exception e) {
                            MyLog.e(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onErrorResponse(int errorCode, String message) {
                    }

                    @Override
                    public String parseData(String s) throws JSONException {
                        return s;
                    }
                });
        submit(amayaRequest);
    }

    /**
     * Uses the same endpoint as createOfficeSessionIfNotConnected but reads only the "official"
     * entry. success is called only when that entry parses to a non-null object; failures are
     * logged or ignored without notifying the caller.
     */
    public void fetchOfficeUser(final SUCCESS<UserBrief> success) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true
                , AmayaUrls.GET_OFFICE_USER
                , new IAmayaListener<String>() {

            @Override
            public void onResponse(String s) {
                try {
                    UserBrief official = JSONUtil.parse(JSONUtil.parseObject(s).getString("official"), UserBrief.class);
                    if (official != null) {
                        success.success(official);
                    }
                } catch (Exception e) {
                    MyLog.e(e.getMessage(), e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        submit(request);
    }

    /**
     * 随机获取用户信息
     */
    public void getRandomInfo(long offsetId,int type,int gender, final SUCCESS_JSON success,final ERROR error){
        // Fills three placeholders; for example, offsetId 0, type 1 and gender 2 produce those
        // digits in the path. A non-empty object goes to success, while a null or empty object
        // becomes an error with CODE_ERROR_SYSTEM and the fixed message.
        AmayaRequest<String> amayaRequest = new AmayaRequest<String>(true, true,
                true, AmayaUrls.URL_GET_RANDOM_INFO.replace("{offsetId}", String.valueOf(offsetId))
                .replace("{type}",String.valueOf(type)).replace("{gender}",String.valueOf(gender)), new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = JSONUtil.parseObject(s);
                    if(jsonObject != null && jsonObject.size() > 0 ){
                        success.success_json(jsonObject);
                    }else {
                        // An exception thrown from either callback is caught by the surrounding
                        // block and only logged.
                        error.error(AmayaConstants.CODE_ERROR_SYSTEM,"没有了,自己填吧 ^_^");
                    }

                } catch (Exception e) {
                    MyLog.e(e.getMessage(), e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
                // The server's error code is kept but its message is replaced with the same fixed
                // text used for an empty result.
                error.error(errorCode, "没有了,自己填吧 ^_^");
            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });
        submit(amayaRequest);
    }

    public void getUserAccount(final SUCCESS_JSON success){
        // Hands the parsed account object to success only when it is non-empty. An empty body, a
        // parse failure or a request error leaves the caller without any callback.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_USER_ACCOUNT_v7, new IAmayaListener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject  jsonObject = JSONUtil.parseObject(s);
                    if(jsonObject != null && jsonObject.size() > 0){
                        success.success_json(jsonObject);
                    }

                }catch (Exception e){
                    MyLog.e(e.getMessage(), e);
                }

            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }
        });

        submit(request);

    }
}
