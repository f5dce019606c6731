/*
 * Handles callbacks from the Huawei push agent. It keeps the first token it is given in the static
 * TOKEN and reports the device once. Whenever a push message arrives, it wakes WebSocketService
 * with a forced reconnect.
 */
package com.ixvilia.im.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.StringUtil;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

public class HuaweiPushReceiver extends PushEventReceiver {
    private static final String TAG = HuaweiPushReceiver.class.getSimpleName();
    public static String TOKEN = "";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // Only the first token is stored, and later tokens, even changed ones, are ignored and
        // postDevice is not called again.
        if (StringUtil.isEmpty(TOKEN)) {
            TOKEN = token;
            MyModel.instance().postDevice(null);
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            MyLog.i(TAG, "onPushMsg");
            // The payload in msg is not read: the arrival alone is the trigger for a forced
            // reconnect, which then pulls messages over the socket.
            Intent newIntent = new Intent(context, WebSocketService.class);
            newIntent.putExtra("force", true);
            context.startService(newIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        super.onEvent(context, event, extras);

    }

}
