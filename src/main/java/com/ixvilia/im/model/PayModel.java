/*
 * Payment requests that all follow one pattern: build an AmayaRequest for a fixed path, parse the
 * body with JSONUtil in onResponse, and post an event with the resulting object. The two package
 * lists and the two order-signing calls post only when the body parses and ignore errors. withDraw
 * instead always answers with either a success event or an error event.
 */
package com.ixvilia.im.model;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.util.JSONUtil;

import org.json.JSONException;

public class PayModel extends AmayaModel {

	private static PayModel payModel = new PayModel();
	public static final String CHANNEL_ALIPAY_CODE_SUCCESS = "9000";

	private PayModel() {

	}

	public static PayModel getInstance() {
		return payModel;
	}

	/**
	 * Fetches the VIP package list with no parameters; cornPackages does the same for its own path
	 * and event.
	 */
	public void vipPackages() {
		AmayaRequest<String> request = new AmayaRequest<>(true,
				true, true, "/v2/user/vip/list/new", new IAmayaListener<String>() {
					@Override
					public void onResponse(String data) {
						JSONObject json = JSONUtil.parseObject(data);
						if (json != null) {
							post(new AmayaEvent.PAY_VIP_PACKAGES(json));
						}
					}

					@Override
					public void onErrorResponse(int errorCode, String message) {

					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});
		submit(request);
	}

	public void cornPackages() {
		AmayaRequest<String> request = new AmayaRequest<>(true,
				true, true, "/v3/product/charge/list", new IAmayaListener<String>() {
					@Override
					public void onResponse(String data) {
						JSONObject json = JSONUtil.parseObject(data);
						if (json != null) {
							post(new AmayaEvent.PAY_CORN_PACKAGES(json));
						}
					}

					@Override
					public void onErrorResponse(int errorCode, String message) {

					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});
		submit(request);
	}

	/**
	 * Requests a signed order for vipId with payChannel 2. signWeixinpay sends the same fields
	 * with payChannel 1 to a different path and posts a different event.
	 */
	public void signAlipay(String vipId, String info) {
		AmayaRequest<String> request = new AmayaRequest<>(false,
				true, true, "/pay/order/ali", new IAmayaListener<String>() {
			@Override
			public void onResponse(String data) {
				JSONObject result = JSONUtil
						.parseObject(data);
				if (result != null) {
					post(new AmayaEvent.PAY_ALI_SIGN(result));
				}
			}

			@Override
			public void onErrorResponse(int errorCode, String message) {

			}

			@Override
			public String parseData(String data) throws JSONException {
				return data;
			}
		});
		request.addParam("vipPackage", vipId);
		request.addParam("payChannel", 2);
		request.addParam("info", info);
		submit(request);
	}

	public void signWeixinpay(String vipId, String info) {
		AmayaRequest<String> request = new AmayaRequest<>(false,
				true, true, "/pay/order/weixin", new IAmayaListener<String>() {
					@Override
					public void onResponse(String data) {
						JSONObject result = JSONUtil
								.parseObject(data);
						if (result != null) {
							post(new AmayaEvent.PAY_WEIXIN_SIGN(result));
						}
					}

					@Override
					public void onErrorResponse(int errorCode, String message) {

					}

					@Override
					public String parseData(String data) throws JSONException {
						return data;
					}
				});
		request.addParam("vipPackage", vipId);
		request.addParam("payChannel", 1);
		request.addParam("info", info);
		submit(request);
	}

	/**
	 * 提现 V5
	 *
	 * @param aliAccount
	 *            账号
	 * @param trueName
	 *            姓名
	 */
	public void withDraw(String aliAccount, String trueName) {
		// A body that fails to parse is reported as "提现失败" (withdrawal failed), and a request
		// error passes on the server's message, so each callback yields exactly one event.
		AmayaRequest<String> request = new AmayaRequest<>(false,
				true, true, "/v5/balance/withdraw", new IAmayaListener<String>() {
			@Override
			public void onResponse(String data) {
				JSONObject result = JSONUtil
						.parseObject(data);
				if (result != null) {
					post(new AmayaEvent.PAY_WITHDRAW_SUCCESS(result));
				} else {
					post(new AmayaEvent.PAY_WITHDRAW_ERROR("提现失败"));
				}
			}

			@Override
			public void onErrorResponse(int errorCode, String message) {
				post(new AmayaEvent.PAY_WITHDRAW_ERROR(message));
			}

			@Override
			public String parseData(String data) throws JSONException {
				return data;
			}
		});
		request.addParam("alipayAccount", aliAccount);
		request.addParam("realName", trueName);
		submit(request);
	}
}
