/*
 * Fetches users near a location and broadcasts them. getNearbyList fills the URL template with the
 * filter values and the current city, then submits the request. onResponse extracts the users
 * array into User objects and posts them in a NEARYBY_SUCCESS event together with the caller's
 * type.
 */
package com.ixvilia.im.model;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.beans.User;
import com.ixvilia.im.util.MyLog;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;

public class NearByModel extends AmayaModel {

	private final static String TAG = NearByModel.class.getSimpleName();
	private static NearByModel nearbyModel = new NearByModel();

	private NearByModel() {

	}

	public static NearByModel getInstance() {
		return nearbyModel;
	}

	public void getNearbyList(final int gender, int scope, double longitude,
			double latitude, final int start, final int type) {
		String uri = AmayaUrls.URL_GET_NEARBYS;
		// Each {placeholder} is replaced with the String.valueOf form of its value, so longitude
		// 116.4 becomes "116.4"; only the city is URL-encoded.
		uri = uri.replace("{gender}", String.valueOf(gender))
				.replace("{lon}", String.valueOf(longitude))
				.replace("{lat}", String.valueOf(latitude))
				.replace("{offset}", String.valueOf(start))
				.replace("{scope}", String.valueOf(scope))
				.replace("{city}", Uri.encode(XApplication.getLoc().getCity()));
		AmayaRequest<String> request = new AmayaRequest<>(true,
				true, true, uri, new IAmayaListener<String>() {
					@Override
					public void onResponse(String data) {
						MyLog.i(TAG, " getNearbyList : " + data);
						List<User> userList;
						// Any failure here, such as a body that is not an object or has no users
						// key, is logged and no event is posted. Request errors are ignored as
						// well.
						try {
							userList = JSON
									.parseArray(JSONObject.parseObject(data)
											.getString("users"), User.class);
							// type is never sent to the server; it only tags the event.
							EventBus.getDefault().post(new AmayaEvent.NEARYBY_SUCCESS(userList,
									type));
						} catch (Exception e) {
							e.printStackTrace();
							MyLog.e(e.getMessage(), e);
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
}
