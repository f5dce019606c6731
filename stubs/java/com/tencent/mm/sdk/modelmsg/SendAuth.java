// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): replaces com.tencent.mm.sdk.modelmsg.SendAuth.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    /** WeChat sign-in request. */
    public static class Req extends BaseReq {
        /**
         * Only scope is declared here; the SDK's request also has a state string.
         */
        public String scope;
    }

    /** WeChat's sign-in answer: the code the app exchanges for an open id. */
    public static class Resp extends BaseResp {
        public String code;
    }
}
