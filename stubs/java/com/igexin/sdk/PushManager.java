// Stand-in for the GeTui push SDK (not served): replaces com.igexin.sdk.PushManager.
// Plain stand-in: initialize succeeds at once and broadcasts to the app's receiver (ACTION, int
// extra "action") first the client id (MSG_CLIENT_ID, String extra "clientid", made once for this
// install) and then MSG_ONLINE. A pushed message is ACTION with "action" MSG_PAYLOAD and byte[]
// extra "payload".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    public static final String ACTION = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";
    public static final String EXTRA_ACTION = "action";
    public static final int MSG_PAYLOAD = 10001;
    public static final int MSG_CLIENT_ID = 10002;
    public static final int MSG_ONLINE = 10007;

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).commit();
        }
        context.sendBroadcast(broadcast(context, MSG_CLIENT_ID).putExtra("clientid", clientId));
        context.sendBroadcast(broadcast(context, MSG_ONLINE));
    }

    /** Nothing runs in the background, so there is nothing to stop. */
    public void stopService(Context context) {
    }

    /** Binds the alias to this install's client id (kept under "alias"), so pushes to the alias reach it. */
    public boolean bindAlias(Context context, String alias) {
        context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
        return true;
    }

    private static Intent broadcast(Context context, int action) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ACTION, action);
        return intent;
    }
}
