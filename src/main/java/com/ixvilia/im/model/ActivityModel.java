/*
 * Fetches activity data through one shared instance and gives the parsed JSON object to a caller
 * callback. getActivity submits a string request through the inherited submit, and onResponse
 * parses the text. Any exception thrown while parsing or inside the callback is logged and does
 * not reach the caller.
 */
package com.ixvilia.im.model;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;

import org.json.JSONException;

public class ActivityModel extends AmayaModel {

    private static ActivityModel activityModel = new ActivityModel();
    private ActivityModel() {
    }

    public static ActivityModel instance() {
        return activityModel;
    }


    private static final String TAG = ActivityModel.class.getSimpleName();

 // 活动
    public void getActivity(final SUCCESS_JSON success) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true, AmayaUrls.GET_ACTIVITY, new IAmayaListener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json = JSONUtil.parseObject(response);
                    // An empty reply such as {} has size 0, so the callback is not called at all.
                    if(json.size() > 0){
                        success.success_json(json);
                    }

                } catch (Exception e) {
                    MyLog.e(e.getMessage(), e);
                }

            }

            @Override
            public void onErrorResponse(int code, String msg) {


            }

            @Override
            public String parseData(String jsonString) throws JSONException {


                // Keeps the raw text so that all parsing happens in onResponse.
                return jsonString;
            }

        });
        submit(request);
    }

}
