/*
 * Settings screen for the signed-in user. On creation it wires each row to this activity's click
 * handler, restores the push toggle from shared preferences, and shows the image cache size and
 * the installed version. It then registers with EventBus and asks MyModel to check for a newer
 * version. The MY_SETTING_VERSION reply stores isUpdate and version, and a later tap on the
 * version row reads them to choose between the update dialog and a toast. Accepting that dialog
 * hands the version to DownloadModel, and a MY_SETTING_DOWNLOAD_APK_SUCCESS event then opens the
 * downloaded package for install.
 */
package com.ixvilia.im.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.common.BaseFragmentActivity;
import com.ixvilia.im.activity.common.WebViewActivity;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.DownloadModel;
import com.ixvilia.im.model.LoginModel;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.beans.Version;
import com.ixvilia.im.util.CacheUtil;
import com.ixvilia.im.util.DeviceUtil;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.NotificationUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.view.TabAction;
import com.ixvilia.im.view.ToggleButton;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 我的设置
 *
 */
public class MySettingActivity extends BaseFragmentActivity implements ToggleButton.OnToggleChanged {

    /**
     * Message codes for handler: DOWN_ERROR and GET_UNDATAINFO_ERROR each map to a toast in
     * handleMessage, while UPDATA_CLIENT has no case there and passes through the switch without
     * effect.
     */
    private static final int DOWN_ERROR = 0;
    private static final int GET_UNDATAINFO_ERROR = 1; //获取服务器更新信息失败
    private static final int UPDATA_CLIENT = 2;
    /*偏好设置*/
    private ToggleButton pushToggle;
    private LinearLayout quit;
    private Long userId;
    /**
     * Newest version from the last MY_SETTING_VERSION event; it is null until that event arrives,
     * and both showDialog and its update button read it.
     */
    private Version version;

    private TextView versionText;

    /*帮助与反馈*/
    private TabAction versionAction;

    private TabAction feelbackAction;
    private TabAction helpAction;

    /**
     * Shows a short toast for the two error codes, and ignores any other what value.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN_ERROR:
                    Toast.makeText(MySettingActivity.this, "下载新版本失败", Toast.LENGTH_SHORT).show();
                    break;
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(MySettingActivity.this, "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };
    /**
     * Stays false until the version event reports an update, so a tap on the version row before
     * that reply shows the up-to-date toast.
     */
    private boolean isUpdate = false;
    private TextView cacheSizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.fragment_my_setting);

        pushToggle = (ToggleButton) findViewById(R.id.my_setting_setting_push);
        LinearLayout blackList = (LinearLayout) findViewById(R.id.my_setting_setting_blacklist);
        blackList.setOnClickListener(this);

        quit = (LinearLayout) findViewById(R.id.my_setting_setting_quit);
        quit.setOnClickListener(this);


        feelbackAction = (TabAction) findViewById(R.id.my_setting_feelback);
        helpAction = (TabAction) findViewById(R.id.my_setting_help);
        versionAction = (TabAction) findViewById(R.id.my_setting_version);
        versionText = (TextView) findViewById(R.id.version_code);
        cacheSizeView = (TextView) findViewById(R.id.my_setting_cache_cleaner_text);

        feelbackAction.setOnClickListener(this);
        helpAction.setOnClickListener(this);
        versionAction.setOnClickListener(this);


        // A missing preference defaults to 1, so push starts on; only a stored 0 turns the toggle
        // off.
        int pushSwitch = SharedPrefrenceUtil.getInt(this, SharedPrefrenceUtil.KEY_MY_LIKE_PUSH, 1);
        if (pushSwitch == 0) {
            pushToggle.setToggleOff();
        } else {
            pushToggle.setToggleOn();
        }
        // The listener is attached only after the saved state is applied, so that restore cannot
        // reach onToggle and resend the switch to the server.
        pushToggle.setOnToggleChanged(this);

        userId = XApplication.getCurrentUser().getViewId();


        setTitle("设置");
        hideButtonRight();
        long size = CacheUtil.getImageCacheSize();
        // Bytes go through two integer divisions by 1024, so a 3,500,000-byte cache shows "3 M"
        // and anything under 1,048,576 bytes shows "0 M".
        cacheSizeView.setText(String.valueOf(size / 1024 / 1024) + " M");
        cacheSizeView.setOnClickListener(this);

        // Registering before checkVersion means the version event is received even if it is posted
        // before the call returns.
        EventBus.getDefault().register(this);
        MyModel.instance().checkVersion(this);
        // Shows the installed version first; the version event may later replace this text when an
        // update exists.
        versionText.setText("V" + DeviceUtil.getAppVersion(this));

        View activityButton = findViewById(R.id.my_setting_activity);
        activityButton.setOnClickListener(this);
        findViewById(R.id.my_setting_fatetest).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_setting_version:
                if (isUpdate) {
                    showDialog(this, version);
                } else {
                    Toast.makeText(this, "当前版本是最新版", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.my_setting_feelback:
                Intent intent = new Intent(this, FeelBackActivity.class);
                startActivity(intent);
                break;
            case R.id.my_setting_help:
                // 跳转到帮助
                Intent helpIntent = new Intent(this, WebViewActivity.class);
                helpIntent.putExtra("title", "帮助");
                helpIntent.putExtra("url", "http://api.wishapp.example/assets/h5/user_help.html");
                startActivity(helpIntent);
                break;
            case R.id.my_setting_activity:
                startActivity(new Intent(MySettingActivity.this, ActivityActivity.class));
                break;
            case R.id.my_setting_fatetest:
                startActivity(new Intent(MySettingActivity.this, FateTestActivity.class));
                break;
            case R.id.my_setting_setting_blacklist:
                Intent blackIntent = new Intent(this, BlackActivity.class);
                startActivity(blackIntent);
                break;
            case R.id.my_setting_setting_quit:
                // The buttons are swapped from the usual roles: positive carries the cancel label
                // and does nothing, negative carries the confirm label and starts logout, and
                // tapping outside dismisses the dialog.
                DialogUtil.getDialogBuilder(this).title("确定退出吗?").titleColorRes(R.color.red_common).content("退出以后将收不到Ta的消息了哦").positiveText("取消").positiveColorRes(R.color.green_common).negativeText("确定").negativeColor(getResources().getColor(R.color.red_common)).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        DialogUtil.showLodingView(MySettingActivity.this, "加载中...");
                        // The server unbinds this device. The request sends the login cookie, so
                        // the local state is cleared only once the server has answered.
                        LoginModel.instance().logOut(new AmayaModel.SUCCESS_JSON() {
                            @Override
                            public void success_json(JSONObject obj) {
                                DialogUtil.dismissLodingView();
                                // Local resources are cleared before LoginActivity starts, and
                                // MainActivity is finished last so no main screen remains beneath
                                // the login screen.
                                XApplication.clearResource();
                                finish();
                                startActivity(new Intent(MySettingActivity.this, LoginActivity.class));
                                MainActivity.instance().finish();
                            }
                        });
                    }
                }).canceledOnTouchOutside(true).build().show();
                break;
            case R.id.my_setting_cache_cleaner_text:
                CacheUtil.removeImageCache();
                // The label is set to "0 M" directly rather than measuring the cache again.
                cacheSizeView.setText("0 M");
                Toast.makeText(this, "缓存已经清除", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }


    /**
     * Stores the check result. The label turns red only when an update exists, and a later event
     * with no update leaves the earlier text and colour as they were.
     */
    public void onEventMainThread(AmayaEvent.MY_SETTING_VERSION data) {
        isUpdate = data.updata;
        version = data.version;
        if (isUpdate) {
            versionText.setTextColor(Color.RED);
            versionText.setText("有新版：V" + version.getVersion());
        }
    }

    /**
     * Builds the update prompt from the given version, with its size followed by "M". The update
     * button reads the field instead, which is the same object when onClick calls this method. The
     * neutral button only closes the dialog.
     */
    private void showDialog(Context context, final Version version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.version_new_title);
        builder.setMessage("当前版本：V" + DeviceUtil.getAppVersion(context) + "\n 新版本：V" + version.getVersion()
                + "\n 最新版本大小:" + version.getSize() + "M");
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                DownloadModel.instance().downloadApk(MySettingActivity.this.version);
            }
        });
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    public void onEventMainThread(AmayaEvent.MY_SETTING_DOWNLOAD_APK_SUCCESS data) {
        // Clears notification 99, then hands the downloaded file to the system as an ACTION_VIEW
        // with the APK MIME type, using a file Uri built from data.path.
        NotificationUtil.cancelNotification(this, 99);
        String path = data.path;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onToggle(boolean on) {
        if (on) {
            MyModel.instance().pushSwitch(1);
            SharedPrefrenceUtil.putInt(this, SharedPrefrenceUtil.KEY_MY_LIKE_PUSH, 1);
        } else {
            MyModel.instance().pushSwitch(0);
            SharedPrefrenceUtil.putInt(this, SharedPrefrenceUtil.KEY_MY_LIKE_PUSH, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; events posted after this are no longer
        // delivered to this activity.
        EventBus.getDefault().unregister(this);
    }
}
