/*
 * Sends every message to android.util.Log under the fixed tag "amaya", prefixed with the caller's
 * tag and an arrow; isDebug set false silences both levels.
 */
package com.ixvilia.im.model;

import android.util.Log;

/**
 * 统一管理log
 */
public class AmayaLog {
    // true开启 false关闭
    public static final boolean isDebug = true;

    public static final void i(final String tag,final String msg) {
        if (isDebug) {
            Log.i("amaya",tag+"--->"+msg);
        }
    }

    public static final void e(final String tag,final String msg) {
        if (isDebug) {
            Log.e("amaya", tag + "--->" + msg);
        }
    }
}
