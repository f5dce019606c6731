package com.ixvilia.im;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.ixvilia.im.activity.DRedpacketSendActivity;
import com.ixvilia.im.activity.LoginActivity;
import com.ixvilia.im.activity.WishSendActivity;
import com.ixvilia.im.activity.common.BaseFragmentActivity;
import com.ixvilia.im.fragments.HomeFragment;
import com.ixvilia.im.fragments.MsgFragment;
import com.ixvilia.im.fragments.MultiSessionFragment;
import com.ixvilia.im.fragments.MyFragment;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.ChatModel;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.beans.Body;
import com.ixvilia.im.model.beans.UserConfig;
import com.ixvilia.im.model.beans.Version;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.DeviceUtil;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.NotificationUtil;
import com.ixvilia.im.util.PushUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.SoundUtil;
import com.ixvilia.im.util.VersionUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AMapLocationListener {
    private final String TAG = MainActivity.class.getSimpleName();
    private final String FRAGMENT_HOME = "FRAGMENT_HOME";
    private final String FRAGMENT_MULTISESSION = "FRAGMENT_MULTISESSION";
    private final String FRAGMENT_MSG = "FRAGMENT_MSG";
    private final String FRAGMENT_MY = "FRAGMENT_MY";
    private static boolean exitPending = false; // 2次退出程序
    private static MainActivity self;
    private ImageButton cycleStar;

    private FragmentManager manager;
    private RadioGroup radioGroup;

    public static MainActivity instance() {
        return self;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(R.layout.activity_main);
        manager = getSupportFragmentManager();
        radioGroup = (RadioGroup) findViewById(R.id.main_radio_group);

        Fragment fragmentHome = new HomeFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.body_main, fragmentHome, FRAGMENT_HOME);
        transaction.commit();

        cycleStar = (ImageButton) findViewById(R.id.main_cycle_star);

        radioGroup.check(R.id.radio_button_home);
        radioGroup.setOnCheckedChangeListener(this);
        cycleStar.setOnClickListener(this);
        init();
    }

    private void init() {
        EventBus.getDefault().register(this);

        // 重连push服务
        PushUtil.reconnectedIfNotConnected(XApplication.getContext());

        // 初始化定位器
        initLocation();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // 获取用户配置信息
                MyModel.instance().getUserConfig(new MyModel.MY_USERCONFIG_CALLBACK() {
                    @Override
                    public void success(UserConfig userConfig) {
                        if (userConfig != null && userConfig.getViewId() == XApplication.getCurrentUser().getViewId()) {
                            if (userConfig.getViewId() == XApplication.getCurrentUser().getViewId() && userConfig.getStatus() == 9) {
                                Toast.makeText(MainActivity.this, "账号异常,已退出!", Toast.LENGTH_LONG).show();
                                finish();
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                XApplication.clearResource();
                            } else if (userConfig.getViewId() == XApplication.getCurrentUser().getViewId()) {
                                XApplication.updateUserConfig(userConfig);
                            }
                        }
                    }
                });

                // 上传定位信息
                MyModel.instance().postLocation();

                // 上传设备信息
                MyModel.instance().postDevice(new MyModel.MY_DEVICE_CALLBACK() {
                    @Override
                    public void success(String channelId, String appKey) {
                        SharedPrefrenceUtil.putString(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_CHANNEL_ID, channelId);
                        SharedPrefrenceUtil.putString(XApplication.getContext(), "appKey", appKey);
                        WebSocketService.reFreshWebSocket();
                    }
                });

                // 版本更新
                MyModel.instance().checkVersion(MainActivity.this);

                // 获取离线聊天消息
                ChatModel.instance().pullSingleChatUnLineMsg(MainActivity.this, SharedPrefrenceUtil.getString(MainActivity.this, SharedPrefrenceUtil.KEY_MY_CHANNEL_ID, ""), new ChatModel.SESSION_UNLINEMSG_CALLBACK() {
                    @Override
                    public void dealUnlineMsg(Context context, JSONArray chatMsgs) {
                        ChatModel.instance().dealUnlineMsg(chatMsgs);
                        updateSChatBadge();
                        updateMChatBadge();
                    }

                    @Override
                    public void reSendMsg(Context context) {
                        ChatModel.instance().reSendMsg(context);
                    }
                });

            }
        }, 1000);
    }

    private void unload() {
        EventBus.getDefault().unregister(this);
        MyModel.instance().postLocation();
        SoundUtil.release();
    }


    @Override
    protected void onStart() {
        super.onStart();
        getButtonRight().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyLog.i(TAG, "RIGHT CLICK");
            }
        });


    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unload();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (manager != null) {
            FragmentTransaction transaction = hideAllFragment();
            Fragment fragment;
            switch (checkedId) {
                case R.id.radio_button_home:
                    fragment = manager.findFragmentByTag(FRAGMENT_HOME);
                    if (fragment != null) {
                        transaction.show(fragment);
                    } else {
                        fragment = new HomeFragment();
                        transaction.add(R.id.body_main, fragment, FRAGMENT_HOME);
                    }
                    break;
                case R.id.radio_button_multisession:
                    fragment = manager.findFragmentByTag(FRAGMENT_MULTISESSION);
                    if (fragment != null) {
                        transaction.show(fragment);
                    } else {
                        fragment = new MultiSessionFragment();
                        transaction.add(R.id.body_main, fragment, FRAGMENT_MULTISESSION);
                    }
                    break;
                case R.id.radio_button_msg:
                    fragment = manager.findFragmentByTag(FRAGMENT_MSG);
                    if (fragment != null) {
                        transaction.show(fragment);
                    } else {
                        fragment = new MsgFragment();
                        transaction.add(R.id.body_main, fragment, FRAGMENT_MSG);
                    }
                    break;
                case R.id.radio_button_my:
                    fragment = manager.findFragmentByTag(FRAGMENT_MY);
                    if (fragment != null) {
                        transaction.show(fragment);
                    } else {
                        fragment = new MyFragment(XApplication.getCurrentUser().getViewId());
                        transaction.add(R.id.body_main, fragment, FRAGMENT_MY);
                    }
                    break;
            }

            transaction.commitAllowingStateLoss();
        }
    }

    private FragmentTransaction hideAllFragment() {
        FragmentTransaction transaction = null;
        if (manager != null) {
            transaction = manager.beginTransaction();
            Fragment fragmentHome = manager.findFragmentByTag(FRAGMENT_HOME);
            Fragment fragmentMultiSession = manager.findFragmentByTag(FRAGMENT_MULTISESSION);
            Fragment fragmentMsg = manager.findFragmentByTag(FRAGMENT_MSG);
            Fragment fragmentMy = manager.findFragmentByTag(FRAGMENT_MY);

            if (fragmentHome != null) {
                transaction.hide(fragmentHome);
            }
            if (fragmentMultiSession != null) {
                transaction.hide(fragmentMultiSession);
            }
            if (fragmentMsg != null) {
                transaction.hide(fragmentMsg);
            }
            if (fragmentMy != null) {
                transaction.hide(fragmentMy);
            }
        }
        return transaction;
    }


    public void onEventMainThread(AmayaEvent.MCHAT_RECEIVED messageEvent) {
        if (messageEvent.chatMsg != null && messageEvent.chatMsg.getAppUserId() != XApplication.getCurrentUser().getViewId()) {
            int mchatSound = SharedPrefrenceUtil.getInt(this, SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_SOUND, 1);
            int mchatNotice = SharedPrefrenceUtil.getInt(this, SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_OUT, 0);
            if (mchatSound == 1 && mchatNotice == 0) {
                // 声音提示
                Body body = messageEvent.chatMsg.getBody();
                if (body != null && body.getType() == 30) {
                    SoundUtil.playRedpacketSound(MainActivity.this);
                } else {
                    SoundUtil.playMchatSound(MainActivity.this);
                }
            }
            updateMChatBadge();
        }
    }

    public void onEventMainThread(AmayaEvent.MSESSION_CHANGED sessionChangeEvent) {
        updateMChatBadge();
    }

    public void onEventMainThread(AmayaEvent.SSESSION_CREATED messageEvent) {
        updateSChatBadge();
        MyLog.i(TAG, "SSESSION_CREATED : " + messageEvent.session);
    }

    public void onEventMainThread(AmayaEvent.SCHAT_RECEIVED messageEvent) {
        if (messageEvent.chatMsg != null && messageEvent.chatMsg.getAppUserId() != XApplication.getCurrentUser().getViewId()) {
            int schatSound = SharedPrefrenceUtil.getInt(this, SharedPrefrenceUtil.KEY_MY_LIKE_SOUND_SCHAT, 1);
            if (schatSound == 1 && !DeviceUtil.isBackground(this)) {
                // 声音提示
                SoundUtil.playSchatSound(this);
            }

            updateSChatBadge();
        }
    }


    /**
     * 单聊离线
     *
     * @param unlineMessage
     */
    public void onEventMainThread(AmayaEvent.SCHAT_UNLINEMESSAGE unlineMessage) {
        updateSChatBadge();
    }

    public void onEventMainThread(AmayaEvent.SSESSION_CHANGED sessionChangeEvent) {
        updateSChatBadge();
    }


    /**
     * 版本升级
     *
     * @param event
     */
    public void onEventMainThread(AmayaEvent.MY_SETTING_VERSION event) {
        boolean updata = event.updata;
        Version version = event.version;
        if (updata) {
            VersionUtil.showDialog(MainActivity.this, version);
        } else {
            MyModel.instance().getPopupInfo();
        }
    }


    /**
     * 弹窗提示
     *
     * @param popupDataEvent
     */
    public void onEventMainThread(AmayaEvent.COMMON_POPUP_SUCCESS popupDataEvent) {
        JSONObject data = popupDataEvent.data;
        int prompt = data.getIntValue("prompt");
        if (prompt == 1) {
            JSONObject promptData = data.getJSONObject("promptObj");
            String title = promptData.getString("title");
            String content = promptData.getString("content");
            String buttonName = promptData.getString("buttonName");
            int jump = promptData.getIntValue("jump");
            if (jump == 1) {
                DialogUtil.getDialogBuilder(MainActivity.this)
                        .title(title)
                        .titleColorRes(R.color.green_common)
                        .content(content)
                        .negativeText("取消")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .positiveText(buttonName)
                        .positiveColorRes(R.color.green_common)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                DialogUtil.showLodingView(MainActivity.this, "加载中...");

                                initShare();

                                // 获取分享信息
                                MyModel.instance().getSharedInfo();

                            }
                        })
                        .canceledOnTouchOutside(true)
                        .show();
            }
        }
    }


    public void onEventMainThread(AmayaEvent.MAIN_MY_ACTIVE event) {
        radioGroup.check(R.id.radio_button_my);
    }

    public void onEventMainThread(AmayaEvent.MAIN_HOME_ACTIVE event) {
        radioGroup.check(R.id.radio_button_home);
    }


    /**
     * 升级 安装新版本
     *
     * @param data
     */
    public void onEventMainThread(AmayaEvent.MY_SETTING_DOWNLOAD_APK_SUCCESS data) {

        // 取消下载通知
        NotificationUtil.cancelNotification(MainActivity.this, 99);

        String path = data.path;
        //实现安装更新功能
        //先取出下载文件的路径
        //然后下载成功就弹出更新安装界面
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File apkFile = new File(path);

        MyLog.i(TAG, apkFile + " length : " + apkFile.length() + "," + apkFile.canExecute());
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.this.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    public void updateSChatBadge() {
        int count = DatabaseUtils.instance().getTotalUnReadChatCountByType(Session.SESSION_TYPE_CHAT_SIGLES);
        TextView singleChatCount = (TextView) findViewById(R.id.new_schat_count);
        if (count > 0 && count < 99) {
            singleChatCount.setVisibility(View.VISIBLE);
            singleChatCount.setText(String.valueOf(count));
        } else if (count >= 99) {
            singleChatCount.setVisibility(View.VISIBLE);
            singleChatCount.setText("99");
        } else {
            singleChatCount.setVisibility(View.GONE);
            singleChatCount.setText(String.valueOf(count));
        }
    }

    public void updateMChatBadge() {
        TextView multiChatCount = (TextView) findViewById(R.id.new_mchat_count);
        // 判断是否开启离线提醒
        if (SharedPrefrenceUtil.getInt(this, SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_OUT, 0) == 1) {
            multiChatCount.setVisibility(View.GONE);
        } else {
            int count = DatabaseUtils.instance().getTotalUnReadChatCountByType(Session.SESSION_TYPE_CHAT_GROUPS);
            if (count > 0 && count < 99) {
                multiChatCount.setVisibility(View.VISIBLE);
                multiChatCount.setText(String.valueOf(count));
            } else if (count >= 99) {
                multiChatCount.setVisibility(View.VISIBLE);
                multiChatCount.setText("99");
            } else {
                multiChatCount.setVisibility(View.GONE);
                multiChatCount.setText(String.valueOf(count));
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.main_cycle_star:
                if (XApplication.getCurrentUser().getGender() == 2) {// 女发送愿望
                    Intent intent = new Intent(MainActivity.this, WishSendActivity.class);
                    startActivity(intent);
                } else {// 男发送红包
                    Intent intent = new Intent(MainActivity.this, DRedpacketSendActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * 定位 start
     **/

    private void initLocation() {
        LocationManagerProxy locationManagerProxy = LocationManagerProxy.getInstance(this);
        long minTime = 1;
        float minDistance = 15;
        locationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, minTime, minDistance, this);  //网络定位，最小距离15米
        locationManagerProxy.setGpsEnable(false); //禁用GPS
        MyLog.i(TAG, "initLocation");
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            double lat = aMapLocation.getLatitude();
            double lon = aMapLocation.getLongitude();
            String city = aMapLocation.getCity();
            String district = aMapLocation.getDistrict();
            if (XApplication.getLoc().getLat() != lat || XApplication.getLoc().getLon() != lon) {
                XApplication.loc.setLat(lat);
                XApplication.loc.setLon(lon);
                XApplication.loc.setCity(city);
                XApplication.loc.setDistrict(district);
                XApplication.loc.setLocation(city + district);

                SharedPrefrenceUtil.putString(this, SharedPrefrenceUtil.KEY_DEVICE_LAT, String.valueOf(lat));
                SharedPrefrenceUtil.putString(this, SharedPrefrenceUtil.KEY_DEVICE_LON, String.valueOf(lon));
                SharedPrefrenceUtil.putString(this, SharedPrefrenceUtil.KEY_DEVICE_CITY, city);
                SharedPrefrenceUtil.putString(this, SharedPrefrenceUtil.KEY_DEVICE_DISTRICT, district);
                MyLog.i(TAG, "onLocationChanged ,lat : " + lat + ",lon : " + lon);

            }
        }
    }


    /*定位 end     */


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!exitPending) {
                exitPending = true;
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                //创建一个计时器来进行2秒钟后计时比较
                Timer timer = new Timer();
                //在2秒钟中将表示是否退出的标志位设置为false
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
                res = false;
            } else {
                //如果2秒钟已经从计时器中过去则直接退出程序
                finish();
                res = super.onKeyDown(keyCode, event);
            }
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
}
