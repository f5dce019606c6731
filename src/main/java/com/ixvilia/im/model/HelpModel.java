/*
 * Singleton model that requests a wish-help record and broadcasts it. help builds a request whose
 * parseData turns the body into a Wish with fastjson and posts a GetHelpWish event. onResponse and
 * onErrorResponse do nothing, so the event is the only output.
 */
package com.ixvilia.im.model;

import com.alibaba.fastjson.JSON;
import com.ixvilia.im.model.beans.Wish;

import org.json.JSONException;

public class HelpModel extends AmayaModel {

    private static HelpModel helpModel = new HelpModel();

    private HelpModel() {

    }

    public static HelpModel getInstance() {
        return helpModel;
    }

    private long lastHelpTime;

    public void help(Long currentTime) {
        AmayaRequest<String> request = new AmayaRequest<String>(true,
                true, true, AmayaUrls.URL_GET_WISH_HELP,
                new IAmayaListener<String>() {

                    @Override
                    public void onResponse(String data) {

                    }

                    @Override
                    public void onErrorResponse(int errorCode, String message) {

                    }

                    @Override
                    public String parseData(String data) throws JSONException {
                        Wish wish = JSON.parseObject(data, Wish.class);
                        post(new AmayaEvent.GetHelpWish(wish));
                        return data;
                    }
                });
        // Throttles submission against the last submitted call. With lastHelpTime 10000, a call at
        // 11000 is dropped, while one at 11501 submits and becomes the new baseline. A null
        // currentTime throws on unboxing.
        if (currentTime - lastHelpTime > 1500) {
            lastHelpTime = currentTime;
            submit(request);
        }
    }
}
