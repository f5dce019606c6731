/*
 * Carries a numeric code through Volley's error path, since it is a VolleyError; msg holds the
 * same text that is passed up as the message.
 */
package com.ixvilia.im.model;

import com.android.volley.VolleyError;

/**
 * 接口返回的业务错误：code 为服务端的 code(或本地的 924/500)，msg 为错误信息。
 */
public class AmayaError extends VolleyError {

    public int code;
    public String msg;

    public AmayaError(int code, String message) {
        super(message);
        this.code = code;
        this.msg = message;
    }
}
