// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): replaces com.tencent.mm.sdk.modelbase.BaseResp.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request, handed to the app through IWXAPI.handleIntent. */
public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
