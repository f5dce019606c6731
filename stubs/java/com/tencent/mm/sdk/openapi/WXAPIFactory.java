// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): replaces com.tencent.mm.sdk.openapi.WXAPIFactory.
// Plain stand-in: it plays an installed WeChat that answers at once, as WeChat answers an app: by
// starting the app's own <package>.wxapi activity, whose handleIntent reads the answer back.
// - A sign-in request is accepted: WXEntryActivity gets a code that names the WeChat user made once
//   for this install (SharedPreferences "wechat_standin"); WeChat's sign-in service, played by the
//   stand-in server (api.weixin.qq.com in stubs/hosts), turns the code into that user's open id.
// - A pay request is never paid: WXPayEntryActivity gets a cancelled result.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    private static final String PREFS = "wechat_standin";
    private static final String EXTRA_ERR_CODE = "standin_wx_err_code";
    private static final String EXTRA_CODE = "standin_wx_code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /** The context is read only when a request is sent: callers create the API in field initialisers. */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                // Always true here, whereas the SDK checks whether the WeChat app is installed on
                // the device.
                return true;
            }

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Context app = context.getApplicationContext();
                Intent answer = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (req instanceof PayReq) {
                    answer.setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity");
                    answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                } else {
                    answer.setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
                    answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                    answer.putExtra(EXTRA_CODE, installUser(app) + "." + newId());
                }
                app.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only intents that carry this stub's own extras are read. An answer built the way
                // the real WeChat app builds one lacks them, so this returns false for it, unlike
                // the SDK.
                if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.hasExtra(EXTRA_CODE)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    resp = auth;
                } else {
                    resp = new PayResp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static String installUser(Context app) {
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String user = prefs.getString("user", null);
        if (user == null) {
            user = newId();
            prefs.edit().putString("user", user).commit();
        }
        return user;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
