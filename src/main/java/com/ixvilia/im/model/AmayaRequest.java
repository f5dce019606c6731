/*
 * Builds Volley requests for the app's JSON API. The constructors choose GET or POST, optionally
 * prefix the API host and decide whether to attach a login Cookie header, while form parameters
 * collect in a map. On the network thread parseNetworkResponse unwraps the server envelope, a JSON
 * object with code, msg and data, and hands only the data text to the listener's parseData. Volley
 * then calls deliverResponse with the parsed value or routes the error to the error listener,
 * which reports it to the same IAmayaListener as a code and a message.
 */
package com.ixvilia.im.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.DeviceUtil;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共请求
 * @param <T>
 */
public class AmayaRequest<T> extends Request<T> {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_ERROR = 500;
    private final IAmayaListener<T> listener;
    /**
     * Form fields keyed by name, so adding a key twice replaces the earlier value.
     */
    private HashMap<String, String> mParams = new HashMap<String, String>(8);
    /**
     * Read in getHeaders when the request is sent, not when it is built.
     */
    private boolean addCookie = true;


    /**
     * Defaults to POST, with the API host and the Cookie header.
     */
    public AmayaRequest(final String url, final IAmayaListener<T> listener) {
        this(false, true, true, url, listener);
    }

    public AmayaRequest(final boolean getMethod, final String url,
                          final IAmayaListener<T> listener) {
        this(getMethod, true, true, url, listener);
    }

    public AmayaRequest(final boolean getMethod, final boolean addBaseUrl, final String url,
                          final IAmayaListener<T> listener) {
        this(getMethod, addBaseUrl, true, url, listener);
    }

    public AmayaRequest(final boolean getMethod, final boolean addBaseUrl, final boolean addCookie, final String url,
                          final IAmayaListener<T> listener) {
        // Maps the boolean flag to Volley's method constant: true means GET, false means POST.
        this(getMethod ? Method.GET : Method.POST, initUrl(getMethod, addBaseUrl, url), addCookie, listener);
    }

    private static String initUrl(final boolean getMethod, final boolean addBaseUrl, final String url) {
        // The path is passed as a format argument, so any %1$s or {token} inside it stays literal;
        // for example /uptoken becomes the host followed by /uptoken. With addBaseUrl false the
        // url must already be absolute.
        return addBaseUrl ? String.format("%1$s%2$s", "https://api.chatapp.example", url) : url;
    }

    private AmayaRequest(final int method, final String url, final boolean addCookie, final IAmayaListener<T> listener) {
        // The error listener is an anonymous class created before this.listener is assigned, so it
        // captures the constructor parameter instead.
        super(method, url, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            	if (listener != null) {
					// An AmayaError carries the server or parse code set in parseNetworkResponse;
					// any other VolleyError, such as a timeout or no connection, is reported as
					// CODE_ERROR_SYSTEM with a generic message.
					if (volleyError instanceof AmayaError) {
						AmayaError error = (AmayaError) volleyError;
						listener.onErrorResponse(error.code, volleyError.getMessage());
					}else{
						int code = AmayaConstants.CODE_ERROR_SYSTEM;
						String errorMsg = "服务异常,请稍后重试";
						listener.onErrorResponse(code, errorMsg);
					}
					}
            }
        });
        this.listener = listener;
        this.addCookie = addCookie;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The superclass headers are discarded; only the Cookie below is sent, and with addCookie
        // false the returned map is empty.
        super.getHeaders();
        Map<String, String> headers = new HashMap<String, String>(4);
        if(addCookie){
            // Reads the saved token and view id at send time, defaulting to an empty token and 0;
            // for example token abc, view id 7 and version code 12 give
            // token=abc;viewId=7;os=1;appName=0;versionCode=12.
            headers.put("Cookie", "token="+ SharedPrefrenceUtil.getString(XApplication.getContext(),SharedPrefrenceUtil.KEY_MY_TOKEN,"") + ";viewId="+SharedPrefrenceUtil.getLong(XApplication.getContext(),SharedPrefrenceUtil.KEY_MY_VIEW_ID,0L)+";os=1;appName=0" + ";versionCode=" + DeviceUtil.getAppVersionCode(XApplication.getContext()));
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes this map as the form body, which it writes only for methods such as POST,
        // so values added to a GET request are not sent.
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        Response<T> res = null;
        // A cancelled request or a null listener leaves res null.
        if (!isCanceled() && listener != null) {
            String parsed = null;
            try {
                parsed = new String(response.data, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            try {
                if (!TextUtils.isEmpty(parsed)) {

                	JSONObject json = JSONUtil.parseObject(parsed);
                	// Text that does not parse as a JSON object yields AmayaError with CODE_ERROR,
                	// 500.
                	if (json == null) {
                		res = Response.error(new AmayaError(AmayaRequest.CODE_ERROR, "服务异常,请稍后重试"));
                	} else {
                		// getIntValue gives 0 when code is absent, so such a reply takes the error
                		// branch with code 0.
                		final int code = json.getIntValue("code");
                		if (CODE_SUCCESS == code) {
                			// The data field is passed on as text, so an object or array arrives
                			// as its JSON string; {"code":200,"data":{"key":"k"}} hands
                			// {"key":"k"} to parseData.
                			final String data = json.getString("data");
                			T result = listener.parseData(data);
                			res = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                		} else {
                			String message = json.getString("msg");
                			// For example {"code":403,"msg":""} becomes AmayaError(403) carrying
                			// the fallback retry message.
                			if (TextUtils.isEmpty(message))
                				message = "请求失败,请重试...";
                			res = Response.error(new AmayaError(code, message));
                		}
                	}
                    
                } else {
                	// An empty body counts as a parse error, not as a success with no data.
                	res = Response.error(new AmayaError(AmayaConstants.CODE_ERROR_PARSE, "服务异常,请稍后重试"));
                }
            } catch (final Exception e) {
            	// Exceptions thrown by parseData, including JSONException, end here as
            	// CODE_ERROR_PARSE.
            	res = Response.error(new AmayaError(AmayaConstants.CODE_ERROR_PARSE, "服务异常,请稍后重试"));
            }
        }
        return res;
    }

    @Override
    protected void deliverResponse(final T response) {
        // Runs on the queue's delivery thread, which is the main thread for a queue from
        // Volley.newRequestQueue, so listeners may touch the UI.
        if (listener != null)
            listener.onResponse(response);
    }

    public void addParam(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            // Empty or null keys are dropped silently; a null value is stored as an empty string.
            mParams.put(key, value == null ? "" : value);
        }
    }

    public void addParam(String key, String[] value) {
        if (!TextUtils.isEmpty(key)) {
            // Joins the array with commas, so {"a","b"} is sent as a,b.
            mParams.put(key, TextUtils.join(",", value));
        }
    }

    public void addParam(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, String.valueOf(value));
        }
    }

    public void addParam(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, String.valueOf(value));
        }
    }

    public void addParam(String key, double value) {
        if (!TextUtils.isEmpty(key)) {
            // String.valueOf can give exponent form for large or tiny values; 10000000.0 is sent
            // as 1.0E7.
            mParams.put(key, String.valueOf(value));
        }
    }

    public void addParam(String key, float value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, String.valueOf(value));
        }
    }

	public boolean isAddCookie() {
		return addCookie;
	}

	/**
	 * Affects the headers only if called before the queue sends the request.
	 */
	public void setAddCookie(boolean addCookie) {
		this.addCookie = addCookie;
	}

}
