// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): replaces com.tencent.mm.sdk.openapi.IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** The app's screens that take WeChat's requests and answers (its wxapi activities). */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
