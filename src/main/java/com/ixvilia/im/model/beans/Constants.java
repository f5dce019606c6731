/*
 * Groups the QQ app ID, the WeChat app ID and secret, and one scope string per platform as
 * compile-time constants.
 */
package com.ixvilia.im.model.beans;

public interface Constants {

    //腾讯开放平台QQ
    public final static String QQ_APPID = "YOUR_QQ_APP_ID";

    //微信
    public final static String WX_KEY = "YOUR_WX_APP_ID";
    public final static String SECRET_WX = "YOUR_WX_APP_SECRET";

    public final static String SCOPE_QQ = "all";
    public final static String SCOPE_WX = "snsapi_userinfo";

}
