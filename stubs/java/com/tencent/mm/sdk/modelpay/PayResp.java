// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): replaces com.tencent.mm.sdk.modelpay.PayResp.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** WeChat's answer to a PayReq: errCode ERR_OK when paid. */
public class PayResp extends BaseResp {
}
