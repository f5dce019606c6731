/*
 * Stand-in for WeChat's sign-in service (api.weixin.qq.com, which cannot be had): turns the code
 * that the WeChat SDK stand-in hands the app into an access token and the open id of the WeChat
 * user made for that install, and answers that user's info. Answers are WeChat's plain JSON (no
 * envelope); failures carry errcode and errmsg.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import standin.server.StandInServer.Req;
import standin.server.StandInServer.Resp;

/**
 * Answers the two WeChat OAuth calls from in-memory state. Unlike WeChat, it ignores appid and
 * secret, returns no refresh_token, and its userinfo check never applies the 7200-second
 * expires_in it reports.
 */
final class WeChatApi {
    static final String HOST = "api.weixin.qq.com";
    /** Host of the stand-in avatar links. */
    static final String FIGURE_HOST = "http://wx-figure.example";

    private WeChatApi() {
    }

    static Resp answer(Store s, Req r) {
        JSONObject j = new JSONObject(true);
        if (r.path.equals("/sns/oauth2/access_token")) {
            // the SDK stand-in's code is "<install's WeChat user>.<nonce>", good once
            String code = r.p("code", "");
            int dot = code.indexOf('.');
            if (dot <= 0 || !"authorization_code".equals(r.p("grant_type")) || !s.wechatCodes.add(code)) {
                return error(j, 40029, "invalid code");
            }
            String openId = "o" + code.substring(0, dot);
            String token = UUID.randomUUID().toString().replace("-", "");
            s.wechatTokens.put(token, openId);
            j.put("access_token", token);
            j.put("expires_in", 7200);
            j.put("openid", openId);
            j.put("scope", "snsapi_userinfo");
        } else if (r.path.equals("/sns/userinfo")) {
            String openId = r.p("openid", "");
            if (!openId.equals(s.wechatTokens.get(r.p("access_token", "")))) {
                return error(j, 40001, "invalid credential, access_token is invalid");
            }
            j.put("openid", openId);
            j.put("nickname", "微信" + openId.substring(1, 7));
            j.put("sex", (openId.hashCode() & 1) == 0 ? 1 : 2);
            j.put("headimgurl", FIGURE_HOST + "/" + openId + "/132");
        } else {
            return error(j, 40001, "unknown api " + r.path);
        }
        return json(j);
    }

    private static Resp error(JSONObject j, int code, String msg) {
        j.put("errcode", code);
        j.put("errmsg", msg);
        return json(j);
    }

    private static Resp json(JSONObject j) {
        return new Resp(200, "application/json; charset=utf-8", j.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
