// Stand-in for the Tencent QQ SDK (open platform, not served): replaces com.tencent.connect.UserInfo.
// Plain stand-in: answers a user-info JSON derived from the token's open id.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    /** Host of the stand-in avatar links (mapped to the stand-in server like the app's hosts). */
    public static final String FIGURE_HOST = "http://qq-figure.example";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** onComplete gets {ret, msg, nickname, gender ("男"/"女"), figureurl..., figureurl_qq_1/_2}. */
    public void getUserInfo(final IUiListener listener) {
        String openId = token.getOpenId();
        String figure = FIGURE_HOST + "/" + token.getAppId() + "/" + openId;
        final JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("msg", "");
            info.put("nickname", "QQ" + openId.substring(0, 6));
            info.put("gender", (openId.hashCode() & 1) == 0 ? "男" : "女");
            info.put("figureurl", figure + "/30");
            info.put("figureurl_1", figure + "/50");
            info.put("figureurl_2", figure + "/100");
            info.put("figureurl_qq_1", figure + "/40");
            info.put("figureurl_qq_2", figure + "/100");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(info);
            }
        });
    }
}
