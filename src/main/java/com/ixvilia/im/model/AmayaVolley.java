/*
 * Owns the one app-wide Volley queue; init must run before any submit, because the queue field
 * starts null.
 */
package com.ixvilia.im.model;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 网络请求队列，统一管理
 */
public class AmayaVolley {

    private static RequestQueue sRequestQueue;

	/**
	 * 在程序启动的时候调用该方法初始化请求队列
	 */
	public static void init(final Context context){
		sRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * 执行网络请求
	 */
	public static void submit(final AmayaRequest request){
		if (request != null) {
			// 5000 ms timeout with one retry and backoff 1.0, so the retry also waits 5000 ms.
			request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
			sRequestQueue.add(request);
		}
	}

	/**
	 * 设置tag后执行请求，便于按tag取消
	 */
	public static void submit(final Request request ,final String tag){
		// Keeps the request's own retry policy; the tag lets cancelPendingRequests drop it while
		// it is still pending.
		request.setTag(tag);

		sRequestQueue.add(request);
	}

	/**
	 * 根据 Tag 放弃某些 Requst 请求
	 */
	public void cancelPendingRequests(final String tag) {
		sRequestQueue.cancelAll(tag);
	}

}
