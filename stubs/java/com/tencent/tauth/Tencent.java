// Stand-in for the Tencent QQ SDK (open platform, not served): replaces com.tencent.tauth.Tencent.
// Plain stand-in: login answers as a signed-in device would, with an open id made once for this
// install (SharedPreferences "tencent_standin"); share answers done. Answers are posted to the
// main looper, as the real SDK's callbacks arrive on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static final String PREFS = "tencent_standin";
    private static final long EXPIRES_IN = 7776000L;

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Signs in at once: onComplete gets {ret, openid, access_token, expires_in}. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        // The activity and scope are not read here, so no sign-in screen opens and no permissions
        // are requested, unlike the SDK.
        final JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
            result.put("openid", installOpenId());
            result.put("access_token", newId());
            result.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        });
        return 0;
    }

    /** Shares at once: onComplete gets {ret: 0}. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        // params is not read here, so any bundle, even an empty one, gets ret 0; the SDK passes
        // these values to QQ to build the share.
        final JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        });
    }

    /** The stand-in answers its listeners directly, so there is no activity result to handle. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    /** Nothing in the stand-in checks the access token, so it is not kept. */
    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public QQToken getQQToken() {
        return token;
    }

    private String installOpenId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = newId();
            prefs.edit().putString("openid", openId).commit();
        }
        return openId;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
