/*
 * Runs a profile setup screen where the user picks a gender and then fills in nickname, avatar and
 * birthday before submitting. Picking a gender reveals the other fields and may fetch a random
 * nickname. The refresh icons fetch random nicknames or avatars page by page, keeping the server's
 * offsetId in each icon's view tag. A custom avatar goes through a chain of steps: the gallery
 * picker callback stores the chosen photos and requests an upload token, EventBus delivers the
 * token to onEventMainThread, and the upload completion handler saves the URL. Submitting sends
 * the profile to the server, saves the user's fields to shared preferences and opens the main
 * screen.
 */
package com.ixvilia.im.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.util.DateUtil;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.GalleryFinalUtil;
import com.ixvilia.im.util.ImageUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.StringUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own clicks and the scroll container's touches, telling views apart by id in onClick.
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = UserSettingActivity.class.getSimpleName();

    private EditText nickname;
    private TextView women, men, birthday, doneButton;
    private ImageView avatar;
    /**
     * Section below the gender buttons; both gender branches make it VISIBLE if it is GONE.
     */
    private View othersContainer;
    private ScrollView containerView;
    private View nicknameRefresh, avatarRefresh, genderContainer;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onEventMainThread receives the upload token; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        setContentLayout(R.layout.activity_usersetting);

        setTitle("基本资料");

        hideButtonLeft();

        initView();
    }

    private void initView() {
        containerView = (ScrollView) findViewById(R.id.usersetting_container);
        nickname = (EditText) findViewById(R.id.usersetting_name_edit);
        // Prefills the edit box from the current user; the text in the box is what gets submitted,
        // whatever the random fetches stored earlier.
        nickname.setText(XApplication.getCurrentUser().getNickname());
        women = (TextView) findViewById(R.id.usersetting_women_text);
        men = (TextView) findViewById(R.id.usersetting_man_text);
        birthday = (TextView) findViewById(R.id.usersetting_birthday);
        avatar = (ImageView) findViewById(R.id.usersetting_avatar);
        doneButton = (TextView) findViewById(R.id.usersetting_done_text_btn);

        nicknameRefresh = findViewById(R.id.usersetting_nickname_refresh);
        avatarRefresh = findViewById(R.id.usersetting_avatar_refresh);

        othersContainer = findViewById(R.id.usersetting_others);

        genderContainer = findViewById(R.id.usersetting_gender_container);

        // Displays the stored avatar URL; this also runs when the URL is still blank, the case the
        // submit check rejects.
        XApplication.getImageLoader().displayImage(XApplication.getCurrentUser().getAvatar(), avatar);

        women.setOnClickListener(this);
        men.setOnClickListener(this);

        avatar.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        birthday.setOnClickListener(this);

        // Hides the soft keyboard when the page is dragged vertically; see onTouch.
        containerView.setOnTouchListener(this);

        nicknameRefresh.setOnClickListener(this);
        avatarRefresh.setOnClickListener(this);

        genderContainer.setOnClickListener(this);
    }


    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.usersetting_women_text:
                men.setBackgroundResource(R.drawable.grey_btn);
                women.setBackgroundResource(R.drawable.nv_btn);
                // The gender value is written straight onto the shared current-user object and is
                // later sent as "gender" on submit and used to pick random nicknames and avatars.
                XApplication.getCurrentUser().setGender(2);
                if (othersContainer.getVisibility() == View.GONE)
                    othersContainer.setVisibility(View.VISIBLE);
                initOtherViews();
                // Each gender choice overwrites the birthday text with its own default, replacing
                // any date picked earlier.
                birthday.setText("1996-09-09");
                break;

            case R.id.usersetting_man_text:
                men.setBackgroundResource(R.drawable.nan_btn);
                women.setBackgroundResource(R.drawable.grey_btn);
                XApplication.getCurrentUser().setGender(1);
                initOtherViews();
                birthday.setText("1986-09-09");
                break;

            case R.id.usersetting_birthday:

                final Calendar calendar = Calendar.getInstance();
                // The picker always opens at 1990-09-09, not at the date currently shown.
                calendar.setTime(DateUtil.parseDate("1990-09-09"));

                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Calendar months and DatePicker months are both zero-based, so
                        // monthOfYear goes in unchanged and "yyyy-MM-dd" prints it one-based.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        String birthDay = DateUtil.format(calendar.getTime().getTime(), "yyyy-MM-dd");
                        birthday.setText(birthDay);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                // Latest selectable date is now minus 18 × 360 days, that is 6480 days of
                // milliseconds; the long cast keeps the product from overflowing int.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime() - (long) 18 * 360 * 24 * 60 * 60 * 1000);
                datePickerDialog.show();
                break;

            case R.id.usersetting_nickname_refresh:
                hideKeyBoard();
                // The tag holds the offsetId the server returned last time, so each press asks for
                // the next random nickname; on the first press it is null and "0" is used.
                Object offsetId = v.getTag();

                if (offsetId == null) {
                    offsetId = "0";
                }

                // Disabled until the request succeeds or fails so repeated taps cannot start
                // overlapping requests; both callbacks re-enable it.
                v.setClickable(false);
                RotateAnimation nicknameAnimation = new RotateAnimation(0, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                nicknameAnimation.setDuration(1000);
                nicknameAnimation.setRepeatCount(0);
                v.startAnimation(nicknameAnimation);

                // The second argument 1 makes the response's "content" a nickname, which is shown
                // and also stored on the current user.
                MyModel.instance().getRandomInfo(StringUtil.toIntValue(offsetId), 1, XApplication.getCurrentUser().getGender(), new AmayaModel.SUCCESS_JSON() {
                            @Override
                            public void success_json(JSONObject jsonObject) {
                                nickname.setText(jsonObject.getString("content"));
                                // Saves the new offset for the next press; initOtherViews writes
                                // the same tag.
                                v.setTag(jsonObject.get("offsetId"));
                                v.setClickable(true);
                                XApplication.getCurrentUser().setNickname(jsonObject.getString("content"));
                            }
                        }, new AmayaModel.ERROR() {

                            @Override
                            public void error(int code, String errorMsg) {
                                v.setClickable(true);
                                Toast.makeText(UserSettingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                );
                break;

            case R.id.usersetting_avatar_refresh:
                hideKeyBoard();
                // Same paging scheme as the nickname refresh, kept in this view's own tag.
                Object avatarOffsetId = v.getTag();

                if (avatarOffsetId == null) {
                    avatarOffsetId = "0";
                }

                v.setClickable(false);
                RotateAnimation avatarAnimation = new RotateAnimation(0, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                avatarAnimation.setDuration(1000);
                avatarAnimation.setRepeatCount(0);
                v.startAnimation(avatarAnimation);

                // With second argument 2 the "content" is an image URL, displayed in the avatar
                // view and stored as the user's avatar.
                MyModel.instance().getRandomInfo(StringUtil.toIntValue(avatarOffsetId), 2, XApplication.getCurrentUser().getGender(), new AmayaModel.SUCCESS_JSON() {

                            @Override
                            public void success_json(JSONObject jsonObject) {
                                XApplication.getImageLoader().displayImage(jsonObject.getString("content"), avatar);
                                v.setTag(jsonObject.get("offsetId"));
                                v.setClickable(true);
                                XApplication.getCurrentUser().setAvatar(jsonObject.getString("content"));
                            }
                        }, new AmayaModel.ERROR() {
                            @Override
                            public void error(int code, String errorMsg) {
                                Toast.makeText(UserSettingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                v.setClickable(true);
                            }
                        }
                );
                break;

            case R.id.usersetting_avatar:
                hideKeyBoard();
                // Opens a single-image, editable gallery pick; the result arrives in
                // galleryFinalCallBack.
                GalleryFinalUtil.loadSignleAndEidtGalleryFinal(this, galleryFinalCallBack);
                break;

            case R.id.usersetting_done_text_btn:
                // 头像不能为空
                if (StringUtil.isBlank(XApplication.getCurrentUser().getAvatar())) {
                    // Checked first, so an empty avatar stops the submit before the nickname or
                    // birthday is looked at.
                    Toast.makeText(this, "头像不能为空", Toast.LENGTH_LONG).show();
                    break;
                }

                // 昵称不能为空
                String nameStr = nickname.getText().toString().trim();
                // Trimmed before checking, so a nickname of only spaces is rejected.
                if (StringUtil.isBlank(nameStr)) {
                    Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
                    break;
                }

                // 年龄不能为空
                String birthDay = birthday.getText().toString();
                // Only emptiness is checked; the text is sent as shown, whether from a default,
                // the picker, or the layout.
                if (StringUtil.isEmpty(birthDay)) {
                    Toast.makeText(this, "年龄不能为空", Toast.LENGTH_LONG).show();
                    break;
                }

                // The edited text replaces any random nickname stored by the refresh callbacks.
                XApplication.getCurrentUser().setNickname(nameStr);

                // Four fields are sent; avatar and gender come from the current user, nickname and
                // birthday from the screen.
                Map<String, String> userInfo = new HashMap<>(4);
                userInfo.put("avatar", XApplication.getCurrentUser().getAvatar());
                userInfo.put("nickname", XApplication.getCurrentUser().getNickname());
                userInfo.put("birthday", birthDay);
                userInfo.put("gender", String.valueOf(XApplication.getCurrentUser().getGender()));
                // On success this dialog is not dismissed here; finish leads to onDestroy, which
                // dismisses it.
                DialogUtil.showLodingView(this, "提交中...");
                MyModel.instance().modify(userInfo,

                        new AmayaModel.SUCCESS_JSON() {
                            @Override
                            public void success_json(JSONObject jsonObject) {

                                // The current user already holds the submitted values, so they are
                                // read back from it rather than from the request map.
                                UserBrief userBrief = XApplication.getCurrentUser();
                                long viewId = userBrief.getViewId();
                                String token = userBrief.getToken();
                                String nickname = userBrief.getNickname();
                                String avatar = userBrief.getAvatar();
                                int myGender = userBrief.getGender();

                                SharedPrefrenceUtil.putLong(UserSettingActivity.this, SharedPrefrenceUtil.KEY_MY_VIEW_ID, viewId);
                                SharedPrefrenceUtil.putString(UserSettingActivity.this, SharedPrefrenceUtil.KEY_MY_TOKEN, token);
                                SharedPrefrenceUtil.putString(UserSettingActivity.this, SharedPrefrenceUtil.KEY_MY_NICKNAME, nickname);
                                SharedPrefrenceUtil.putString(UserSettingActivity.this, SharedPrefrenceUtil.KEY_MY_AVATAR, avatar);
                                SharedPrefrenceUtil.putInt(UserSettingActivity.this, SharedPrefrenceUtil.KEY_MY_GENDER, myGender);
                                // Marks profile setup as done in preferences alongside the user's
                                // id, token, nickname, avatar and gender.
                                SharedPrefrenceUtil.putBoolean(UserSettingActivity.this, SharedPrefrenceUtil.KEY_MY_USER_SETTING, true);

                                startActivity(new Intent(UserSettingActivity.this, MainActivity.class));
                                finish();
                            }
                        },

                        new AmayaModel.ERROR() {
                            @Override
                            public void error(int code, String errorMsg) {
                                // The error handler closes the loading dialog and shows a fixed
                                // toast, not the server's errorMsg; the user stays here and can
                                // submit again.
                                DialogUtil.dismissLodingView();
                                Toast.makeText(UserSettingActivity.this, "注册出错,请重试!", Toast.LENGTH_LONG).show();
                            }
                        }
                );
                break;
        }

    }

    /**
     * Shows the extra fields, spins the nickname icon once, and fetches a random nickname only
     * when the user has none yet, so changing gender later keeps an existing nickname.
     */
    private void initOtherViews() {
        if (othersContainer.getVisibility() == View.GONE) {
            othersContainer.setVisibility(View.VISIBLE);
        }
        RotateAnimation nicknameAnimation = new RotateAnimation(0, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        nicknameAnimation.setDuration(1000);
        nicknameAnimation.setRepeatCount(0);
        nicknameRefresh.startAnimation(nicknameAnimation);

        if (StringUtil.isBlank(XApplication.getCurrentUser().getNickname())) {

            // Starts paging at offset 0 and stores the returned offsetId on the refresh icon so a
            // later tap continues from there; unlike the tap handler it does not disable the icon.
            MyModel.instance().getRandomInfo(0l, 1, XApplication.getCurrentUser().getGender(), new AmayaModel.SUCCESS_JSON() {

                @Override
                public void success_json(JSONObject jsonObject) {
                    nickname.setText(jsonObject.getString("content"));
                    nicknameRefresh.setTag(jsonObject.get("offsetId"));
                    XApplication.getCurrentUser().setNickname(jsonObject.getString("content"));
                }
            }, new AmayaModel.ERROR() {
                @Override
                public void error(int code, String errorMsg) {
                    Toast.makeText(UserSettingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * EventBus calls this on the main thread when the token request started in
     * galleryFinalCallBack completes; it does nothing if no photo was picked.
     */
    public void onEventMainThread(AmayaEvent.GetQiNiuToken data) {
        // 上传用户头像
        if (photoInfoList != null && photoInfoList.size() > 0) {
            HashMap<String, String> map = data.map;
            String key = map.get("key");
            String token = map.get("token");
            // Only the first picked photo is uploaded.
            String filePath = photoInfoList.get(0).getPhotoPath();

            // The file is decoded at full size and then scaled and compressed to bytes by
            // ImageUtil before upload.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            byte[] compressBT = ImageUtil.zoomAndCompressForBytesByDefault(bitmap);

            // Uploads the bytes under the server-chosen key with its token; the final null passes
            // no extra upload options.
            XApplication.getUploadManager().put(compressBT, key, token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                            // A refused or failed upload stores nothing, so its URL is not used.
                            if (!info.isOK()) {
                                DialogUtil.dismissLodingView();
                                Toast.makeText(UserSettingActivity.this, "上传失败,请重试", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The avatar URL is the fixed host prefix plus the upload key.
                            XApplication.getCurrentUser().setAvatar("http://cdn.example/" + key);
                            // Saves the avatar field to the server now, separately from the full
                            // submit on the done button.
                            MyModel.instance().modifyDetail("avatar", XApplication.getCurrentUser().getAvatar());
                            XApplication.getImageLoader().displayImage(XApplication.getCurrentUser().getAvatar(), avatar);
                            DialogUtil.dismissLodingView();
                        }
                    }

                    , null);
        }
    }

    /**
     * Photos from the last successful gallery pick; read when the upload token arrives.
     */
    private List<PhotoInfo> photoInfoList;

    private GalleryFinal.OnHanlderResultCallback galleryFinalCallBack
            = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // Empty or null results are ignored, so no loading dialog or token request starts.
            if (resultList != null && resultList.size() > 0) {
                photoInfoList = resultList;
                DialogUtil.showLodingView(UserSettingActivity.this, "上传中");
                // Its result comes back as an AmayaEvent.GetQiNiuToken event, not through a
                // callback here.
                MyModel.instance().getQiNiuToken();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(UserSettingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Uses the nickname box's window token, the only text input on this screen.
     */
    private void hideKeyBoard() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nickname.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closes any loading dialog still open, such as after a successful submit.
        DialogUtil.dismissLodingView();
    }

    /**
     * Static, so the last Y is shared by all instances and kept after this screen is closed.
     */
    public static double mPreviousY = 0.0d;
    /**
     * Vertical movement, in pixels, needed before the keyboard is hidden again.
     */
    public static final int touchMoveDistance = 15;

    /**
     * 隐藏键盘
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        // Passes the event to the activity's own touch handling before the drag check.
        super.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            double currentY = ev.getY();
            // The distance is taken from the Y stored when the keyboard was last hidden (0.0 at
            // first), since mPreviousY only changes after a move beyond 15 either way.
            double distanceY = currentY - mPreviousY;
            // 下滑
            if (distanceY < -touchMoveDistance) {
                mPreviousY = currentY;
                hideKeyBoard();
            }
            // 上拉
            else if (distanceY > touchMoveDistance) {
                mPreviousY = currentY;
                hideKeyBoard();
            }
        }
        // Returning false leaves the event to the ScrollView so scrolling still works.
        return false;
    }
}
