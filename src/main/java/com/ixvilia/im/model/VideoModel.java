/*
 * Uploads video details for the current user and fetches another user's video info, reporting
 * results only through events. postVideo sends the URL, length and cover as parameters. getVideo
 * parses the reply into a JSONObject before posting it. Both error handlers are empty, so on
 * failure no event is posted and listeners must not wait for one.
 */
package com.ixvilia.im.model;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.util.JSONUtil;

import org.json.JSONException;

public class VideoModel extends AmayaModel {

    private static VideoModel videoModel = new VideoModel();
    private static final String TAG = VideoModel.class.getSimpleName();

    public static VideoModel instance() {
        return videoModel;
    }

    private VideoModel() {
    }


    /**
     * The posted success event carries the videoUrl passed in here, not anything read from the
     * reply. It is posted from onResponse, so it fires only after a response arrives.
     */
    public void postVideo(final String videoUrl,final long videoTimeLength,final String videoCover) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true, AmayaUrls.URL_POST_VIDEO_V2,
                new IAmayaListener() {
                    @Override
                    public void onResponse(Object object) {
                        post(new AmayaEvent.VIDEO_POST_INFO_SUCCESS(videoUrl));
                    }

                    @Override
                    public void onErrorResponse(int errorCode, String errorString) {
                    }

                    @Override
                    public Object parseData(String data) throws JSONException {
                        return data;
                    }
                });
        request.addParam("videoUrl", videoUrl);
        request.addParam("videoTimeLength", videoTimeLength);
        request.addParam("videoCover", videoCover);
        submit(request);
    }

    /**
     * viewId fills the "{toUserViewId}" token in the URL template.
     */
    public void getVideo(final long viewId) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true, AmayaUrls.URL_GET_VIDEO_V2
            .replace("{toUserViewId}", String.valueOf(viewId)),
                new IAmayaListener() {
                    @Override
                    public void onResponse(Object object) {
                        String dataStr = (String) object;
                        JSONObject videoData = JSONUtil.parseObject(dataStr);
                        // A reply that JSONUtil turns into null is dropped with no event, the same
                        // outcome as a network error.
                        if (videoData != null) {
                            post(new AmayaEvent.VIDEO_GET_INFO_SUCCESS(videoData));
                        }
                    }

                    @Override
                    public void onErrorResponse(int errorCode, String errorString) {}

                    @Override
                    public Object parseData(String data) throws JSONException {
                        return data;
                    }
                });

        submit(request);
    }

}
