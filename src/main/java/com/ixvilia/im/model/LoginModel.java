/*
 * Login, SMS-code and logout requests, each built as an AmayaRequest with an anonymous listener
 * and handed to submit. Both login paths parse the response with JSONUtil and branch on its
 * setting flag. When it is false they post LOGIN_SUCCESS with the profile from the response. When
 * it is true they post LOGIN_SUCCESS_USER_SETTING with only viewId and token plus whatever profile
 * data is at hand. Login failures become LoginError events, while logOut passes the parsed body to
 * a caller-supplied SUCCESS_JSON.
 */
package com.ixvilia.im.model;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.LoginActivity;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.util.DeviceUtil;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

public class LoginModel extends AmayaModel {

    private static LoginModel loginModel = new LoginModel();
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();

    private LoginModel() {

    }

    public static LoginModel instance() {
        return loginModel;
    }

    /**
     * Sends phone, code and a type of 0 to the same login URL that thridLogin uses; the outcome
     * arrives only as events.
     */
    public void phoneLogin(String phoneNum, String securityCode) {
        AmayaRequest<String> request = new AmayaRequest<>(false,
                true, false, AmayaUrls.URL_POST_SMS_LOGIN, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                JSONObject loginResult = JSONUtil.parseObject(data);
                // A body that does not parse gives null, so nothing at all is posted.
                boolean setting = loginResult != null && loginResult.getBooleanValue("setting");
                if (loginResult != null) {
                    // When setting is false, nickname, avatar, gender and vipLevel are copied from
                    // the response; missing numeric keys read as 0 through fastjson's get...Value
                    // methods.
                    if (!setting) {
                        long viewId = loginResult.getLongValue("viewId");
                        String token = loginResult.getString("token");
                        String nickname = loginResult.getString("nickname");
                        String avatar = loginResult.getString("avatar");
                        int gender = loginResult.getIntValue("gender");
                        int vipLevel = loginResult.getIntValue("vipLevel");
                        UserBrief userBrief = new UserBrief();
                        userBrief.setViewId(viewId);
                        userBrief.setToken(token);
                        userBrief.setNickname(nickname);
                        userBrief.setAvatar(avatar);
                        userBrief.setGender(gender);
                        userBrief.setVipLevel(vipLevel);
                        EventBus.getDefault().post(new AmayaEvent.LOGIN_SUCCESS(userBrief));
                    } else {
                        // When setting is true, only viewId and token come from the server.
                        // Nickname and avatar are empty, gender is 0 and vipLevel is never set.
                        long viewId = loginResult.getLongValue("viewId");
                        String token = loginResult.getString("token");
                        String nickname = "";
                        String avatar = "";
                        int gender = 0;
                        UserBrief userBrief = new UserBrief();
                        userBrief.setViewId(viewId);
                        userBrief.setToken(token);
                        userBrief.setNickname(nickname);
                        userBrief.setAvatar(avatar);
                        userBrief.setGender(gender);
                        EventBus.getDefault().post(new AmayaEvent.LOGIN_SUCCESS_USER_SETTING(userBrief));
                    }
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
                AmayaLog.i(TAG, "phoneLogin...error");
                // Both login paths report failure the same way: a LoginError carrying the server's
                // code and message.
                post(new AmayaEvent.LoginError(errorCode, message));
            }

            @Override
            public String parseData(String data) throws JSONException {
                AmayaLog.i(TAG, "phoneLogin...data received");
                return data;
            }
        });
        request.addParam("phone", phoneNum);
        request.addParam("code", securityCode);
        request.addParam("type", 0);
        submit(request);
    }

    /**
     * Requests an SMS code for phoneNum. Nothing is reported either way, because the callbacks are
     * empty and parseData returns null.
     */
    public void getSecurityCode(String phoneNum) {
        AmayaRequest<String> amayaRequest = new AmayaRequest<>(false,
                true, false, AmayaUrls.URL_POST_SMS_CODE, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {

            }

            @Override
            public void onErrorResponse(int errorCode, String message) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return null;
            }
        });
        amayaRequest.addParam("phone", phoneNum);
        submit(amayaRequest);
        MyLog.i("getSecurityCode","getSecurityCode");
    }

    /**
     * dataStr holds the third-party profile JSON, thirdOpenId is the account id sent to the
     * server, and type chooses the parameter names in the switch below.
     */
    public void thridLogin(String dataStr, String thirdOpenId, int type) {
        AmayaRequest<String> request = new AmayaRequest<>(false,
                true, true, AmayaUrls.URL_POST_SMS_LOGIN, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                JSONObject dataObject = JSONUtil.parseObject(dataStr);
                // Nothing is posted unless dataStr itself parses, whatever the server returned.
                if (dataObject != null) {
                    JSONObject loginResult = JSONUtil.parseObject(data);
                    boolean setting = loginResult.getBooleanValue("setting");
                    if (!setting) {
                        long viewId = loginResult.getLongValue("viewId");
                        String token = loginResult.getString("token");
                        String nickname = loginResult.getString("nickname");
                        String avatar = loginResult.getString("avatar");
                        int gender = loginResult.getIntValue("gender");
                        int vipLevel = loginResult.getIntValue("vipLevel");
                        UserBrief userBrief = new UserBrief();
                        userBrief.setViewId(viewId);
                        userBrief.setToken(token);
                        userBrief.setNickname(nickname);
                        userBrief.setAvatar(avatar);
                        userBrief.setGender(gender);
                        userBrief.setVipLevel(vipLevel);
                        EventBus.getDefault().post(new AmayaEvent.LOGIN_SUCCESS(userBrief));
                    } else {
                        long viewId = loginResult.getLongValue("viewId");
                        String token = loginResult.getString("token");
                        String nickname = "";
                        String avatar = "";
                        int gender = 0;
                        // In the setting branch the empty profile is filled from dataStr. For
                        // LOGIN_TYPE_QQ, the gender string "男" maps to 1 and any other value,
                        // including a missing one, maps to 2.
                        if (type == LoginActivity.LOGIN_TYPE_QQ) {
                            avatar = dataObject.getString("figureurl_qq_2");
                            nickname = dataObject.getString("nickname");
                            String genderQQ = dataObject.getString("gender");
                            if ("男".equals(genderQQ)) {
                                gender = 1;
                            } else {
                                gender = 2;
                            }
                        } else if (type == LoginActivity.LOGIN_TYPE_WX) {
                            // For LOGIN_TYPE_WX the sex number is used as the gender unchanged;
                            // any other type keeps the empty defaults.
                            gender = dataObject.getIntValue("sex");
                            avatar = dataObject.getString("headimgurl");
                            nickname = dataObject.getString("nickname");
                        }

                        UserBrief userBrief = new UserBrief();
                        userBrief.setViewId(viewId);
                        userBrief.setToken(token);
                        userBrief.setNickname(nickname);
                        userBrief.setAvatar(avatar);
                        userBrief.setGender(gender);

                        EventBus.getDefault().post(new AmayaEvent.LOGIN_SUCCESS_USER_SETTING(userBrief));
                    }
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String message) {
                post(new AmayaEvent.LoginError(errorCode, message));
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });

        // A literal 1 sends weiboUniquecode. An unlisted type adds neither an id nor a type, and
        // the request is still submitted.
        switch (type) {
            case 1:
                request.addParam("weiboUniquecode", thirdOpenId);
                request.addParam("type", 1);
                break;
            case LoginActivity.LOGIN_TYPE_WX:
                request.addParam("weixinUniquecode", thirdOpenId);
                request.addParam("type", LoginActivity.LOGIN_TYPE_WX);
                break;
            case LoginActivity.LOGIN_TYPE_QQ:
                request.addParam("qqUniquecode", thirdOpenId);
                request.addParam("type", LoginActivity.LOGIN_TYPE_QQ);
                break;
        }
        submit(request);
    }

    /**
     * Sends this device's unique id. success receives the parsed body, which may be null. Errors
     * are ignored, so success is simply not called on failure.
     */
    public void logOut(final SUCCESS_JSON success) {
        AmayaRequest<String> request = new AmayaRequest<>(false, true
                , true, AmayaUrls.URL_POST_LOGOUT, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "logOut : " + data);
                if (success != null) {
                    success.success_json(JSONUtil.parseObject(data));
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
        request.addParam("deviceId", DeviceUtil.getDeviceUniqueId(XApplication.getContext()));
        submit(request);
    }
}
