/*
 * Splash screen that routes by saved state. With a stored token and finished user setting, it
 * opens the main screen after 1.5 seconds. With a token but no setting, it opens user setting at
 * once and returns early, which skips sound pool setup. With no token, it opens login. Because
 * onStop finishes the activity, it leaves the back stack once the next screen covers it.
 */
package com.ixvilia.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.SoundUtil;
import com.ixvilia.im.util.StringUtil;

//飞页
public class FlyLeafActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fly_leaf);
        // 判断是否存在token
        String token = SharedPrefrenceUtil.getString(this, SharedPrefrenceUtil.KEY_MY_TOKEN, "");
        if (StringUtil.isNotEmpty(token)) {
            boolean settingDone = SharedPrefrenceUtil.getBoolean(this, SharedPrefrenceUtil.KEY_MY_USER_SETTING, false);
            if (!settingDone) {
                // 如果为false代表当前用户未设置过配置信息
                startActivity(new Intent(this, UserSettingActivity.class));
                return;
            }
            // The delay keeps the splash layout on screen for 1500 ms before the main screen
            // opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(FlyLeafActivity.this, MainActivity.class));
                }
            }, 1500);

        }else {
            // 跳转至登录界面
            startActivity(new Intent(this, LoginActivity.class));
        }
        SoundUtil.initSoundPool(this);// 初始化音效池
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onStop() {
        super.onStop();
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
