/*
 * Reacts to broadcasts from the igexin push SDK. On devices whose MANUFACTURER build value is
 * "Xiaomi" or "HUAWEI" it only stops that SDK's service. Otherwise it reads the action code from
 * the extras and, depending on the code, binds the stored channel id as alias or forces a
 * WebSocketService reconnect.
 */
package com.ixvilia.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.DeviceUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.PushUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.igexin.sdk.PushManager;

public class GETUIPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = GETUIPushMessageReceiver.class.getSimpleName();

    public static StringBuilder payloadData = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The manufacturer checks come first, so on these devices the extras are never read
            // and the push status is left unchanged.
            if("Xiaomi".equals(DeviceUtil.getBuildValue("MANUFACTURER"))){
                PushManager.getInstance().stopService(context);
            }else if("HUAWEI".equals(DeviceUtil.getBuildValue("MANUFACTURER"))){
                PushManager.getInstance().stopService(context);
            }else{
                Bundle bundle = intent.getExtras();
                // A broadcast with no extras leaves bundle null, and the exception is caught below
                // and marks push as unconnected.
                MyLog.i(TAG, "onReceive() action=" + bundle.getInt("action"));
                // Only action 10007 marks push as connected and binds the stored channel id as
                // alias.
                if(bundle.getInt("action") == 10007){
                    PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_CONNECTED;
                    String channelId = SharedPrefrenceUtil.getString(context,
                            SharedPrefrenceUtil.KEY_MY_CHANNEL_ID, "");
                    PushManager.getInstance().bindAlias(XApplication.getContext(), channelId);
                    MyLog.i(TAG, "init getui push success channelId : " + channelId);
                }
                else if(bundle.getInt("action") == 10001){
                    Intent newIntent = new Intent(context, WebSocketService.class);
                    // The force extra makes WebSocketService reconnect instead of only pinging,
                    // provided its 2000 ms start guard lets the start through.
                    newIntent.putExtra("force", true);
                    context.startService(newIntent);
                }

            }
        }catch (Exception e){
            MyLog.e(TAG, e);
            PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
        }
    }

}
