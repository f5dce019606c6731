/*
 * Fetches one page of UserBrief entries from URL_GET_TUHAO_LIST and delivers them through a
 * SUCCESS_LIST or ERROR callback. It follows the same flow as the other callback models: parseData
 * returns the raw string unchanged, onResponse parses it into a list, and every failure is
 * reported as CODE_ERROR with a fixed message.
 */
package com.ixvilia.im.model;

import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.StringUtil;

import java.util.List;

import org.json.JSONException;

public class TuhaoModel extends AmayaModel {
    private static final String TAG = TuhaoModel.class.getSimpleName();
    private static TuhaoModel tuhaoModel = new TuhaoModel();

    public static TuhaoModel instance() {
        return tuhaoModel;
    }

    private TuhaoModel() {
    }

    /**
     * offset is written into the "{offset}" token of the URL, so an offset of 20 becomes the path
     * text "20". Paging from there is decided by the server.
     */
    public void tuhaoList(int offset, final SUCCESS_LIST<UserBrief> success, final ERROR error) {

        AmayaRequest<String> request = new AmayaRequest<>(true, true, true,
                AmayaUrls.URL_GET_TUHAO_LIST.replace(
                        "{offset}", String.valueOf(offset)),
                new IAmayaListener() {

                    @Override
                    public void onErrorResponse(int errorCode, String errorString) {
                        if (error != null) {
                            error.error(AmayaRequest.CODE_ERROR, "请求失败");
                        }
                    }

                    @Override
                    public Object parseData(String data) throws JSONException {
                        return data;
                    }

                    @Override
                    public void onResponse(Object response) {
                        String dataStr = (String) response;
                        if (StringUtil.isEmpty(dataStr)) {
                            if (error != null) {
                                error.error(AmayaRequest.CODE_ERROR, "请求失败");
                            }
                        } else {
                            // Only a null list is a failure. A non-null list of any size,
                            // including an empty one, goes to success.
                            List<UserBrief> list = JSONUtil.parseList(dataStr, UserBrief.class);
                            if (list!= null && success != null) {
                                success.success(list);
                            } else if (error != null) {
                                error.error(AmayaRequest.CODE_ERROR, "请求失败");
                            }
                        }
                    }
                });
        submit(request);
    }
}
