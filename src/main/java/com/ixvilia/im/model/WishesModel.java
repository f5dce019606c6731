/*
 * Wraps the app's wish endpoints behind one shared instance. Each method builds an AmayaRequest
 * with an inline IAmayaListener, adds body parameters or fills URL placeholders, and hands it to
 * submit. Results go back one of two ways: as AmayaEvent objects posted for subscribers, or
 * through callbacks the caller passes in (WISH_CALLBACK, SUCCESS_JSON, ERROR). The list, nearby
 * and publish calls read location fields from XApplication.getLoc() when the request is built. In
 * this class the first constructor flag is true where arguments ride in the path and false where
 * they go in as addParam values.
 */
package com.ixvilia.im.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.beans.Image;
import com.ixvilia.im.model.beans.NWish;
import com.ixvilia.im.model.beans.Wish;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class WishesModel extends AmayaModel {
    private static final String TAG = WishesModel.class.getSimpleName();
    /**
     * Created eagerly when the class loads; instance() always returns this same object, so every
     * caller shares one model.
     */
    private static WishesModel wishesModel = new WishesModel();
    private long prodata = 0;

    public static WishesModel instance() {
        return wishesModel;
    }

    /**
     * 删除自己的愿望
     */
    public void deleteWish(Long wishId){
        // The server's reply is not read: on success a deleteWish event carrying "delete" is
        // posted, and on failure nothing is posted, so subscribers hear only of successes.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true, AmayaUrls.URL_POST_DELETE_WISH,
                new IAmayaListener<String>() {
                    @Override
                    public String parseData(String json) throws JSONException {
                        return null;
                    }

                    @Override
                    public void onResponse(String response) {
                        post(new AmayaEvent.deleteWish("delete"));
                    }

                    @Override
                    public void onErrorResponse(int code, String message) {
                    }
                });
        // A null wishId throws here, before anything is submitted.
        request.addParam("id", wishId.longValue());
        submit(request);
    }

    /**
     * 获取愿望的详情
     */
    public void getWishDetails(Long wishId){
        // String.format writes a null wishId as "null", so the path becomes /wish/null.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,String.format(AmayaUrls.URL_GET_WISH_DETAIL, wishId),
                new IAmayaListener<String>() {
                    @Override
                    public String parseData(String json) throws JSONException {
                        return json;
                    }
                    @Override
                    public void onResponse(String response) {
                        MyLog.d("getWishDetails", response);
                        // fastjson maps the raw body onto Wish, and the result is stored under the
                        // key "wishDateils", which subscribers must read with exactly that
                        // spelling.
                        Wish wish = JSON.parseObject(response, Wish.class);
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("wishDateils", wish);
                        post(new AmayaEvent.WishDateils(data));
                    }

                    @Override
                    public void onErrorResponse(int code, String message) {
                    }
                });
        submit(request);
    }

    /**
     * Unlike the other calls, the work happens in parseData: the body is parsed as an array of
     * Image and a GetImages event is posted there, while onResponse is left empty.
     */
    public void getSysPic(int type, String searchString) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,AmayaUrls.URL_POST_SYSPIC,
                new IAmayaListener<String>() {
                    @Override
                    public String parseData(String json) throws JSONException {
                        List<Image> images = JSON.parseArray(json, Image.class);
                        HashMap<String,Object> data=new HashMap<>();
                        data.put("images", images);
                        post(new AmayaEvent.GetImages(data));
                        return json;
                    }
                    @Override
                    public void onResponse(String response) {
                    }
                    @Override
                    public void onErrorResponse(int code, String message) {
                    }
                });
        request.addParam("type", type);
        // Only an empty string is skipped; a null searchString fails the equals check, so it is
        // still added as the text parameter.
        if (!"".equals(searchString))
            request.addParam("text", searchString);
        submit(request);
    }

    /**
     * @param templateIndex 模板id
     */
    public void guide(int templateIndex) {
        // The literal "{id}" in the URL is replaced with the template index, so templateIndex 3
        // asks for the guide of template 3.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,AmayaUrls.URL_GET_WISH_GUIDE.replace("{id}",String.valueOf(templateIndex)),
                new IAmayaListener<String>() {
                    @Override
                    public String parseData(String json) throws JSONException {
                        return json;
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject result = JSONUtil.parseObject(response);
                        if(result!=null){
                            // Posts through the default EventBus directly rather than through
                            // post(); getIntValue yields 0 when the reply has no id field.
                            EventBus.getDefault().post(new AmayaEvent.RELEASE_RECEIVE_GUIDE(
                                    result.getString("wishPrompt"),result.getIntValue("id")));
                        }
                    }

                    @Override
                    public void onErrorResponse(int code, String message) {

                    }
                });
        submit(request);
    }

    /**
     * Both placeholders are filled from the arguments: lastWishId 120 and sex 1 give "{wishId}" →
     * "120" and "{gender}" → "1". The reply is an object whose "wishes" field holds the page of
     * NWish items.
     */
    public void getNewWishesList(long lastWishId, int sex, WISH_CALLBACK callback) {
        String wishesUrl = AmayaUrls.URL_GET_WISH_NEWEST_LIST_V6
                .replace("{wishId}", String.valueOf(lastWishId))
                .replace("{gender}", String.valueOf(sex));
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true, wishesUrl,
                new IAmayaListener<String>() {
                    @Override
                    public String parseData(String json) throws com.alibaba.fastjson.JSONException {
                        return json;
                    }

                    @Override
                    public void onResponse(String dataStr) {
                        MyLog.i(TAG, "getWishesList");
                        JSONObject data = JSONUtil.parseObject(dataStr);
                        // When the body does not parse to an object, neither success nor error is
                        // called, so the caller gets no answer for this request.
                        if (data != null) {
                            String wishes = data.getString("wishes");
                            List<NWish> wishs = JSONUtil.parseList(wishes, NWish.class);
                            // An empty or missing list is answered as an empty page, so the
                            // caller can hide its loading views. Only the error path checks
                            // callback for null; a result needs a non-null callback.
                            callback.success(wishs);
                        }
                    }

                    @Override
                    public void onErrorResponse(int code, String error) {
                        AmayaLog.e(TAG, " : getWishesList error " + error + ", code = " + code);
                        // The caller always receives the same fixed message, never the server's
                        // error text or code; those go only to the log line above.
                        if (callback != null) callback.error("请求失败,请重试");
                    }
                });
        submit(request);
    }

    /**
     * Works like getNewWishesList against the history endpoint, with the same placeholders and the
     * same handling of the "wishes" field.
     */
    public void getNewWishesHistoryList(long lastWishId, int sex, WISH_CALLBACK callback) {
        String wishesUrl = AmayaUrls.URL_GET_WISH_REMOTE_LIST_V6
                .replace("{wishId}", String.valueOf(lastWishId))
                .replace("{gender}", String.valueOf(sex));
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true, wishesUrl,
                new IAmayaListener<String>() {
                    @Override
                    public String parseData(String json) throws com.alibaba.fastjson.JSONException {
                        return json;
                    }

                    @Override
                    public void onResponse(String dataStr) {
                        JSONObject data = JSONUtil.parseObject(dataStr);
                        if (data != null) {
                            String wishes = data.getString("wishes");
                            List<NWish> wishs = JSONUtil.parseList(wishes, NWish.class);
                            // As in the recent list, an empty result is an empty page.
                            callback.success(wishs);
                        }
                    }

                    @Override
                    public void onErrorResponse(int code, String error) {
                        // Unlike the recent list, this log line leaves out the error code.
                        AmayaLog.e(TAG, " : getWishesList error ," + error);
                        if (callback != null) callback.error("请求失败,请重试");
                    }
                });
        submit(request);
    }

    /**
     * Shared by the recent, history and nearby list calls: success receives the parsed page, and
     * error receives a fixed user-facing message.
     */
    public interface WISH_CALLBACK {
        void success(List<NWish> wishs);

        void error(String error);
    }

    /**
     * Pages nearby wishes by location: lastWishId fills the "{offset}" placeholder rather than a
     * "{wishId}" one, and latitude, longitude and city come from the current location.
     */
    public void getNearbyWishes(long lastWishId, int sex, WISH_CALLBACK callback) {
        String lat = String.valueOf(XApplication.getLoc().getLat());
        String lon = String.valueOf(XApplication.getLoc().getLon());
        String city = XApplication.getLoc().getCity();
        try {
            // Percent-encodes the city so it can sit in the query; spaces become '+'. A null city
            // makes encode throw before any request is built, and UTF-8 is always supported, so
            // the catch branch does not run in practice.
            city = URLEncoder.encode(city, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each placeholder is replaced as plain text; String.valueOf on a double gives forms such
        // as "31.2", which go into the URL unencoded.
        String wishesUrl =AmayaUrls.URL_GET_WISH_NEARBY_LIST_V6
                .replace("{gender}", String.valueOf(sex))
                .replace("{offset}", String.valueOf(lastWishId))
                .replace("{lon}", lon)
                .replace("{lat}", lat)
                .replace("{city}", city);
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true, wishesUrl,
                new IAmayaListener<String>() {
                    @Override
                    public String parseData(String json) throws com.alibaba.fastjson.JSONException {
                        return json;
                    }

                    @Override
                    public void onResponse(String dataStr) {
                        JSONObject data = JSONUtil.parseObject(dataStr);
                        // As in the other list calls, a body that does not parse leaves the
                        // callback uncalled.
                        if (data != null) {
                            String wishes = data.getString("wishes");
                            List<NWish> wishs = JSONUtil.parseList(wishes, NWish.class);
                            callback.success(wishs);
                        }
                    }

                    @Override
                    public void onErrorResponse(int code, String error) {
                        AmayaLog.e(TAG, " : getWishesList error ," + error);
                        if (callback != null) callback.error("请求失败,请重试");
                    }
                });
        submit(request);
    }

    /**
     * 愿望点赞
     * @param wishId 愿望id
     * @param numOfZan 点赞数
     */
    public void zanWish(Long wishId,int numOfZan) {
        // Sends the wish id and a like count as body parameters; the reply and any error are
        // ignored, so callers get no confirmation.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,AmayaUrls.URL_POST_WISH_ZAN_V2,
                new IAmayaListener<String>() {
                    @Override
                    public String parseData(String json) throws JSONException {
                        return json;
                    }
                    @Override
                    public void onResponse(String response) {
                    }
                    @Override
                    public void onErrorResponse(int code, String message) {
                    }
                });
        // A null wishId throws here during unboxing, before submit is reached.
        request.addParam("wishId", wishId.longValue());
        request.addParam("count", numOfZan);
        submit(request);
    }

    /**
     * 获取微信，QQ号
     */
    public void wishContact(long userViewId, final SUCCESS_JSON success) {
        // The path is built from a literal template here instead of an AmayaUrls constant, with
        // "{toUserViewId}" replaced by the number.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true, "/wish/contact?toUserViewId={toUserViewId}"
                .replace("{toUserViewId}", String.valueOf(userViewId)),
                new IAmayaListener<String>() {
                    @Override
                    public String parseData(String json) throws JSONException {
                        return json;
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject result = JSONUtil.parseObject(response);
                        // success is called only for a non-empty object; an empty object, an
                        // unparseable body or a failed request all end with no call back to the
                        // caller.
                        if (result != null && result.size() > 0) {
                            success.success_json(result);
                        }
                    }

                    @Override
                    public void onErrorResponse(int code, String message) {
                    }
                });
        submit(request);
    }

    /**
     * 修改个人信息中的微信，QQ号
     */
    public void modifyWishContact(String wxNum,String qqNum,String phoneNum) {
        // Maps wxNum to contactWx, qqNum to contactQq and phoneNum to contactPhone; the reply and
        // errors are ignored.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,AmayaUrls.URL_POST_WISH_CONTACT,
                new IAmayaListener<String>() {
                    @Override
                    public String parseData(String json) throws JSONException {
                        return json;
                    }
                    @Override
                    public void onResponse(String response) {
                    }
                    @Override
                    public void onErrorResponse(int code, String message) {
                    }
                });
        request.addParam("contactQq", qqNum);
        request.addParam("contactWx", wxNum);
        request.addParam("contactPhone", phoneNum);
        submit(request);
    }


    /**
     * Publishes a text wish with background image URLs and the current location, then reports the
     * outcome as a MAIN_WISH_SEND_RESULT event.
     */
    public void sendWish(List<String> imageUrls,final String wishText) {
        AmayaRequest<String> request =
                new AmayaRequest<String>(false, true, true, AmayaUrls.URL_POST_WISH,
                        new IAmayaListener<String>() {
                            @Override
                            public void onResponse(String dataStr) {
                                try {
                                    JSONObject result = JSONUtil.parseObject(dataStr);
                                    // If the body does not parse, result is null and this line
                                    // throws; the catch below logs it and no event is posted. A
                                    // missing "jump" field reads as 0.
                                    int to = result.getIntValue("jump");
                                    String msg = result.getString("msg");
                                    NWish wish = JSONUtil.parse(result.getString("wish"), NWish.class);
                                    post(new AmayaEvent.MAIN_WISH_SEND_RESULT(to, msg, wish));
                                } catch (Exception e) {
                                    MyLog.e(TAG, e);
                                }
                            }

                            @Override
                            public void onErrorResponse(int code, String message) {
                                // Here the error message itself is parsed as JSON; an event with
                                // TO_UNKNOWN, a fixed text and no wish is posted only when that
                                // message parses to an object, otherwise the failure passes
                                // silently.
                                JSONObject result = JSONUtil.parseObject(message);
                                if (result!=null){
                                    int to = AmayaEvent.MAIN_WISH_SEND_RESULT.TO_UNKNOWN;
                                    post(new AmayaEvent.MAIN_WISH_SEND_RESULT(to, "发布愿望失败", null));
                                }
                            }

                            @Override
                            public String parseData(String json) throws JSONException {
                                return json;
                            }
                        });
        // Location values are read when the request is built, not when it is sent.
        String location = XApplication.getLoc().getLocation();
        double latitude = XApplication.getLoc().getLat();
        double longitude = XApplication.getLoc().getLon();
        request.addParam("text", wishText);
        StringBuilder sb = new StringBuilder();
        // Joins the URLs with commas: ["a","b"] first becomes "a,b," and after the trim "a,b". An
        // empty list leaves bgUrl as "".
        for (String url : imageUrls) {
            sb.append(url + ",");
        }
        // 去掉末尾多余的逗号
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        request.addParam("bgUrl", sb.toString());
        request.addParam("location", location);
        request.addParam("lat", latitude);
        request.addParam("lon", longitude);
        submit(request);
    }

    /**
     * 发布语音愿望: each field that ReleaseVoiceWish builds after its upload goes up as a parameter
     * of the create-wish endpoint.
     */
    public void sendVoiceWish(HashMap<String, Object> fields) {
        // Success and error are both ignored, so the caller gets no result for a voice wish.
        AmayaRequest<String> request =
                new AmayaRequest<String>(false, true, true, AmayaUrls.URL_POST_WISH,
                        new IAmayaListener<String>() {
                            @Override
                            public void onResponse(String dataStr) {
                            }

                            @Override
                            public void onErrorResponse(int code, String message) {
                            }

                            @Override
                            public String parseData(String json) throws JSONException {
                                return json;
                            }
                        });
        for (String key : fields.keySet()) {
            // Every value is sent as text through String.valueOf; a null value goes up as the
            // string "null".
            request.addParam(key, String.valueOf(fields.get(key)));
        }
        submit(request);
    }

    /**
     * Fetches the wish template list and posts just the prompt texts, in server order, as a
     * MAIN_WISH_TEMP_LIST event; failures post nothing.
     */
    public void getWishHelp() {
        AmayaRequest<String> request =
                new AmayaRequest<String>(true, true, true, AmayaUrls.URL_GET_WISH_HELP_LIST,
                        new IAmayaListener<String>() {
                            @Override
                            public void onResponse(String dataStr) {
                                JSONObject data = JSONUtil.parseObject(dataStr);
                                if (data != null) {
                                    JSONArray jsonArray = JSONUtil.parseArray(data.getString("wishTemplateList"));
                                    // The list is sized to the array, and each entry's
                                    // "wishPrompt" is read by index, so the posted list keeps the
                                    // server's order.
                                    ArrayList<String> helpList = new ArrayList<String>(jsonArray.size());
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        String prompt = jsonArray.getJSONObject(i).getString("wishPrompt");
                                        helpList.add(prompt);
                                    }
                                    post(new AmayaEvent.MAIN_WISH_TEMP_LIST(helpList));
                                }
                            }

                            @Override
                            public void onErrorResponse(int code, String message) {

                            }

                            @Override
                            public String parseData(String json) throws JSONException {
                                return json;
                            }
                        });
        submit(request);
    }

    /**
     * Reports through the two callbacks the caller passes in, and both must be non-null: a body
     * that parses goes to success, a body that does not parse goes to error with CODE_ERROR and a
     * fixed message, and a failed request passes its own code and message straight to error.
     */
    public void signupWish(long wishId, final AmayaModel.SUCCESS_JSON success, final AmayaModel.ERROR error) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true, AmayaUrls.URL_POST_SIGNUP_WISH,
                new IAmayaListener<String>() {
                    @Override
                    public String parseData(String json) throws JSONException {
                        return json;
                    }

                    @Override
                    public void onResponse(String dataStr) {
                        JSONObject result = JSONUtil.parseObject(dataStr);
                        if (result != null) {
                            success.success_json(result);
                        } else {
                            error.error(AmayaRequest.CODE_ERROR, "报名失败!");
                        }
                    }

                    @Override
                    public void onErrorResponse(int code, String message) {
                        error.error(code, message);
                    }
                });
        // The primitive long is sent as-is, so no null check is needed here, unlike the boxed ids
        // in deleteWish and zanWish.
        request.addParam("wishId", wishId);
        submit(request);
    }
}
