// Stand-in for the Tencent QQ SDK (open platform, not served): replaces com.tencent.connect.auth.QQToken.
package com.tencent.connect.auth;

/** App id plus the open id of the signed-in QQ user. */
public class QQToken {
    private final String appId;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
