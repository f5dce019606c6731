/*
 * Base for model classes that fetch data and announce results as AmayaEvent objects on the default
 * EventBus, rather than returning them. Network calls go through AmayaVolley's shared queue, and
 * other background work goes through one cached thread pool shared by every subclass. The three
 * fetches here (upload token, share settings and popup data) are GET requests that use the API
 * host and the Cookie header. In each, the listener's parseData returns the data text unchanged,
 * and onResponse parses it with fastjson.
 */
package com.ixvilia.im.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public abstract class AmayaModel {

	/**
	 * Static, so all models share it; a cached pool creates threads on demand and reuses idle
	 * ones.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	private static EventBus eventBus = EventBus.getDefault();

	public void post(Object object) {
		eventBus.post(object);
	}

	public void submit(AmayaRequest request) {
		AmayaVolley.submit(request);
	}

	public void submit(Runnable task) {
		executor.submit(task);
	}
	

	/**
	 * 获取七牛上传用的token和key
	 */
	public void getQiNiuTokenWithTag(final int tag) {
		// The three flags mean GET, prefix the API host, and send the Cookie header.
		AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
				AmayaUrls.URL_GET_QINIU_TOKEN_KEY, new IAmayaListener<String>() {

					@Override
					public String parseData(final String json) throws JSONException {
						// Returning the raw data text defers parsing to onResponse, so a parse
						// failure there becomes an error event rather than a Volley error.
						return json;
					}

					@Override
					public void onResponse(final String data) {
						try {
							final JSONObject json = JSON.parseObject(data);
							String key = json.getString("key");
							String token = json.getString("token");
							// Both fields must be non-empty; tag is echoed in both success and
							// error events so a subscriber can match the reply to the call that
							// asked for it.
							if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(token)) {
								post(new AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS(tag, key, token));
							}else{
								post(new AmayaEvent.COMMON_QINIU_TOKEN_ERROR(tag));
							}
						} catch (Exception e) {
								// A data field that is missing or is not a JSON object lands here
								// and is reported the same way as a server error.
								post(new AmayaEvent.COMMON_QINIU_TOKEN_ERROR(tag));
						}
					}

					@Override
					public void onErrorResponse(final int code, final String errorMsg) {
						post(new AmayaEvent.COMMON_QINIU_TOKEN_ERROR(tag));
					}
				});
		submit(request);
	}
	/**
	 * 获取公共分享设置
	 */
	public void getSharedInfo(){
		AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
				AmayaUrls.URL_GET_SHARE_QQ_V3, new IAmayaListener<String>() {

					@Override
					public String parseData(final String json) throws JSONException {
						return json;
					}

					@Override
					public void onResponse(final String data) {
						try {
							JSONObject jsonObject = JSON.parseObject(data);
							// Only a parsed object is posted; parse failures and request errors
							// post nothing, so subscribers get no event at all on failure.
							if(jsonObject != null){
								post(new AmayaEvent.COMMON_SHARE_SUCCESS(jsonObject));
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onErrorResponse(final int code, final String errorMsg) {
					}
				});
		submit(request);
	}
	/**
	 * 获取弹窗提示数据
	 */
	public void getPopupInfo(){
		AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
				AmayaUrls.URL_GET_POPUP_INFO_V3, new IAmayaListener<String>() {

					@Override
					public String parseData(final String json) throws JSONException {
						return json;
					}

					@Override
					public void onResponse(final String data) {
						try {
							JSONObject jsonObject = JSON.parseObject(data);
							if(jsonObject != null){
								post(new AmayaEvent.COMMON_POPUP_SUCCESS(jsonObject));
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onErrorResponse(final int code, final String errorMsg) {
					}
				});
		submit(request);
	}

	/* 回调接口 */
	public interface ERROR {
		/**
		 * Callback shapes for callers that take listeners directly instead of subscribing to
		 * events.
		 */
		public void error(int errorCode,String errorMsg);
	}

	public interface SUCCESS_LIST<T> {
		public void success(List<T> list);
	}

	public interface SUCCESS<T> {
		public void success(T obj);
	}

	public interface SUCCESS_JSONARRAY {
		public void success_jsonlist(JSONArray obj);
	}

	public interface SUCCESS_JSON {
		public void success_json(JSONObject obj);
	}
}
