/*
 * Wraps the red packet endpoints: reading a packet type's rule, a packet's status and info,
 * claiming a packet, and sending group, single, dating and chat packets. Unlike the event-based
 * models, every method takes a SUCCESS or SUCCESS_JSON callback and an ERROR callback, and either
 * one may be null. In every listener parseData passes the raw string through unchanged, and
 * onResponse does the decoding. An empty body, a null parse result or a null success callback all
 * go to error with CODE_ERROR and a fixed message, so the server's own error code and text never
 * reach the caller. The four send methods share URL_POST_REDPACKET_SEND and differ only in the
 * parameters they add.
 */
package com.ixvilia.im.model;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.beans.Redpacket;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.StringUtil;

import org.json.JSONException;

public class RedpacketModel extends AmayaModel {
    private static final String TAG = RedpacketModel.class.getSimpleName();
    /**
     * Eagerly created single instance; together with the private constructor it makes instance()
     * the only way to get this model.
     */
    private static RedpacketModel redpacketModel = new RedpacketModel();

    public static RedpacketModel instance() {
        return redpacketModel;
    }

    private RedpacketModel() {
    }

    /**
     * Gets the rule for a packet type and hands it back as a raw JSONObject. String.replace swaps
     * every literal "{redPackageType}" token in the URL template, so type 2 becomes the path text
     * "2".
     */
    public void redPacketRule(final int redPackageType, final SUCCESS_JSON success, final ERROR error) {
        AmayaRequest<String> request = new AmayaRequest<>(true, true, true,
                AmayaUrls.URL_GET_REDPACKET_RULE.replace(
                        "{redPackageType}", String.valueOf(redPackageType)),
                new IAmayaListener() {

                    @Override
                    public void onErrorResponse(int errorCode, String errorString) {
                        if (error != null) {
                            // errorCode and errorString are dropped here: callers always receive
                            // CODE_ERROR and the fixed "request failed" text, whatever the network
                            // layer reported.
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
                        // An empty body counts as a failure before any parse is tried, so JSONUtil
                        // is never handed an empty string.
                        if (StringUtil.isEmpty(dataStr)) {
                            if (error != null) {
                                error.error(AmayaRequest.CODE_ERROR, "请求失败");
                            }
                        } else {
                            JSONObject json = JSONUtil.parseObject(dataStr);
                            // A good reply with a null success callback still falls to error. A
                            // caller that passes only an error callback therefore gets an error
                            // call on success too.
                            if (json != null && success != null) {
                                success.success_json(json);
                            } else if (error != null) {
                                error.error(AmayaRequest.CODE_ERROR, "请求失败");
                            }
                        }
                    }
                });
        submit(request);
    }

    /**
     * Reads one packet's status by view id and binds the body to a Redpacket instead of handing
     * back raw JSON. The id fills the "{redPackageViewId}" token, the same token redPacketInfo
     * uses on a different URL constant.
     */
    public void redPacketStatus(long packetViewId, final SUCCESS<Redpacket> success, final ERROR error) {
        AmayaRequest<String> request = new AmayaRequest<>(true, true, true,
                AmayaUrls.URL_GET_REDPACKET_STATUS.replace(
                        "{redPackageViewId}", String.valueOf(packetViewId)),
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
                            // A null result from JSONUtil.parse is reported exactly like an empty
                            // body, so callers cannot tell an unreadable reply from a missing one.
                            Redpacket redpacket = JSONUtil.parse(dataStr, Redpacket.class);
                            if (redpacket != null && success != null) {
                                success.success(redpacket);
                            } else if (error != null) {
                                error.error(AmayaRequest.CODE_ERROR, "请求失败");
                            }
                        }
                    }
                });
        submit(request);
    }

    /**
     * Claims a packet in a session. Both ids go as request parameters rather than in the URL, and
     * the outcome comes back as raw JSON for the caller to inspect.
     */
    public void fetchRedPacket(long redPackageViewId, long sessionViewId, final SUCCESS_JSON success, final ERROR error) {
        AmayaRequest<String> request = new AmayaRequest<>(false, true, true,
                AmayaUrls.URL_POST_REDPACKET_FETCH,
                new IAmayaListener() {

                    @Override
                    public void onErrorResponse(int errorCode, String errorString) {
                        if (error != null) {
                            // Claim failures use the same "send failed, please retry" text as the
                            // send methods, not the "request failed" text of the read methods.
                            error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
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
                                error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
                            }
                        } else {
                            JSONObject json = JSONUtil.parseObject(dataStr);
                            if (json != null && success != null) {
                                success.success_json(json);
                            } else if (error != null) {
                                error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
                            }
                        }
                    }
                });
        request.addParam("redPackageViewId", redPackageViewId);
        request.addParam("sessionViewId", sessionViewId);
        submit(request);
    }

    /**
     * Sends a packet into a group session. The count and coin amount go up as redPackageNum and
     * redPackageCoin, and the type as Redpacket.TYPE_GROUP.
     */
    public void sendGroupRedPacket(int redPacketCount, int redPacketCornCount, String sign,
                                   long sessionViewId, String desc, final SUCCESS_JSON success, final ERROR error) {
        AmayaRequest<String> request = new AmayaRequest<>(false, true, true, AmayaUrls.URL_POST_REDPACKET_SEND,
                new IAmayaListener() {

                    @Override
                    public void onErrorResponse(int errorCode, String errorString) {
                        if (error != null) {
                            error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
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
                                error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
                            }
                        } else {
                            JSONObject json = JSONUtil.parseObject(dataStr);
                            if (json != null && success != null) {
                                success.success_json(json);
                            } else if (error != null) {
                                error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
                            }
                        }
                    }
                });
        request.addParam("redPackageNum", redPacketCount);
        request.addParam("redPackageCoin", redPacketCornCount);
        request.addParam("type", Redpacket.TYPE_GROUP);
        request.addParam("sign", sign);
        request.addParam("sessionViewId", sessionViewId);
        // A blank desc is replaced by the fixed greeting, so descrip always carries some text.
        request.addParam("descrip", StringUtil.isBlank(desc) ? "恭喜发财，红包来了！" : desc);
        submit(request);

    }

    /**
     * Sends a packet to one user. redPackageNum is fixed at 1, and the target user and the session
     * the packet appears in are sent together.
     */
    public void sendSingleRedPacket(long toUserViewId, int redPacketCornCount, String sign,
                                    long sessionViewId, String desc, final SUCCESS_JSON success, final ERROR error) {
        AmayaRequest<String> request = new AmayaRequest<>(false, true, true, AmayaUrls.URL_POST_REDPACKET_SEND,
                new IAmayaListener() {

                    @Override
                    public void onErrorResponse(int errorCode, String errorString) {
                        if (error != null) {
                            error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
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
                                error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
                            }
                        } else {
                            JSONObject json = JSONUtil.parseObject(dataStr);
                            if (json != null && success != null) {
                                success.success_json(json);
                            } else if (error != null) {
                                error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
                            }
                        }
                    }
                });
        request.addParam("redPackageNum", 1);
        request.addParam("redPackageCoin", redPacketCornCount);
        request.addParam("redPackageType", Redpacket.TYPE_SINGLE);
        request.addParam("toUserViewId", toUserViewId);
        request.addParam("sign", sign);
        request.addParam("sessionViewId", sessionViewId);
        request.addParam("descrip", StringUtil.isBlank(desc) ? "恭喜发财，红包来了！" : desc);
        submit(request);
    }

    /**
     * Sends a dating packet that is tied to no user or session: toUserViewId and sessionViewId are
     * both sent as 0. desc goes under appointmentType rather than descrip and gets no default
     * greeting.
     */
    public void sendDatingRedPacket(int redPacketCornCount, String sign, String desc,
                                    String datingLocation, boolean transportToggle, final SUCCESS_JSON success, final ERROR error) {
        AmayaRequest<String> request = new AmayaRequest<>(false, true, true, AmayaUrls.URL_POST_REDPACKET_SEND,
                new IAmayaListener() {

                    @Override
                    public void onErrorResponse(int errorCode, String errorString) {
                        if (error != null) {
                            error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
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
                                error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
                            }
                        } else {
                            JSONObject json = JSONUtil.parseObject(dataStr);
                            if (json != null && success != null) {
                                success.success_json(json);
                            } else if (error != null) {
                                error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
                            }
                        }
                    }
                });
        request.addParam("redPackageNum", 1);
        request.addParam("redPackageCoin", redPacketCornCount);
        request.addParam("redPackageType", Redpacket.TYPE_DATING);
        request.addParam("toUserViewId", 0);
        request.addParam("sign", sign);
        request.addParam("sessionViewId", 0);
        request.addParam("appointmentType", desc);
        request.addParam("appointmentPlace", datingLocation);
        // The location is read from XApplication at the moment the request is built, so getLoc()
        // must return a non-null value before this method is called.
        request.addParam("location", XApplication.getLoc().getLocation());
        // The flag is sent as the text "true" or "false" rather than as a boolean parameter.
        request.addParam("transportToggle", String.valueOf(transportToggle));
        submit(request);
    }

    /**
     * Like sendSingleRedPacket but tagged TYPE_CHAT, and it takes no description: descrip is
     * always the default greeting.
     */
    public void sendChatRedPacket(long toUserViewId, int redPacketCornCount, String sign,
                                    long sessionViewId, final SUCCESS_JSON success, final ERROR error) {
        AmayaRequest<String> request = new AmayaRequest<>(false, true, true, AmayaUrls.URL_POST_REDPACKET_SEND,
                new IAmayaListener() {

                    @Override
                    public void onErrorResponse(int errorCode, String errorString) {
                        if (error != null) {
                            error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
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
                                error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
                            }
                        } else {
                            JSONObject json = JSONUtil.parseObject(dataStr);
                            if (json != null && success != null) {
                                success.success_json(json);
                            } else if (error != null) {
                                error.error(AmayaRequest.CODE_ERROR, "发送失败,请重试");
                            }
                        }
                    }
                });
        request.addParam("redPackageNum", 1);
        request.addParam("redPackageCoin", redPacketCornCount);
        request.addParam("redPackageType", Redpacket.TYPE_CHAT);
        request.addParam("toUserViewId", toUserViewId);
        request.addParam("sign", sign);
        request.addParam("sessionViewId", sessionViewId);
        request.addParam("descrip",  "恭喜发财，红包来了！");
        submit(request);
    }

    /**
     * Same flow as redPacketStatus against URL_GET_REDPACKET_INFO. packetViewId is final only so
     * it can be captured, and the listener never reads it.
     */
    public void redPacketInfo(final long packetViewId, final SUCCESS<Redpacket> success, final ERROR error) {
        AmayaRequest<String> request = new AmayaRequest<>(true, true, true,
                AmayaUrls.URL_GET_REDPACKET_INFO.replace(
                        "{redPackageViewId}", String.valueOf(packetViewId)),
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
                            Redpacket redpacket = JSONUtil.parse(dataStr, Redpacket.class);
                            if (redpacket != null && success != null) {
                                success.success(redpacket);
                            } else if (error != null) {
                                error.error(AmayaRequest.CODE_ERROR, "请求失败");
                            }
                        }
                    }
                });
        submit(request);
    }
}
