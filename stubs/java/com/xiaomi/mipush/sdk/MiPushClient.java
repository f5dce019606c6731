// Stand-in for the Xiaomi push SDK (not served): replaces com.xiaomi.mipush.sdk.MiPushClient.
// Plain stand-in: registering and setting an alias succeed at once; the result is broadcast to the
// app's PushMessageReceiver (action PushMessageReceiver.ACTION, kind "command", and for a
// registration also kind "register_result") as the service would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";

    private MiPushClient() {
    }

    /** Answers with the command result and then, as the SDK does for a registration, the register result. */
    public static void registerPush(Context context, String appId, String appKey) {
        sendCommandResult(context, COMMAND_REGISTER);
        Intent intent = result(context, COMMAND_REGISTER);
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_REGISTER_RESULT);
        context.sendBroadcast(intent);
    }

    /** Nothing is kept between registrations, so there is nothing to undo. */
    public static void unregisterPush(Context context) {
    }

    /** Sets this install's alias (kept under "alias" in "mipush_standin"). */
    public static void setAlias(Context context, String alias, String category) {
        context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
        sendCommandResult(context, COMMAND_SET_ALIAS);
    }

    private static void sendCommandResult(Context context, String command) {
        context.sendBroadcast(result(context, command));
    }

    private static Intent result(Context context, String command) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_COMMAND);
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, command);
        intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L);
        return intent;
    }
}
