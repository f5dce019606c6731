/*
 * Callbacks a request reports to: parsing the raw string into T, a typed response, or an error
 * code with its message.
 */
package com.ixvilia.im.model;

import org.json.JSONException;

/**
 * 基类返回数据监听
 */
public interface IAmayaListener<T> {
    void onResponse(T response);

    void onErrorResponse(int errorCode, String message);

    T parseData(String data) throws JSONException;
}
