// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): replaces com.tencent.mm.sdk.openapi.WXAPIFactory.
// Plain stand-in: it plays an installed WeChat that accepts every request and never answers,
// so a sign-in never completes and a payment is never marked done (unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /** The context is not touched: callers create the API in field initialisers. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return true;
            }
        };
    }
}
