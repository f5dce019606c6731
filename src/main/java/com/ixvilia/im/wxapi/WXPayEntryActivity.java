/*
 * Receives the WeChat SDK's answer to a pay request. onCreate hands the launching intent to the
 * SDK, with this activity as the handler. The SDK then calls onResp, which posts whether the pay
 * succeeded on the default EventBus and closes the screen.
 */
package com.ixvilia.im.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ixvilia.im.model.AmayaEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信支付回调: WeChat hands the pay answer to this screen; the pay screens (PayCornActivity,
 * PayDashuActivity) take it as PAY_WEIXIN_RESULT.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID").handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK posts true; every other errCode, a cancel included, posts false.
        EventBus.getDefault().post(new AmayaEvent.PAY_WEIXIN_RESULT(resp.errCode == BaseResp.ErrCode.ERR_OK));
        finish();
    }
}
