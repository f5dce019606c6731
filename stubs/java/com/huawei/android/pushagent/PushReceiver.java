// Stand-in for the Huawei push SDK (not served): replaces com.huawei.android.pushagent.PushReceiver.
// Turns the broadcasts below into the callbacks an app's receiver overrides:
//   ACTION_REGISTRATION with String extra EXTRA_TOKEN -> onToken
//   ACTION_RECEIVE with byte[] extra EXTRA_MSG -> onPushMsg
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MSG = "msg_data";

    /** Notification events handed to onEvent. */
    public enum Event {
        NOTIFICATION_OPENED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MSG), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    /**
     * onReceive here never calls this, as it dispatches only registration and message broadcasts;
     * in the Huawei SDK, notification events such as NOTIFICATION_OPENED reach the app through
     * onEvent.
     */
    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
