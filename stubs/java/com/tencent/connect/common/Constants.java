// Stand-in for the Tencent QQ SDK (open platform, not served): replaces com.tencent.connect.common.Constants.
package com.tencent.connect.common;

public class Constants {
    /** Request code of a QQ share. */
    public static final int REQUEST_QQ_SHARE = 10103;
}
