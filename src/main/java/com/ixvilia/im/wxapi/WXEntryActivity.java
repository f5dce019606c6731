/*
 * Receives WeChat's sign-in answer through the SDK's handleIntent, which calls onResp. A success
 * code leads to two chained GET requests: the code is exchanged for a token and open id, then the
 * token for user info. Any error, error field or missing open id ends in one toast and finish().
 * On success the user info JSON goes to the login model and the screen closes.
 */
package com.ixvilia.im.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixvilia.im.activity.LoginActivity;
import com.ixvilia.im.model.AmayaVolley;
import com.ixvilia.im.model.LoginModel;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信登陆回调: WeChat hands the sign-in answer to this screen. Its code is exchanged for the open
 * id and the user's info at WeChat's sign-in service, then LoginModel.thridLogin signs in with them
 * and LoginActivity's login events take the user on.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String WX_API = "http://api.weixin.qq.com/sns/";

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent current when the screen is reused for a later
        // answer.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancellation closes with its own toast; every other non-success code goes to failed().
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only sign-in answers are expected here, so a success is read as a SendAuth.Resp
                // and its code is exchanged at once.
                getOpenId(((SendAuth.Resp) resp).code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "登陆取消", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                failed();
                break;
        }
    }

    /** 用code换取access_token和openid */
    private void getOpenId(String code) {
        String url = WX_API + "oauth2/access_token?appid=" + WX_APP_ID + "&secret=" + WX_APP_SECRET
                + "&code=" + code + "&grant_type=authorization_code";
        get(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject token) {
                // optString returns "" when the field is absent, so an answer without an open id
                // counts as a failure, as does any errcode.
                String openId = token.optString("openid");
                if (token.has("errcode") || openId.isEmpty()) {
                    failed();
                    return;
                }
                getUserInfo(token.optString("access_token"), openId);
            }
        });
    }

    /** 获取微信用户信息后登陆 */
    private void getUserInfo(String accessToken, final String openId) {
        get(WX_API + "userinfo?access_token=" + accessToken + "&openid=" + openId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject userInfo) {
                if (userInfo.has("errcode")) {
                    failed();
                    return;
                }
                // The result arrives as one of the login events, which LoginActivity handles.
                LoginModel.instance().thridLogin(userInfo.toString(), openId, LoginActivity.LOGIN_TYPE_WX);
                // Closing does not wait for the login result.
                finish();
            }
        });
    }

    private void get(String url, Response.Listener<JSONObject> listener) {
        // A null body makes this JsonObjectRequest a GET. Network or parse errors go to failed().
        AmayaVolley.submit(new JsonObjectRequest(url, null, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failed();
            }
        }), "wx_login");
    }

    private void failed() {
        // Every failure path shows the same toast and closes the screen, so nothing is left open
        // after a failed attempt.
        Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
        finish();
    }
}
