/*
 * Shared instance offering getToken, which constructs an AmayaRequest for
 * AmayaUrls.URL_GET_QINIU_TOKEN_KEY whose callbacks are empty and whose parseData returns null.
 */
package com.ixvilia.im.model;

import org.json.JSONException;

public class QiniuUploadModel extends AmayaModel {

    private static QiniuUploadModel qiniuUploadModel = new QiniuUploadModel();

    public static QiniuUploadModel instance() {
        return qiniuUploadModel;
    }

	public void getToken() {
		new AmayaRequest<String>(true, true, false,
				AmayaUrls.URL_GET_QINIU_TOKEN_KEY, new IAmayaListener<String>() {
					@Override
					public void onResponse(String data) {

					}

					@Override
					public void onErrorResponse(int errorCode, String message) {

					}

					@Override
					public String parseData(String data) throws JSONException {
						return null;
					}
				});
	}
}
