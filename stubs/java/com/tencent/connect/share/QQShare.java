// Stand-in for the Tencent QQ SDK (open platform, not served): replaces com.tencent.connect.share.QQShare.
package com.tencent.connect.share;

/** Bundle keys of Tencent.shareToQQ. */
public class QQShare {
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
}
