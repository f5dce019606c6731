// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): replaces com.tencent.mm.sdk.modelbase.BaseReq.
package com.tencent.mm.sdk.modelbase;

/** A request handed to WeChat through IWXAPI.sendReq. */
public abstract class BaseReq {
}
