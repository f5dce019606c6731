/*
 * Runs the phone-number login screen, where the user requests an SMS code and signs in with it,
 * and also starts QQ and WeChat sign-in. Input is checked here first, then handed to the
 * LoginModel singleton; the outcome arrives later as EventBus events, which the onEventMainThread
 * handlers receive while the activity is registered between onCreate and onDestroy. On success a
 * handler stores the user's profile fields in shared preferences, sets the application's current
 * user, opens the next screen and finishes. A 60-second countdown locks the code button after each
 * request, and swipes or complete input hide the keyboard.
 */
package com.ixvilia.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.common.WebViewActivity;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.LoginModel;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.PushUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.StringUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,View.OnTouchListener,TextWatcher {
    private EditText phoneNumEdit;// 手机号输入框
    private EditText securityCodeEdit;// 短信验证码输入框
    private TextView getSecurityCodeTextBtn;// 获取短信验证码
    private TextView noSecurityCodeTextBtn;// 收不到验证码
    private TextView loginTextBtn;// 登陆
    private View loginContainer;// 登陆主界面父容器View
    private TextView userNegotiate;// 用户协议
    /** 手指移动最小間隔距离 */
    public static final int touchMoveDistance = 15;
    private TimeCount countDown;
    private String phoneNum;// 手机号码
    /**
     * These values are passed as the third argument of LoginModel.thridLogin to tell it which
     * provider issued the data; only the QQ value is used in this class.
     */
    public static final int LOGIN_TYPE_WX = 2;
    public static final int LOGIN_TYPE_QQ = 3;

    private Tencent qqApi;
    private EditText result;
    /**
     * Created in a field initializer, so it gets this activity as its context before onCreate has
     * run.
     */
    private IWXAPI wxApi = WXAPIFactory.createWXAPI(this,
            "YOUR_WX_APP_ID", true);

    /**
     * matches() requires the whole string to fit the pattern: a leading 1, one character from the
     * bracket class, then exactly nine digits, eleven characters in all. For example "13812345678"
     * passes, "1381234567" fails for being ten characters, and "03812345678" fails on the first
     * character.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "1[1|2|3|4|5|6|7|8|9][0-9]{9}";

        // Null or empty input returns false here, so matches() is never called on null.
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏需要在setContentView之前
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 软键盘弹出时平移界面
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The layout must be inflated before initView, because every findViewById there looks up
        // views in it.
        setContentView(R.layout.activity_login);
        initView();
        // The container gets both listeners: a tap hides the keyboard through onClick, and a drag
        // hides it through onTouch.
        loginContainer.setOnClickListener(this);
        loginContainer.setOnTouchListener(this);
        // 监听手机验证码长度
        securityCodeEdit.addTextChangedListener(this);

        // Registration is what routes the LOGIN_SUCCESS, LOGIN_SUCCESS_USER_SETTING and LoginError
        // events to the matching onEventMainThread methods below.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps a destroyed activity from receiving login events and from being held
        // by the bus.
        EventBus.getDefault().unregister(this);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 输入框容器视图
        loginContainer = findViewById(R.id.login_container);
        // 手机号编辑框
        phoneNumEdit = (EditText) findViewById(R.id.login_phonenum_edit);
        // 短信验证码编辑框
        securityCodeEdit = (EditText) findViewById(R.id.login_securitycode_edit);
        // 获取短信验证码
        getSecurityCodeTextBtn = (TextView) findViewById(R.id.login_securitycode_text_btn);
        // 收不到验证码
        noSecurityCodeTextBtn = (TextView) findViewById(R.id.login_nosecuritycode_text);
        // 登陆
        loginTextBtn = (TextView) findViewById(R.id.login_login_text_btn);
        // 用户协议
        userNegotiate = (TextView) findViewById(R.id.login_user_negotiate);
        // 手机号和短信验证码只允许输入数字
        phoneNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Both fields get the numeric keyboard, so isMobileNO and the four-character check in
        // onTextChanged normally see only digits.
        securityCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // 获取短信验证码按钮监听
        getSecurityCodeTextBtn.setOnClickListener(this);
        // 收不到短信验证码按钮监听
        noSecurityCodeTextBtn.setOnClickListener(this);
        // 登陆按钮监听
        loginTextBtn.setOnClickListener(this);
        // 用户协议
        userNegotiate.setOnClickListener(this);
        // This field shows the raw QQ user-info response or an error text during loginQQ.
        result =(EditText) findViewById(R.id.result);


        // Used by loginQQ for the sign-in and by onActivityResult to hand the QQ reply back to the
        // SDK; countDown, created on the next line, is the 60 s timer with a 1 s tick that is
        // started when a code is requested.
        qqApi = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
        // 验证码倒计时器
        countDown = new TimeCount(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_container:
                hideKeyBoard();
                break;
            case R.id.login_login_text_btn:
                // The loading dialog goes up before validation, so each failing branch below must
                // dismiss it; when validation passes it stays visible until a login event handler
                // dismisses it.
                DialogUtil.showLodingView(this, "加载中...");
                phoneNum = phoneNumEdit.getText().toString().trim();
                String securityCode = securityCodeEdit.getText().toString().trim();
                // Checks run in order (empty number, bad format, empty code), and the first one
                // that fails picks the toast.
                if (TextUtils.isEmpty(phoneNum) || !isMobileNO(phoneNum)|| TextUtils.isEmpty(securityCode)) {
                    if (TextUtils.isEmpty(phoneNum)) {
                        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        DialogUtil.dismissLodingView();
                    } else if (!isMobileNO(phoneNum)) {
                        Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_SHORT).show();
                        DialogUtil.dismissLodingView();
                    }else if (TextUtils.isEmpty(securityCode)) {
                        Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                        DialogUtil.dismissLodingView();
                    }else {
                        Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
                        DialogUtil.dismissLodingView();
                    }
                } else {
                    // Nothing is read back here; the result comes through the onEventMainThread
                    // handlers.
                    LoginModel.instance().phoneLogin(phoneNum,securityCode);
                }
                break;
            case R.id.login_user_negotiate:
                // 用户协议
                Intent intent = new Intent(this, WebViewActivity.class);
                // WebViewActivity reads its page title and address from the "title" and "url"
                // extras.
                intent.putExtra("title", "示例应用用户协议");
                intent.putExtra("url", "http://api.app.example/assets/h5/user_protocol.html");
                startActivity(intent);
                break;
            case R.id.login_securitycode_text_btn:
                // 获取短信验证码
                phoneNum = phoneNumEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum) || !isMobileNO(phoneNum)) {
                    if (TextUtils.isEmpty(phoneNum)) {
                        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        phoneNumEdit.requestFocus();
                    } else if (!isMobileNO(phoneNum)) {
                        Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The countdown starts before the request is sent, so the button is locked
                    // even if sending fails. Each tick disables it again until onFinish re-enables
                    // it.
                    countDown.start();
                    LoginModel.instance().getSecurityCode(phoneNum);
                    Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
                    securityCodeEdit.requestFocus();
                }
                break;
            case R.id.login_nosecuritycode_text:
                // 收不到验证码
                Intent noCodeIntent = new Intent(this, WebViewActivity.class);
                noCodeIntent.putExtra("title", "收不到验证码");
                noCodeIntent.putExtra("url", "http://api.app.example/assets/h5/validate_not_send.html");
                startActivity(noCodeIntent);
                break;
        }
    }

    // 60秒倒计时器
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            // The first argument is the total duration in milliseconds and the second is the tick
            // interval.
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the text, the clickability and the normal background that onTick replaced.
            getSecurityCodeTextBtn.setText("获取验证码");
            getSecurityCodeTextBtn.setClickable(true);
            getSecurityCodeTextBtn.setBackgroundResource(R.drawable.login_btn);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The state is set again on every tick, not once at start.
            getSecurityCodeTextBtn.setBackgroundResource(R.drawable.grey_btn);
            getSecurityCodeTextBtn.setClickable(false);
            // Integer division drops the fraction, so 45,300 ms remaining shows as 45.
            getSecurityCodeTextBtn
                    .setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is taken from the container, so the keyboard is hidden for whichever
        // field in this window has focus.
        imm.hideSoftInputFromWindow(loginContainer.getWindowToken(), 0);
    }

    /**
     * This handler runs for a login that still needs user setup. It stores view id, token,
     * nickname, avatar and gender, but not the VIP level or the user-setting flag, then opens
     * UserSettingActivity instead of the main screen.
     */
    public void onEventMainThread(AmayaEvent.LOGIN_SUCCESS_USER_SETTING data) {
        DialogUtil.dismissLodingView();
        UserBrief userBrief = data.userBrief;
        SharedPrefrenceUtil.putLong(this, SharedPrefrenceUtil.KEY_MY_VIEW_ID, userBrief.getViewId());
        SharedPrefrenceUtil.putString(this, SharedPrefrenceUtil.KEY_MY_TOKEN, userBrief.getToken());
        SharedPrefrenceUtil.putString(this, SharedPrefrenceUtil.KEY_MY_NICKNAME, userBrief.getNickname());
        SharedPrefrenceUtil.putString(this, SharedPrefrenceUtil.KEY_MY_AVATAR, userBrief.getAvatar());
        SharedPrefrenceUtil.putInt(this, SharedPrefrenceUtil.KEY_MY_GENDER, userBrief.getGender());
        MyModel.instance().createOfficeSessionIfNotConnected();
        XApplication.setUser(userBrief);
        Intent intent = new Intent(this, UserSettingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * This handler runs for a finished login. Besides the shared profile fields it stores the VIP
     * level and sets the user-setting flag to true, registers the device for push, and opens
     * MainActivity.
     */
    public void onEventMainThread(AmayaEvent.LOGIN_SUCCESS data) {
        DialogUtil.dismissLodingView();
        UserBrief userBrief = data.userBrief;
        SharedPrefrenceUtil.putLong(this, SharedPrefrenceUtil.KEY_MY_VIEW_ID, userBrief.getViewId());
        SharedPrefrenceUtil.putString(this, SharedPrefrenceUtil.KEY_MY_TOKEN, userBrief.getToken());
        SharedPrefrenceUtil.putString(this, SharedPrefrenceUtil.KEY_MY_NICKNAME, userBrief.getNickname());
        SharedPrefrenceUtil.putString(this, SharedPrefrenceUtil.KEY_MY_AVATAR, userBrief.getAvatar());
        SharedPrefrenceUtil.putInt(this, SharedPrefrenceUtil.KEY_MY_GENDER, userBrief.getGender());
        SharedPrefrenceUtil.putInt(this, SharedPrefrenceUtil.KEY_MY_VIP_LEVEL, userBrief.getVipLevel());
        XApplication.setUser(userBrief);
        SharedPrefrenceUtil.putBoolean(this, SharedPrefrenceUtil.KEY_MY_USER_SETTING, true);
        MyModel.instance().createOfficeSessionIfNotConnected();
        // The activity finishes right after this call, so the callback writes with the application
        // context. It stores the returned channel id and app key before refreshing the websocket
        // and push connections that read them.
        MyModel.instance().postDevice(new MyModel.MY_DEVICE_CALLBACK() {
            @Override
            public void success(String channelId, String appKey) {
                SharedPrefrenceUtil.putString(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_CHANNEL_ID,channelId);
                SharedPrefrenceUtil.putString(XApplication.getContext(),"appKey",appKey);
                WebSocketService.reFreshWebSocket();//刷新websocket
                PushUtil.reconnectedIfNotConnected(XApplication.getContext());//重启推送服务
            }
        });

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void onEventMainThread(AmayaEvent.LoginError errorMessage) {
        // The loading dialog is dismissed before the alert opens, so the two never show together.
        DialogUtil.dismissLodingView();
        DialogUtil.getErrorAlertDialog(this, "登陆失败", errorMessage.msg).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != qqApi) {
            // Handing the result to the SDK together with listener is what triggers the
            // onComplete, onCancel or onError callbacks set up in loginQQ.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }
    /**
     * Set in loginQQ and read in onActivityResult, so the listener stays reachable while the QQ
     * sign-in screen is open.
     */
    private IUiListener listener;
    /**
     * 使用qq登陆
     * @param view
     */
    public void loginQQ(View view) {
        // Two steps are chained here. The login reply supplies openid, access_token and
        // expires_in, which are set on qqApi. A UserInfo request built from that token then
        // fetches the profile, and its JSON text, the open id and LOGIN_TYPE_QQ go to
        // LoginModel.thridLogin.
        listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    JSONObject loginResult = (JSONObject) response;

                    // A missing key makes getString throw a JSONException, which is caught below,
                    // so the flow stops after printing the stack trace.
                    String openId = loginResult.getString("openid");
                if (StringUtil.isNotEmpty(openId)) {
                    qqApi.setOpenId(openId);
                    // The token must be set before getQQToken is read on the UserInfo line, or the
                    // profile request would carry no credentials.
                    qqApi.setAccessToken(loginResult.getString("access_token"), loginResult.getString("expires_in"));
                    IUiListener userInfoListener = new IUiListener() {

                        @Override
                        public void onCancel() {
                            result.setText("oncancel getinfo");
                        }

                        @Override
                        public void onComplete(Object userInfoResult) {
                            // The loading dialog opens only at this point, and one of the login
                            // event handlers dismisses it.
                            DialogUtil.showLodingView(LoginActivity.this, "加载中...");
                            LoginModel.instance().thridLogin(userInfoResult.toString(), qqApi.getOpenId(), LOGIN_TYPE_QQ);
                            result.setText(userInfoResult.toString());
                        }

                        @Override
                        public void onError(UiError uiError) {
                            Toast.makeText(LoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                            result.setText("getinfo error:" + uiError.toString());
                        }
                    };
                    UserInfo info = new UserInfo(LoginActivity.this.getApplicationContext(), qqApi.getQQToken());
                    info.getUserInfo(userInfoListener);
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                DialogUtil.dismissLodingView();
                Toast.makeText(LoginActivity.this, "登陆取消", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                DialogUtil.dismissLodingView();
                Toast.makeText(LoginActivity.this,"获取QQ信息失败，请重试",Toast.LENGTH_SHORT).show();
            }

        };
        // "all" is the scope requested from QQ.
        qqApi.login(this, "all", listener);

    }

    /**
     * 微信登陆
     * @param view
     */
    public void loginWX(View view) {
        // When WeChat is not installed nothing happens and the user gets no message.
        if (wxApi.isWXAppInstalled()) {
            wxApi.registerApp("YOUR_WX_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            // "snsapi_userinfo" asks for permission to read the user's profile rather than just
            // the open id.
            req.scope = "snsapi_userinfo";
            wxApi.sendReq(req);
        }
    }
    /**
     * 滑屏,隐藏键盘
     */
    public static double mPreviousY = 0;

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false lets the touch continue to the container's click listener, so a tap
        // still reaches onClick.
        super.onTouchEvent(ev);
        // 如果手势为向下或向上移动，则隐藏键盘
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // 当前Y軸距離
            double currentY = ev.getY();
            // mPreviousY moves only when the gap passes 15 px. For example, from 100 a move to 80
            // gives -20, which hides the keyboard and sets 80; a later move to 90 gives only 10
            // and does nothing.
            double distance = currentY - mPreviousY;
            if (distance < -touchMoveDistance) {// 向上移动
                mPreviousY = currentY;
                hideKeyBoard();
            } else if (distance > touchMoveDistance) {// 向下移动
                mPreviousY = currentY;
                hideKeyBoard();
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the code field has this watcher, but both fields are read. When the number passes
        // isMobileNO and the code is exactly four characters, the keyboard is hidden; for example
        // "13812345678" with "1234" triggers it.
        String strMobileNo = phoneNumEdit.getText().toString();
        String strSecurityCode = securityCodeEdit.getText().toString();
        // 验证手机号码的正确性
        if (LoginActivity.isMobileNO(strMobileNo) && strSecurityCode.length() == 4) {
            hideKeyBoard();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /** 是否退出 */
    private static boolean exitPending = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back must be pressed twice within 2 seconds to exit. The first press sets the static
        // flag and shows a toast; the timer clears the flag on its own thread after 2,000 ms. A
        // second press before that finishes the activity and ends the process.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!exitPending) {
                exitPending = true;
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
                // Returning without calling super keeps the first press from closing the activity.
                return false;
            } else {
                finish();
                // System.exit ends the whole process with status 1, not just this activity.
                System.exit(1);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
