// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): replaces com.tencent.mm.sdk.openapi.IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer out of the intent that started a wxapi activity and hands it to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
