// Stand-in for the Huawei push SDK (not served): replaces com.huawei.android.pushagent.api.PushManager.
// Plain stand-in: requestToken answers at once by broadcasting PushReceiver.ACTION_REGISTRATION to
// the app's receiver with a token made once for this install.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.pushagent.PushReceiver;

import java.util.UUID;

public class PushManager {
    private PushManager() {
    }

    public static void requestToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("huawei_push_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
        context.sendBroadcast(intent);
    }

    /** Every message is delivered; there is no switch to keep. */
    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }

    /** Every message is delivered; there is no switch to keep. */
    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
    }
}
