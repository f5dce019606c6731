/*
 * Builds a profile screen: a balance header with withdraw or charge controls, avatar, intro-video
 * status, VIP badge, contact icons, an album grid and editable detail rows. onCreateView binds the
 * views and calls init, which registers on the default EventBus and calls initData. Profile data
 * returns as a MY_USER_ALL_INFO event, and account data returns through a callback. Photo uploads
 * run as a chain: a GalleryFinal callback stores the pick and requests Qiniu tokens, a token event
 * uploads compressed bytes, and addPicture reports back as MY_PHOTO_ADD_SUCCESS, which extends
 * albumList.
 */
package com.ixvilia.im.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.MyActivity;
import com.ixvilia.im.activity.MySettingActivity;
import com.ixvilia.im.activity.MyWishActivity;
import com.ixvilia.im.activity.PayCornActivity;
import com.ixvilia.im.activity.PayDashuActivity;
import com.ixvilia.im.activity.VideoPlayActivity;
import com.ixvilia.im.activity.common.PhotoSelfBrowerFragrement;
import com.ixvilia.im.activity.common.WebViewActivity;
import com.ixvilia.im.adapter.MyAlbumsAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AmayaModel.SUCCESS_JSON;
import com.ixvilia.im.model.AuthModel;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.PayModel;
import com.ixvilia.im.model.WishesModel;
import com.ixvilia.im.util.AnimatorUtil;
import com.ixvilia.im.util.CollectionUtils;
import com.ixvilia.im.util.DateUtil;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.GalleryFinalUtil;
import com.ixvilia.im.util.ImageUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.StringUtil;
import com.ixvilia.im.view.MGridView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint's ValidFragment check is suppressed because of the constructor that takes a view id. When
 * the framework recreates a fragment it uses the no-argument constructor, so userViewId stays 0
 * unless setUserViewId runs before onCreateView. The class is also the OnClickListener for most
 * header, detail and album views, and onClick tells them apart by view id.
 */
@SuppressLint("ValidFragment")
public class MyFragment extends PhotoSelfBrowerFragrement implements OnClickListener {

    private static final String TAG = MyFragment.class.getSimpleName();
    /**
     * Root returned by the parent's onCreateView and filled by setContentLayout. Every findById
     * lookup in this class starts from it, or from headerView and detailView, which are found
     * inside it.
     */
    private View viewContainer;
    private View headerView;
    private View detailView;
    /**
     * Album entries are string maps with the keys "type", "photoId" and "url". The field is
     * replaced by a new list when profile data arrives and when a photo is deleted. Each
     * replacement must also reach the adapter, either through setDataList or through a new
     * MyAlbumsAdapter.
     */
    private List<Map<String, String>> albumList;
    private MyAlbumsAdapter albumListViewAdapter;
    public MGridView albumListView;
    private View visitAllWishsView;
    /**
     * Photos picked for the public album or for the avatar. The GetMQiNiuToken handler checks this
     * list before selfPhotoInfoList, so onClick resets both lists before a multi-pick to keep an
     * old pick from steering the next upload.
     */
    private List<PhotoInfo> photoInfoList;
    /**
     * Server profile map from MY_USER_ALL_INFO, null until that event arrives. onClick reads
     * vipUrl, videoStatus and h5Url from it, and VIDEO_POST_INFO_SUCCESS writes videoStatus back
     * into it.
     */
    private Map<String, String> userDetail;
    private View h5View;
    /**
     * True when the shown profile belongs to the logged-in user. It decides whether the detail
     * rows get click listeners and whether the nickname row is shown.
     */
    private boolean isMy = false;
    private List<PhotoInfo> selfPhotoInfoList;
    /**
     * Local path of the private photo reported by MY_PHOTO_SELF_SUCCESS. It is kept until the
     * tagged token arrives, and the file is decoded for upload at that point.
     */
    private String photoSelfPath;
    /**
     * Filled by the account callback in initData and used to prefill the withdraw dialog. They
     * stay empty strings if that callback has not run yet.
     */
    private String alipayAccount = "";
    private String alipayRealName = "";
    private String withDrawTips = "";

    /**
     * The order matters. The parent must create the container before setContentLayout fills it,
     * and the lookups need the filled layout. init runs last because it registers for events and
     * starts requests whose results write into these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        viewContainer = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_my);

        // The adapter starts on an empty list, so the grid exists and can draw before any album
        // data arrives.
        albumList = new ArrayList<Map<String, String>>(0);
        albumListViewAdapter = new MyAlbumsAdapter(this, albumList);
        albumListView = ButterKnife.findById(viewContainer, R.id.view_my_albums);
        albumListView.setAdapter(albumListViewAdapter);
        headerView = ButterKnife.findById(viewContainer, R.id.view_my_header);
        detailView = ButterKnife.findById(viewContainer, R.id.view_my_detail);
        visitAllWishsView = ButterKnife.findById(viewContainer, R.id.view_my_wish_all);
        h5View = ButterKnife.findById(viewContainer, R.id.my_jump_to_h5);
        init();
        return viewContainer;
    }

    /**
     * Registers this fragment on the default EventBus so its onEventMainThread methods receive
     * model results on the main thread. unLoad removes the registration when the view is
     * destroyed.
     */
    private void init() {
        EventBus.getDefault().register(this);
        setTitle("个人中心");
        hidebtn_left();
        Button setBtn = ButterKnife.findById(viewContainer, R.id.base_title_text_right);
        setBtn.setVisibility(View.VISIBLE);
        setBtn.setOnClickListener(this);
        setBtn.setGravity(Gravity.CENTER);
        setBtn.setText("设置");
        // This listener replaces the one set just above. A tap on the settings button therefore
        // opens MySettingActivity directly instead of going through onClick.
        setBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyFragment.this.getActivity(), MySettingActivity.class);
                MyFragment.this.getActivity().startActivity(intent);
            }

        });
        // Passes the id given at construction or by setUserViewId. With the no-argument
        // constructor and no setter call, this is 0.
        initData(userViewId);
        // The loading view stays up until MY_USER_ALL_INFO arrives or unLoad runs; both of them
        // dismiss it.
        DialogUtil.showLodingView(getActivity(), "加载中");
        // When MyActivity hosts the fragment, the fragment's own title bar is hidden.
        if (getActivity() instanceof MyActivity) {
            super.hideTitleView();
        }
    }

    /**
     * Counterpart to init: it leaves the bus and removes a loading view that may still be showing
     * when the view goes away.
     */
    private void unLoad() {
        EventBus.getDefault().unregister(this);
        DialogUtil.dismissLodingView();
    }

    /**
     * Id of the profile being shown. It is read by initData, by the wish-list launch and by the
     * private-photo unlock check.
     */
    private long userViewId;

    public MyFragment() {
    }

    public MyFragment(long userViewId) {
        this.userViewId = userViewId;
    }

    /**
     * Compares the given id with the current user's id to set isMy; nothing here resets it to
     * false. The two requests run independently: getUserAllInfo answers through the
     * MY_USER_ALL_INFO event, and getUserAccount answers through the callback below. The header
     * and the rest of the profile may therefore fill in either order.
     */
    private void initData(long viewId) {
        if (viewId == XApplication.getCurrentUser().getViewId()) {
            isMy = true;
        }

        String viewIdStr = String.valueOf(userViewId);
        MyModel.instance().getUserAllInfo(viewIdStr);
        MyModel.instance().getUserAccount(new SUCCESS_JSON() {

            @Override
            public void success_json(JSONObject account) {
                // The account fields are read once. balanceDesc and withDrawDesc are then captured
                // by the question-mark listeners, so those dialogs show the values from this
                // response.
                String balance = account.getString("balance");
                String balanceException = account.getString("balanceException");
                String balanceDesc = account.getString("balanceDesc");
                String withDrawStatus = account.getString("withDrawStatus");
                String withDraw = account.getString("withDraw");
                String withDrawDesc = account.getString("withDrawDesc");
                alipayAccount = account.getString("alipayAccount");
                alipayRealName = account.getString("alipayName");
                withDrawTips = account.getString("withDrawTips");

                final TextView balanceText = ButterKnife.findById(headerView,
                        R.id.my_header_balance);
                ImageView balanceQuestion = ButterKnife.findById(headerView,
                        R.id.my_header_balance_question);
                // A non-blank balanceException replaces the number with that text. Otherwise the
                // animator is given toIntValue(balance) and a duration of 700 ms, and each update
                // writes the animated value into balanceText.
                if (StringUtil.isBlank(balanceException)) {
                    AnimatorUtil.performIntAnimator(StringUtil.toIntValue(balance),
                            new ValueAnimator.AnimatorUpdateListener() {
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    balanceText.setText(String.valueOf(animation.getAnimatedValue()));
                                }
                            }, 700);
                }
                else {
                    balanceText.setText(balanceException);
                }
                balanceQuestion.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUtil.getErrorAlertDialog(getActivity(), "提示", balanceDesc).show();
                    }
                });
                final TextView withDrawText = ButterKnife.findById(headerView,
                        R.id.my_header_withdraw_desc);
                // The same withDraw string labels both the description text and the withdraw
                // button. Which of the two is visible is decided below.
                withDrawText.setText(withDraw);
                final TextView withDrawButton = ButterKnife.findById(headerView,
                        R.id.my_header_withdraw_button);
                withDrawButton.setText(withDraw);
                final TextView chargeButton = ButterKnife.findById(headerView,
                        R.id.my_header_charge_button);
                ImageView withDrawQuestion = ButterKnife.findById(headerView,
                        R.id.my_header_withdraw_question);
                // All three controls are hidden first, so exactly one ends up visible. With gender
                // 2 and withDrawStatus "1" it is the withdraw button; with gender 2 and any other
                // status it is the description; with any other gender it is the charge button. The
                // gender read here is the logged-in user's, not the viewed profile's.
                chargeButton.setVisibility(View.GONE);
                withDrawText.setVisibility(View.GONE);
                withDrawButton.setVisibility(View.GONE);
                if (XApplication.getCurrentUser().getGender() == 2) {
                    if ("1".equals(withDrawStatus)) {
                        withDrawButton.setVisibility(View.VISIBLE);
                        withDrawButton.setOnClickListener(MyFragment.this);
                    }
                    else {
                        withDrawText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    withDrawText.setVisibility(View.GONE);
                    withDrawButton.setVisibility(View.GONE);
                    chargeButton.setVisibility(View.VISIBLE);
                    chargeButton.setOnClickListener(MyFragment.this);
                }
                withDrawQuestion.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUtil.getErrorAlertDialog(getActivity(), "提示", withDrawDesc).show();
                    }
                });
            }
        });
    }

    /**
     * Does nothing for an empty list. Otherwise the parent builds the browser popup starting at
     * currentItem and shows it pinned to the top of the root view.
     */
    private void initWithPhotoUrl(List<Map<String, String>> photoList, int currentItem) {
        if (photoList.size() > 0) {
            PopupWindow photoBrowerPopupWindow = initPhotoBrower(getActivity(), photoList,
                    currentItem);
            photoBrowerPopupWindow.showAtLocation(viewContainer, Gravity.TOP, 0, 0);
        }
    }

    /**
     * Unregistration is tied to the view's lifetime, matching the registration made from
     * onCreateView. This stops events from reaching views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unLoad();
    }

    /**
     * The settings button sits in the title bar. It is shown while the fragment is started and
     * hidden again in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        Button setBtn = ButterKnife.findById(viewContainer, R.id.base_title_text_right);
        setBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        Button setBtn = ButterKnife.findById(viewContainer, R.id.base_title_text_right);
        setBtn.setVisibility(View.GONE);
    }

    /**
     * Dismisses the loading view before checking the data, so an empty result still clears it but
     * leaves the screen unchanged. The map holds the profile under "user" and the album under
     * "photoList", and both are cast without checks. The status values arrive as strings, which is
     * why toIntValue and equals are used below.
     */
    public void onEventMainThread(AmayaEvent.MY_USER_ALL_INFO event) {
        Map<String, Object> data = event.data;
        DialogUtil.dismissLodingView();
        if (data.size() > 0) {
            // 用户信息
            userDetail = (Map<String, String>) data.get("user");
            String viewId = userDetail.get("viewId");
            String username = userDetail.get("username");
            String avatar = userDetail.get("avatar");
            String gender = userDetail.get("gender");
            String vipLevel = userDetail.get("vipLevel");
            String evaluateType = userDetail.get("evaluateType");
            String avatarStatus = userDetail.get("avatarStatus");
            String videoStatus = userDetail.get("videoStatus");
            int wxStatus = StringUtil.toIntValue(userDetail.get("wxStatus"));
            int qqStatus = StringUtil.toIntValue(userDetail.get("qqStatus"));
            int phoneStatus = StringUtil.toIntValue(userDetail.get("phoneStatus"));
            int displayH5 = StringUtil.toIntValue(userDetail.get("displayH5"));

            // The help row is hidden unless displayH5 is 1. Nothing here shows it again, so a
            // visible row comes from the layout.
            if (displayH5 != 1) {
                h5View.setVisibility(View.GONE);
            }

            ImageView videoPlay = ButterKnife.findById(headerView, R.id.view_header_video_play);
            videoPlay.setOnClickListener(this);
            videoPlay.setVisibility(View.VISIBLE);
            TextView videoStatusView = ButterKnife.findById(headerView,
                    R.id.view_header_video_status);
            View videoStatusContainerView = ButterKnife.findById(headerView,
                    R.id.view_header_video_status_container);
            // Video status codes map as follows. "2" shows the passed text in green with the play
            // icon. "3" shows the rejected text in red with the record icon. "1" shows the pending
            // text in green with the play icon. Any other value, including a missing one, hides
            // the status line and shows the record icon.
            if ("2".equals(videoStatus)) {
                videoStatusView.setText("形象视频已通过");
                videoStatusView.setTextColor(getResources().getColor(R.color.green_00cc66));
                videoStatusContainerView.setVisibility(View.VISIBLE);
                videoPlay.setImageResource(R.mipmap.icon_video_play);
            }
            else if ("3".equals(videoStatus)) {
                videoStatusView.setText("形象视频被拒绝");
                videoStatusView.setTextColor(getResources().getColor(R.color.red_common));
                videoStatusContainerView.setVisibility(View.VISIBLE);
                videoPlay.setImageResource(R.mipmap.icon_video_record);
            }
            else if ("1".equals(videoStatus)) {
                videoStatusView.setText("形象视频审核中");
                videoStatusView.setTextColor(getResources().getColor(R.color.green_00cc66));
                videoStatusContainerView.setVisibility(View.VISIBLE);
                videoPlay.setImageResource(R.mipmap.icon_video_play);
            }
            else {
                videoPlay.setImageResource(R.mipmap.icon_video_record);
                videoStatusContainerView.setVisibility(View.GONE);
            }

            ImageView avatarView = ButterKnife.findById(headerView, R.id.view_header_avatar_image);
            avatarView.setOnClickListener(this);
            View avatarDenyView = ButterKnife.findById(headerView,
                    R.id.view_header_avatar_status_deny);
            // Only avatarStatus "0" loads the avatar URL. Any other value, including null, shows
            // the default image together with the deny marker.
            if (!"0".equals(avatarStatus)) {
                avatarDenyView.setVisibility(View.VISIBLE);
                avatarView.setImageResource(R.mipmap.image_default);
            }
            else {
                XApplication.getImageLoader().displayImage(avatar, avatarView);
                avatarDenyView.setVisibility(View.GONE);
            }
            View albumDesc = viewContainer.findViewById(R.id.fragment_my_album_desc);
            // gender must be a numeric string, because Integer.valueOf throws on null or other
            // text. Values 2 and 1 set the title with a gender icon. Any other number keeps the
            // title set in init and hides the album description.
            if (Integer.valueOf(gender) == 2) {
                setTitle(username, R.mipmap.icon_female);
                albumDesc.setVisibility(View.VISIBLE);
            }
            else if (Integer.valueOf(gender) == 1) {
                setTitle(username, R.mipmap.icon_male);
                albumDesc.setVisibility(View.GONE);
            }
            else {
                albumDesc.setVisibility(View.GONE);
            }
            ImageView vIcon = ButterKnife.findById(headerView, R.id.view_my_header_v);
            // evaluateType 3 shows the V badge, and onClick opens a help page for it.
            if (StringUtil.toIntValue(evaluateType) == 3) {
                vIcon.setVisibility(View.VISIBLE);
                vIcon.setOnClickListener(this);
            }
            else {
                vIcon.setVisibility(View.GONE);
            }

            ImageView iconView = ButterKnife.findById(headerView, R.id.view_header_vip);
            // vipLevel 1 to 4 selects the silver, golden, diamond or fourth badge, and any other
            // number hides it. An empty value hides the badge without parsing, while a non-empty
            // value must parse as an integer. The click listener is attached whenever the value is
            // non-empty, but a hidden badge takes no taps.
            if (StringUtil.isNotEmpty(vipLevel)) {
                int vipLevelInt = Integer.valueOf(vipLevel).intValue();
                if (1 == vipLevelInt) {
                    iconView.setImageResource(R.mipmap.icon_dashu_silver);
                    iconView.setVisibility(View.VISIBLE);
                }
                else if (2 == vipLevelInt) {
                    iconView.setImageResource(R.mipmap.icon_dashu_golden);
                    iconView.setVisibility(View.VISIBLE);
                }
                else if (3 == vipLevelInt) {
                    iconView.setImageResource(R.mipmap.icon_dashu_diamond);
                    iconView.setVisibility(View.VISIBLE);
                }
                else if (4 == vipLevelInt) {
                    iconView.setImageResource(R.mipmap.icon_dashu_4);
                    iconView.setVisibility(View.VISIBLE);
                }
                else {
                    iconView.setVisibility(View.GONE);
                }
                iconView.setOnClickListener(this);
            }
            else {
                iconView.setVisibility(View.GONE);
            }
            TextView beDashuIcon = ButterKnife.findById(headerView, R.id.view_header_be_dashu);
            // The become-VIP prompt appears when no VIP badge is showing and the logged-in user's
            // gender is 1. This handler never hides it, so its hidden state comes from the layout.
            if (iconView.getVisibility() == View.GONE && XApplication.getCurrentUser().getGender() == 1) {
                beDashuIcon.setVisibility(View.VISIBLE);
                beDashuIcon.setOnClickListener(this);
            }
            // 相册
            albumList = (List<Map<String, String>>) data.get("photoList");
            albumListViewAdapter.setDataList(albumList);
            albumListViewAdapter.notifyDataSetChanged();

            visitAllWishsView.setOnClickListener(this);
            h5View.setOnClickListener(this);

            ImageView wxImage = ButterKnife.findById(headerView, R.id.my_contact_wx);
            wxImage.setOnClickListener(this);
            ImageView qqImage = ButterKnife.findById(headerView, R.id.my_contact_qq);
            qqImage.setOnClickListener(this);
            ImageView phoneImage = ButterKnife.findById(headerView, R.id.my_contact_phone);
            phoneImage.setOnClickListener(this);
            // Each contact icon with status 1 shows the coloured image and carries tag 1;
            // otherwise it shows the grey image with tag 0. All three icons open the same contact
            // dialog through onClick.
            if (wxStatus == 1) {
                wxImage.setImageResource(R.mipmap.icon_wx);
                wxImage.setTag(1);
            }
            else {
                wxImage.setImageResource(R.mipmap.icon_wx_unselected);
                wxImage.setTag(0);
            }
            if (qqStatus == 1) {
                qqImage.setImageResource(R.mipmap.icon_qq);
                qqImage.setTag(1);
            }
            else {
                qqImage.setImageResource(R.mipmap.icon_qq_unselected);
                qqImage.setTag(0);
            }
            if (phoneStatus == 1) {
                phoneImage.setImageResource(R.mipmap.icon_phone);
                phoneImage.setTag(1);
            }
            else {
                phoneImage.setImageResource(R.mipmap.icon_phone_unselected);
                phoneImage.setTag(0);
            }

            // The account id row shows the profile's viewId for both the user's own profile and
            // other profiles.
            TextView accountIdView = ButterKnife.findById(detailView,
                    R.id.my_detail_accountid);
            accountIdView.setText(viewId);
            final TextView nicknameView = ButterKnife.findById(detailView,
                    R.id.my_detail_nickname);
            // The nickname row is hidden for other users. For the logged-in user, a blank name
            // shows the placeholder so the row can still be tapped to edit it.
            if (!isMy) {
                View nicknameContainerView = ButterKnife.findById(detailView,
                        R.id.my_detail_nickname_container);
                nicknameContainerView.setVisibility(View.GONE);
            }
            else if (StringUtil.isBlank(username)) {
                nicknameView.setText("请填写");
            }
            else {
                nicknameView.setText(username);
            }
            nicknameView.setOnClickListener(this);

            TextView residenceView = ButterKnife.findById(detailView,
                    R.id.my_detail_residence);
            // Another user's residence row is hidden when empty. The logged-in user sees the
            // placeholder instead, so the row stays editable.
            if (!isMy && StringUtil.isEmpty(userDetail.get("residence"))) {
                View residenceContainerView = ButterKnife.findById(detailView,
                        R.id.my_detail_residence_container);
                residenceContainerView.setVisibility(View.GONE);
            }
            else {
                if (StringUtil.isEmpty(userDetail.get("residence"))) {
                    residenceView.setText("请填写");
                }
                else {
                    residenceView.setText(userDetail.get("residence"));
                }
            }
            // The editors change the logged-in user, so another user's rows are read-only.
            residenceView.setOnClickListener(isMy ? this : null);

            // Unlike residence, the job row stays visible for other users even when empty and
            // shows the placeholder; only its click listener depends on isMy.
            TextView jobView = ButterKnife.findById(detailView, R.id.my_detail_job);
            if (StringUtil.isEmpty(userDetail.get("job"))) {
                jobView.setText("请填写");
            }
            else {
                jobView.setText(userDetail.get("job"));
            }
            jobView.setOnClickListener(isMy ? this : null);

            TextView incomeView = ButterKnife.findById(detailView, R.id.my_detail_income);
            // "0" means no value was chosen and shows the placeholder. Otherwise the stored number
            // gets the unit suffix, so "10" becomes "10 万以上". Height and weight below follow the
            // same rule with "cm" and "kg".
            if ("0".equals(userDetail.get("income"))) {
                incomeView.setText("请选择");
            }
            else {
                incomeView.setText(userDetail.get("income") + " 万以上");
            }
            incomeView.setOnClickListener(isMy ? this : null);

            TextView heightView = ButterKnife.findById(detailView, R.id.my_detail_height);
            if ("0".equals(userDetail.get("height"))) {
                heightView.setText("请选择");
            }
            else {
                heightView.setText(userDetail.get("height") + " cm");
            }
            heightView.setOnClickListener(isMy ? this : null);

            TextView weightView = ButterKnife.findById(detailView, R.id.my_detail_weight);
            if ("0".equals(userDetail.get("weight"))) {
                weightView.setText("请选择");
            }
            else {
                weightView.setText(userDetail.get("weight") + " kg");
            }
            weightView.setOnClickListener(isMy ? this : null);

            // The birthday text is shown as stored. When onClick cannot parse it back with
            // DateUtil.parseDate, the picker starts from its default date.
            TextView birthdayView = ButterKnife.findById(detailView, R.id.my_detail_birthday);
            if (StringUtil.isEmpty(userDetail.get("birthday"))) {
                birthdayView.setText("请选择");
            }
            else {
                birthdayView.setText(userDetail.get("birthday"));
            }
            birthdayView.setOnClickListener(isMy ? this : null);

            TextView academicView = ButterKnife.findById(detailView, R.id.my_detail_academic);
            // An empty or "0" academic value shows the placeholder. Any other value is parsed as a
            // status and mapped through Academic, and unknown numbers fall back to BAOMI. For "3"
            // the row shows the name of LIANAI.
            String academic = String.valueOf(userDetail.get("academic"));
            if (StringUtil.isEmpty(academic) || "0".equals(academic)) {
                academicView.setText("请选择");
            }
            else {
                academicView.setText(Academic.getValueByStatus(
                        Integer.valueOf(academic))
                        .getName());
            }
            academicView.setOnClickListener(isMy ? this : null);

        }
    }

    /**
     * Only tag 5 starts an unlock check; other tags are ignored here. The answer arrives as
     * AUTH_PHOTOSELF_ABLE, carrying the same tag and photo id.
     */
    public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_BUTTON_CLICK event) {
        int tag = event.tag;
        if (tag == 5) {
            DialogUtil.showLodingView(getActivity(), "加载中...");
            long photoViewId = event.photoViewId;
            AuthModel.instance().checkPhotoselfAble(tag, userViewId, photoViewId);
        }
    }

    /**
     * Reveals a private photo once the server allows it: surplusCount must be positive and the
     * album must carry a non-blank url. The cell is found in the inherited photoContainerView by
     * the tag "photoself_" plus the photo id, so photo 42 is looked up as "photoself_42". If no
     * such cell exists, albumList is left unchanged.
     */
    public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_ABLE event) {
        DialogUtil.dismissLodingView();
        int type = event.tag;
        long photoId = event.photoViewId;
        JSONObject json = event.data;

        if (type == 5) {
            int surplusCount = json.getIntValue("surplusCount");
            if (surplusCount > 0) {
                JSONObject album = json.getJSONObject("album");
                if (album != null && !StringUtil.isBlank(album.getString("url"))) {
                    String url = album.getString("url");
                    DialogUtil.dismissLodingView();
                    View blurView = photoContainerView.findViewWithTag("photoself_" + photoId);
                    if (blurView != null) {
                        View buyButton = blurView.findViewById(R.id.common_photoself_buy);
                        ImageView image = (ImageView) blurView
                                .findViewById(R.id.common_photoself_image);
                        XApplication.getImageLoader().displayImage(url, image);
                        // Rewriting the matching entry to type "0" with the clear url lets later
                        // browsing through showBigPhotoByIndex show the unlocked image. The loop
                        // stops at the first id match.
                        for (Map<String, String> photo : albumList) {
                            if (String.valueOf(photoId).equals(photo.get("photoId"))) {
                                photo.put("type", "0");
                                photo.put("url", url);
                                break;
                            }
                        }
                        buyButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The path is kept in a field because the upload runs later, in the token handler, once the
     * token tagged TAG_IMAGE_PHOTO_SELF arrives.
     */
    public void onEventMainThread(AmayaEvent.MY_PHOTO_SELF_SUCCESS event) {
        DialogUtil.showLodingView(getActivity(), "上传中...");
        photoSelfPath = event.path;
        if (StringUtil.isNotBlank(photoSelfPath)) {
            // 获取七牛TOKEN
            MyModel.instance().getQiNiuTokenWithTag(AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS.TAG_IMAGE_PHOTO_SELF);
        }
    }

    /**
     * Only tags 3 and 5 are handled here. Tag 3 is the private photo requested in
     * MY_PHOTO_SELF_SUCCESS, and it is added as type 3 once the upload is stored. Tag 5 is the
     * avatar requested by galleryFinalCallBack.
     */
    public void onEventMainThread(AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS event) {
        int tag = event.tag;
        // Token events with any other tag are ignored here.
        if (tag == AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS.TAG_IMAGE_PHOTO_SELF) {
            String key = event.key;
            String token = event.token;
            // 七牛上传成功后，回调
            UpCompletionHandler completeHandler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
                    DialogUtil.dismissLodingView();
                    // A refused or failed upload stores nothing, so its URL is not used.
                    if (!info.isOK()) {
                        Toast.makeText(getActivity(), "上传失败,请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 获取七牛图片地址
                    String imageUrl = "http://img.sample-app.example/" + key;
                    // Registers the stored photo as type 3. The server's answer arrives as
                    // MY_PHOTO_ADD_SUCCESS.
                    MyModel.instance().addPicture(3, imageUrl);
                }
            };
            // The file is decoded when the token arrives, not when it was picked, so it must still
            // exist at photoSelfPath.
            Bitmap bitmap = BitmapFactory.decodeFile(photoSelfPath);
            byte[] compressBT = ImageUtil.zoomAndCompressForBytesByDefault(bitmap);
            XApplication.getUploadManager().put(compressBT, key, token, completeHandler, null);
        } else if (tag == AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS.TAG_IMAGE_AVATAR) {
            uploadAvatar(event.key, event.token);
        }
    }

    /**
     * The loading view is dismissed for every type, but only types 3 and 0 add a cell. A type-3
     * entry shows the blurred url so the private photo stays hidden, and a type-0 entry shows the
     * real url. The type-3 path updates the existing adapter, while the type-0 path builds a new
     * adapter over the same list.
     */
    @SuppressWarnings("unchecked")
    public void onEventMainThread(AmayaEvent.MY_PHOTO_ADD_SUCCESS event) {
        DialogUtil.dismissLodingView();
        int type = event.type;
        if (type == 3) {
            int id = event.id;
            String url = event.url;
            String blurImgurl = event.blurImgurl;

            Map<String, String> pic = new HashMap<String, String>(4);
            pic.put("type", String.valueOf(3));
            pic.put("photoId", String.valueOf(id));
            pic.put("url", blurImgurl);
            // Appends to the current albumList, which is the same list object the adapter last
            // received.
            albumList.add(pic);
            albumListViewAdapter.setDataList(albumList);
            albumListViewAdapter.notifyDataSetChanged();
        }
        else if (type == 0) {
            int id = event.id;
            String url = event.url;

            Map<String, String> pic = new HashMap<String, String>(4);
            pic.put("type", String.valueOf(0));
            pic.put("photoId", String.valueOf(id));
            pic.put("url", url);
            albumList.add(pic);
            albumListViewAdapter = new MyAlbumsAdapter(this, albumList);
            albumListView.setAdapter(albumListViewAdapter);
        }
    }

    /**
     * Avatar upload. It uses the first photo of photoInfoList, set by galleryFinalCallBack. Once
     * the upload is stored, the server detail, the global user, the stored preference and the
     * header image all receive the same URL.
     */
    private void uploadAvatar(String key, String token) {
        UpCompletionHandler completeHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
                DialogUtil.dismissLodingView();
                if (!info.isOK()) {
                    Toast.makeText(getActivity(), "上传失败,请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 获取七牛图片地址
                String imageUrl = "http://img.sample-app.example/" + key;
                // modifyDetail saves the avatar on the server. The global user and the stored
                // preference keep the new url for other screens, and the header image is updated
                // immediately.
                MyModel.instance().modifyDetail("avatar", imageUrl);
                XApplication.getCurrentUser().setAvatar(imageUrl);
                SharedPrefrenceUtil.putString(getActivity(), SharedPrefrenceUtil.KEY_MY_AVATAR, imageUrl);
                ImageView avatarView = ButterKnife.findById(headerView,
                        R.id.view_header_avatar_image);
                XApplication.getImageLoader().displayImage(imageUrl, avatarView);
            }
        };
        // The avatar flow picks a single photo, so only the first entry is uploaded.
        String filePath = photoInfoList.get(0).getPhotoPath();
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        byte[] compressBT = ImageUtil.zoomAndCompressForBytesByDefault(bitmap);
        XApplication.getUploadManager().put(compressBT, key, token, completeHandler, null);
    }

    /**
     * Chooses which list to upload by checking photoInfoList first. onClick empties both lists
     * before a multi-pick, so only the list filled by the chosen callback is non-empty. If fewer
     * tokens than photos arrive, nothing is uploaded and the loading view is dismissed.
     */
    public void onEventMainThread(AmayaEvent.GetMQiNiuToken event) {
        JSONArray tokens = event.tokens;
        if (CollectionUtils.isNotEmpty(photoInfoList)) {
            if (tokens.size() < photoInfoList.size()) {
                DialogUtil.dismissLodingView();
            }
            else {
                UpCompletionHandler completeHandler = new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
                        if (!info.isOK()) {
                            DialogUtil.dismissLodingView();
                            Toast.makeText(getActivity(), "上传失败,请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 获取七牛图片地址
                        String imageUrl = "http://img.sample-app.example/" + key;
                        MyLog.i(TAG, imageUrl);
                        MyModel.instance().addPicture(0, imageUrl);
                    }
                };
                // Each stored upload calls addPicture on its own, so one MY_PHOTO_ADD_SUCCESS
                // event follows per stored photo. That event handler dismisses the loading view,
                // and so does a refused upload, which adds nothing.
                for (int i = 0; i < photoInfoList.size(); i++) {
                    PhotoInfo photoInfo = photoInfoList.get(i);
                    Bitmap bitmap = BitmapFactory.decodeFile(photoInfo.getPhotoPath());
                    byte[] compressBT = ImageUtil.zoomAndCompressForBytesByDefault(bitmap);
                    // Token i pairs with photo i. For three photos and three tokens, photo 0 is
                    // uploaded with the key and token from entry 0, and so on. Tokens beyond the
                    // photo count are left unused.
                    JSONObject token = tokens.getJSONObject(i);
                    XApplication.getUploadManager().put(compressBT, token.getString("key"),
                            token.getString("token"), completeHandler, null);
                }
            }
        }
        else if (CollectionUtils.isNotEmpty(selfPhotoInfoList)) {
            if (tokens.size() < selfPhotoInfoList.size()) {
                DialogUtil.dismissLodingView();
            }
            else {
                UpCompletionHandler completeHandler = new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
                        if (!info.isOK()) {
                            DialogUtil.dismissLodingView();
                            Toast.makeText(getActivity(), "上传失败,请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 获取七牛图片地址
                        String imageUrl = "http://img.sample-app.example/" + key;
                        MyLog.i(TAG, imageUrl);
                        MyModel.instance().addPicture(3, imageUrl);
                    }
                };
                for (int i = 0; i < selfPhotoInfoList.size(); i++) {
                    PhotoInfo photoInfo = selfPhotoInfoList.get(i);
                    Bitmap bitmap = BitmapFactory.decodeFile(photoInfo.getPhotoPath());
                    byte[] compressBT = ImageUtil.zoomAndCompressForBytesByDefault(bitmap);
                    JSONObject token = tokens.getJSONObject(i);
                    XApplication.getUploadManager().put(compressBT, token.getString("key"),
                            token.getString("token"), completeHandler, null);
                }
            }
        }
    }

    /**
     * After a video is posted, the header shows the pending state and userDetail's videoStatus
     * becomes "1". The next tap on the video button therefore opens VideoPlayActivity with record
     * false.
     */
    public void onEventMainThread(AmayaEvent.VIDEO_POST_INFO_SUCCESS event) throws IOException {
        DialogUtil.dismissLodingView();
        TextView videoStatusView = ButterKnife.findById(headerView,
                R.id.view_header_video_status);
        View videoStatusContainerView = ButterKnife.findById(headerView,
                R.id.view_header_video_status_container);
        videoStatusView.setText("形象视频审核中");
        videoStatusView.setTextColor(getResources().getColor(R.color.green_00cc66));
        videoStatusContainerView.setVisibility(View.VISIBLE);
        userDetail.put("videoStatus", "1");
    }

    /**
     * Shows withdrawMsg in the description and hides the withdraw button, so the screen offers no
     * second withdrawal until account data is loaded again. The server's msg appears in a dialog.
     */
    public void onEventMainThread(AmayaEvent.PAY_WITHDRAW_SUCCESS event) throws IOException {
        DialogUtil.dismissLodingView();
        JSONObject result = event.data;
        result.getString("balanceMsg");
        String withdrawMsg = result.getString("withdrawMsg");
        final TextView withDrawText = ButterKnife.findById(headerView,
                R.id.my_header_withdraw_desc);
        withDrawText.setVisibility(View.VISIBLE);
        withDrawText.setText(withdrawMsg);
        ButterKnife.findById(headerView, R.id.my_header_withdraw_button).setVisibility(View.GONE);
        DialogUtil.getAlertDialog(getActivity(), "恭喜您", result.getString("msg")).show();
    }

    public void onEventMainThread(AmayaEvent.PAY_WITHDRAW_ERROR event) throws IOException {
        DialogUtil.dismissLodingView();
        String result = event.msg;
        DialogUtil.getAlertDialog(getActivity(), "失败", result).show();
    }

    /**
     * The new balance is the charged amount plus the number currently shown in balanceText. When
     * both are whole numbers, a shown balance of "120" and a corn value of "30" animate the text
     * toward 150 over 2000 ms.
     */
    public void onEventMainThread(AmayaEvent.PAY_CHARGE_CORN_SUCCESS event) throws IOException {
        DialogUtil.dismissLodingView();
        String result = event.corn;
        DialogUtil.getAlertDialog(getActivity(), "恭喜您", result).show();
        final TextView balanceText = ButterKnife.findById(headerView, R.id.my_header_balance);
        int cornCharge = StringUtil.toIntValue(result);
        int remainCharge = StringUtil.toIntValue(balanceText.getText().toString());
        AnimatorUtil.performIntAnimator(cornCharge
                + remainCharge,
                new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        balanceText.setText(String.valueOf(animation.getAnimatedValue()));
                    }
                }, 2000);
    }

    /**
     * Dispatches on view id. Any id not matched falls through to the last branch, which treats the
     * view's tag as an album-cell code.
     */
    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        if (viewId == R.id.view_header_vip) {// VIP
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", "帮助");
            // Before profile data has loaded, userDetail is null and the help page opens with an
            // empty url.
            intent.putExtra("url", userDetail == null ? "" : userDetail.get("vipUrl"));
            startActivity(intent);
        } else if (viewId == R.id.view_header_be_dashu) {// VIP
            Intent intent = new Intent(getActivity(), PayDashuActivity.class);
            // The charge branch passes toUserViewId as an int, while this branch passes the string
            // "0". Each activity must read the extra with the matching type.
            intent.putExtra("toUserViewId", "0");
            getActivity().startActivity(intent);
        } else if (viewId == R.id.view_header_avatar_image) {
            List<String> list = new ArrayList<String>(2);
            list.add("修改头像");
            list.add("查看大图");
            DialogUtil.showNotitleListDialog(getActivity(),
                    list, new ListCallback() {

                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView,
                                int which, CharSequence text) {
                            // Item 0 starts a single pick, whose result goes to
                            // galleryFinalCallBack. Item 1 opens the current user's avatar in the
                            // browser, not the viewed profile's.
                            if (which == 0) {
                                GalleryFinalUtil.loadSignleAndEidtGalleryFinal(getActivity(),
                                        galleryFinalCallBack);
                            }
                            else {
                                showBigPhotoByUrl(XApplication.getCurrentUser().getAvatar());
                            }
                        }
                    });
        } else if (viewId == R.id.view_header_video_play) {
            // 形象视频
            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
            // Recording is offered unless the video is pending ("1") or passed ("2"). A rejected
            // "3" or a missing status opens the player with record true.
            intent.putExtra("viewId", XApplication.getCurrentUser().getViewId());
            String videoStatus = userDetail.get("videoStatus");
            if (!"1".equals(videoStatus) && !"2".equals(videoStatus)) {
                intent.putExtra("record", true);
            }
            else {
                intent.putExtra("record", false);
            }
            startActivity(intent);
        } else if (viewId == R.id.my_header_withdraw_button) {
            // 提现
            final View customView = getActivity().getLayoutInflater().inflate(
                    R.layout.common_md_input_double, null);
            TextView desc = (TextView) customView.findViewById(R.id.desc);
            final TextView edittextOne = (TextView) customView.findViewById(R.id.edittext_one);
            final TextView edittextTwo = (TextView) customView.findViewById(R.id.edittext_two);
            // The dialog is prefilled with the tips and the Alipay details from the last account
            // response.
            desc.setText(withDrawTips);
            edittextOne.setText(alipayAccount);
            edittextTwo.setText(alipayRealName);
            // autoDismiss(false) keeps the dialog open after a button tap, so a blank field shows
            // a toast and the user can correct it. Both buttons therefore dismiss the dialog
            // explicitly.
            DialogUtil.getDialogBuilder(getActivity())
                    .title("提示")
                    .titleColorRes(R.color.green_common)
                    .customView(customView, true)
                    .btnSelector(R.drawable.md_btn_selector_green, DialogAction.POSITIVE)
                    .btnSelector(R.drawable.md_btn_selector_gray, DialogAction.NEGATIVE)
                    .positiveText("确定")
                    .negativeText("取消")
                    .positiveColorRes(R.color.white)
                    .negativeColorRes(R.color.white)
                    .neutralColorRes(R.color.white)
                    .autoDismiss(false)
                    .onPositive(new SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            String name = edittextOne.getText().toString();
                            String realName = edittextTwo.getText().toString();
                            // Both fields must be non-empty. The account is checked first, so if
                            // both are blank only the account toast appears.
                            if (name.length() <= 0) {
                                Toast.makeText(getActivity(), "请输入支付宝账号", Toast.LENGTH_LONG)
                                        .show();
                            } else if (realName.length() <= 0) {
                                Toast.makeText(getActivity(), "请输入支付宝姓名", Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                dialog.dismiss();
                                DialogUtil.showLodingView(getActivity(), "提现中...");
                                // The result arrives as PAY_WITHDRAW_SUCCESS or
                                // PAY_WITHDRAW_ERROR, and each of these dismisses the loading
                                // view.
                                PayModel.getInstance().withDraw(name, realName);
                            }
                        }
                    }).onNegative(new SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build().show();
        } else if (viewId == R.id.my_header_charge_button) {
            // 充值
            Intent intent = new Intent(getActivity(), PayCornActivity.class);
            intent.putExtra("toUserViewId", 0);
            getActivity().startActivity(intent);
        } else if (viewId == R.id.my_contact_wx || viewId == R.id.my_contact_qq || viewId == R.id.my_contact_phone) {
            // The dialog is built only after the current contact values are fetched, so it opens
            // prefilled. Which of the three icons was tapped makes no difference.
            DialogUtil.showLodingView(getContext(), "获取中...");
            WishesModel.instance().wishContact(XApplication.getCurrentUser().getViewId(),
                    new SUCCESS_JSON() {
                        @Override
                        public void success_json(JSONObject contact) {
                            DialogUtil.dismissLodingView();
                            String wx = contact.getString("contactWx");
                            String qq = contact.getString("contactQq");
                            String phone = contact.getString("contactPhone");
                            final ImageView wxButton = ButterKnife.findById(headerView,
                                    R.id.my_contact_wx);
                            final ImageView qqButton = ButterKnife.findById(headerView,
                                    R.id.my_contact_qq);
                            final ImageView phoneButton = ButterKnife.findById(headerView,
                                    R.id.my_contact_phone);
                            final View customView = getActivity().getLayoutInflater().inflate(
                                    R.layout.common_md_input_contact, null);
                            final TextView edittextOne = (TextView) customView
                                    .findViewById(R.id.edittext_one);
                            edittextOne.setText(wx);
                            final TextView edittextTwo = (TextView) customView
                                    .findViewById(R.id.edittext_two);
                            edittextTwo.setText(qq);
                            final TextView edittextThree = (TextView) customView
                                    .findViewById(R.id.edittext_three);
                            edittextThree.setText(phone);
                            MaterialDialog dialog = DialogUtil.getDialogBuilder(getActivity())
                                    .title("提示")
                                    .titleColorRes(R.color.green_common)
                                    .customView(customView, true)
                                    .btnSelector(R.drawable.md_btn_selector_green,
                                            DialogAction.POSITIVE)
                                    .btnSelector(R.drawable.md_btn_selector_gray,
                                            DialogAction.NEGATIVE)
                                    .positiveText("确定")
                                    .negativeText("取消")
                                    .positiveColorRes(R.color.white)
                                    .negativeColorRes(R.color.white)
                                    .neutralColorRes(R.color.white)
                                    .autoDismiss(false)
                                    .onPositive(new SingleButtonCallback() {

                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                            // The keyboard is hidden while the dialog's window
                                            // token is still valid, before the dialog is
                                            // dismissed.
                                            InputMethodManager imm = (InputMethodManager) getActivity()
                                                    .getSystemService(
                                                            Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(customView.getWindowToken(),
                                                    0);
                                            String wx = edittextOne.getText().toString();
                                            String qq = edittextTwo.getText().toString();
                                            String phone = edittextThree.getText().toString();
                                            // Icons are updated locally from the entered text
                                            // straight away, ahead of the server request. A blank
                                            // field turns its icon grey.
                                            if (StringUtil.isNotBlank(wx)) {
                                                wxButton.setImageResource(R.mipmap.icon_wx);
                                            } else {
                                                wxButton
                                                        .setImageResource(R.mipmap.icon_wx_unselected);
                                            }
                                            if (StringUtil.isNotBlank(qq)) {
                                                qqButton.setImageResource(R.mipmap.icon_qq);
                                            } else {
                                                qqButton
                                                        .setImageResource(R.mipmap.icon_qq_unselected);
                                            }
                                            if (StringUtil.isNotBlank(phone)) {
                                                phoneButton.setImageResource(R.mipmap.icon_phone);
                                            } else {
                                                phoneButton
                                                        .setImageResource(R.mipmap.icon_phone_unselected);
                                            }
                                            // All three values are sent, even if only one of them
                                            // changed.
                                            WishesModel.instance()
                                                    .modifyWishContact(wx, qq, phone);
                                            dialog.dismiss();
                                        }
                                    }).onNegative(new SingleButtonCallback() {

                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }).build();
                            dialog.show();
                        }
                    });
        } else if (viewId == R.id.view_my_wish_all) {
            // Passes the viewed profile's id, not the logged-in user's.
            Intent in = new Intent(getActivity(), MyWishActivity.class);
            in.putExtra("userViewId", userViewId);
            startActivity(in);
        } else if (viewId == R.id.my_jump_to_h5) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", "大叔帮帮忙");
            intent.putExtra("url", userDetail.get("h5Url"));
            startActivity(intent);
            MyLog.i("webview", "get in");
        } else if (viewId == R.id.my_detail_birthday) {
            final TextView birthDayView = (TextView) v;
            String dateText = birthDayView.getText().toString();
            final Calendar calendar = Calendar.getInstance();
            // A text that does not parse, such as the placeholder, starts the picker at
            // 1990-09-09.
            if (DateUtil.parseDate(dateText) != null) {
                calendar.setTime(DateUtil.parseDate(dateText));
            }
            else {
                calendar.setTime(DateUtil.parseDate("1990-09-09"));
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                int dayOfMonth) {
                            // Calendar and DatePickerDialog both count months from 0, so the
                            // picked values go straight in. Choosing 20 May 1995 gives
                            // "1995-05-20", which is shown in the row and sent as the birthday.
                            calendar.set(year, monthOfYear, dayOfMonth);
                            String birthDay = DateUtil.format(calendar.getTime().getTime(),
                                    "yyyy-MM-dd");
                            birthDayView.setText(birthDay);
                            MyModel.instance().modifyDetail("birthday", birthDay);
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
                    , calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setCancelable(true);
            datePickerDialog.show();
        } else if (viewId == R.id.my_detail_nickname) {
            final TextView nicknameView = (TextView) v;
            String nicknameText = nicknameView.getText().toString();
            // The placeholder is cleared so it is neither offered for editing nor saved as a real
            // nickname.
            if ("请填写".equals(nicknameText)) {
                nicknameText = "";
            }
            MaterialDialog dialog = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("昵称")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            EditText editText = (EditText) dialog.getCustomView().findViewById(
                                    R.id.my_dialog_edit_text);
                            // A saved nickname is written to the row, the server, the global user,
                            // the title and the stored preferences, so every copy agrees.
                            nicknameView.setText(editText.getText().toString());
                            MyModel.instance().modifyDetail("nickname",
                                    editText.getText().toString());
                            XApplication.getCurrentUser().setNickname(editText.getText().toString());
                            setTitle(editText.getText().toString());
                            SharedPrefrenceUtil.putString(getActivity(), SharedPrefrenceUtil.KEY_MY_NICKNAME, editText
                                    .getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            EditText editor = (EditText) dialog.getCustomView().findViewById(
                    R.id.my_dialog_edit_text);
            editor.setText(nicknameText);
            editor.setSelection(nicknameText.length());
            dialog.show();
        } else if (viewId == R.id.my_detail_income) {
            // Labels are built from getIncomeList, and the selection is mapped back through a
            // fresh call with the same index, so both lists must keep the same order. Choosing
            // index 2 yields 10, which is shown as "10 万以上" and sent as "10".
            List<Integer> incomeList = getIncomeList();
            List<String> items = new ArrayList<String>(incomeList.size());
            for (int i = 0; i < incomeList.size(); i++) {
                int num = incomeList.get(i);
                if (num == 0) {
                    items.add("保密");
                }
                else {
                    items.add(num + " 万及以上");
                }
            }
            DialogUtil.getListDialog(getActivity(), "年收入",
                    items, new ListCallback() {

                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView,
                                int which, CharSequence text) {
                            dialog.dismiss();
                            TextView incomeView = ButterKnife.findById(detailView,
                                    R.id.my_detail_income);
                            int num = getIncomeList().get(which);
                            incomeView.setText(num == 0 ? "保密" : num + " 万以上");
                            MyModel.instance().modifyDetail("income", String.valueOf(num));
                        }
                    });
        } else if (viewId == R.id.my_detail_height) {
            // Index 0 is the "保密" entry with value 0, and index 1 is 150 cm. The selected value is
            // read again from getHeightList, so label and value line up by index.
            List<Integer> heightList = getHeightList();
            List<String> items = new ArrayList<String>(heightList.size());
            for (int i = 0; i < heightList.size(); i++) {
                int num = heightList.get(i);
                if (num == 0) {
                    items.add("保密");
                }
                else {
                    items.add(num + " cm");
                }
            }
            DialogUtil.getListDialog(getActivity(), "身高", items,
                    new ListCallback() {

                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView,
                                int which, CharSequence text) {
                            dialog.dismiss();
                            TextView heightView = ButterKnife.findById(detailView,
                                    R.id.my_detail_height);
                            int num = getHeightList().get(which);
                            heightView.setText(num == 0 ? "保密" : num + " cm");
                            MyModel.instance().modifyDetail("height", String.valueOf(num));
                        }
                    });
        } else if (viewId == R.id.my_detail_weight) {
            // Works like height: index 0 sends 0 and index 3 sends 39 kg, both read back from
            // getWeightList.
            List<Integer> weightList = getWeightList();
            List<String> items = new ArrayList<String>(weightList.size());
            for (int i = 0; i < weightList.size(); i++) {
                int num = weightList.get(i);
                if (num == 0) {
                    items.add("保密");
                }
                else {
                    items.add(num + " kg");
                }
            }
            DialogUtil.getListDialog(getActivity(), "体重", items,
                    new ListCallback() {

                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView,
                                int which, CharSequence text) {
                            dialog.dismiss();
                            TextView weightView = ButterKnife.findById(detailView,
                                    R.id.my_detail_weight);
                            int num = getWeightList().get(which);
                            weightView.setText(num == 0 ? "保密" : num + " kg");
                            MyModel.instance().modifyDetail("weight", String.valueOf(num));
                        }
                    });
        } else if (viewId == R.id.my_detail_academic) {
            // Names come in declaration order, and statuses run from 1 to 6 in that order, so
            // index which maps to status which + 1. The first item sends "1" and the sixth sends
            // "6".
            List<String> items = Academic.getNameList();
            DialogUtil.getListDialog(getActivity(), "学历", items,
                    new ListCallback() {

                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView,
                                int which, CharSequence text) {
                            dialog.dismiss();
                            TextView academicView = ButterKnife.findById(detailView,
                                    R.id.my_detail_academic);
                            academicView.setText(Academic.getValueByStatus((which + 1)).getName());
                            MyModel.instance().modifyDetail("academic", String.valueOf(which + 1));
                        }
                    });
        } else if (viewId == R.id.my_detail_residence) {
            // Residence editing follows the nickname pattern. The placeholder is cleared first,
            // and the saved text goes to the server and the row.
            final TextView residenceView = (TextView) v;
            String residenceText = residenceView.getText().toString();
            if ("请填写".equals(residenceText)) {
                residenceText = "";
            }
            MaterialDialog dialog = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("常住地")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            dialog.dismiss();
                            EditText editText = (EditText) dialog.getCustomView().findViewById(
                                    R.id.my_dialog_edit_text);
                            MyModel.instance().modifyDetail("residence",
                                    editText.getText().toString());
                            residenceView.setText(editText.getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            EditText editor = (EditText) dialog.getCustomView().findViewById(
                    R.id.my_dialog_edit_text);
            editor.setText(residenceText);
            editor.setSelection(residenceText.length());
            dialog.show();
        } else if (viewId == R.id.my_detail_job) {
            // Job editing works like residence, and the entered text is saved as it is, even when
            // blank.
            final TextView jobView = (TextView) v;
            String jobText = jobView.getText().toString();
            if ("请填写".equals(jobText)) {
                jobText = "";
            }
            MaterialDialog dialog = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("职业")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            dialog.dismiss();
                            EditText editText = (EditText) dialog.getCustomView().findViewById(
                                    R.id.my_dialog_edit_text);
                            MyModel.instance().modifyDetail("job", editText.getText().toString());
                            jobView.setText(editText.getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            EditText editor = (EditText) dialog.getCustomView().findViewById(
                    R.id.my_dialog_edit_text);
            editor.setText(jobText);
            editor.setSelection(jobText.length());
            dialog.show();
        }else if(viewId == R.id.view_my_header_v){
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", "帮助");
            intent.putExtra("url", "http://api.sample-app.example/assets/h5/user_help_lv.html");
            startActivity(intent);
        } else {
            // album item: -1 adds photos, -3 adds private photos, otherwise the tag is a photo id
            String tag = String.valueOf(v.getTag());
            if (!StringUtil.isEmpty(tag)) {
                if (Integer.valueOf(tag) == MyAlbumsAdapter.IMAGE_TYPE_ADD) {
                    photoInfoList = new ArrayList<PhotoInfo>(8);
                    selfPhotoInfoList = new ArrayList<PhotoInfo>(8);
                    GalleryFinalUtil.loadMutiGalleryFinal(getContext(), albumGalleryFinalCallBack);
                }
                else if (Integer.valueOf(tag) == MyAlbumsAdapter.IMAGE_TYPE_ADD_SELF) {
                    photoInfoList = new ArrayList<PhotoInfo>(8);
                    selfPhotoInfoList = new ArrayList<PhotoInfo>(8);
                    GalleryFinalUtil.loadMutiGalleryFinal(getContext(), selfImageGalleryFinalCallBack);
                }
                else if (Integer.valueOf(tag) != MyAlbumsAdapter.IMAGE_TYPE_NONE) {
                    List<String> list = new ArrayList<String>(2);
                    list.add("查看大图");
                    list.add("删 除");
                    DialogUtil.showNotitleListDialog(getActivity(), list, new ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which,
                                CharSequence text) {
                            // Browsing opens at the index within albumList of the entry whose
                            // photoId equals the tag.
                            if (which == 0) {
                                for(Map<String, String> pic : albumList){
                                    if(pic.get("photoId").equals(tag)){
                                        showBigPhotoByIndex(albumList.indexOf(pic));
                                    }
                                }
                            }
                            else {
                                // The entry is removed locally right after the delete request is
                                // made, without waiting for the server's answer.
                                MyModel.instance().DeletePicture(Integer.valueOf(tag));
                                // A new list is built instead of removing entries while iterating
                                // albumList, which would throw ConcurrentModificationException. A
                                // new adapter then shows the new list.
                                List<Map<String, String>> keptAlbumList = new ArrayList<Map<String, String>>(
                                        albumList.size());
                                for (Map<String, String> pic : albumList) {
                                    if (!pic.get("photoId").equals(tag)) {
                                        keptAlbumList.add(pic);
                                    }
                                }
                                albumList = keptAlbumList;
                                albumListViewAdapter = new MyAlbumsAdapter(MyFragment.this, albumList);
                                albumListView.setAdapter(albumListViewAdapter);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Single-pick avatar flow: the token tagged TAG_IMAGE_AVATAR leads to uploadAvatar (the
     * untagged GetQiNiuToken event also answers the chat, feedback and voice screens). An empty
     * result does nothing.
     */
    private GalleryFinal.OnHanlderResultCallback galleryFinalCallBack = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            if (resultList != null && resultList.size() > 0) {
                // uploadAvatar reads the first entry of this list once the tagged token arrives.
                photoInfoList = resultList;
                DialogUtil.showLodingView(getActivity(), "上传中");
                // 获取七牛TOKEN
                MyModel.instance().getQiNiuTokenWithTag(AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS.TAG_IMAGE_AVATAR);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Public-album multi-pick. It requests one token per photo, and the batch is uploaded when
     * GetMQiNiuToken arrives, with each stored photo registered as type 0.
     */
    private GalleryFinal.OnHanlderResultCallback albumGalleryFinalCallBack = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            if (resultList != null && resultList.size() > 0) {
                DialogUtil.showLodingView(getActivity(), "上传中");
                photoInfoList = resultList;
                // 获取七牛TOKEN
                MyModel.instance().getMQiNiuToken(resultList.size());
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Private multi-pick that fills selfPhotoInfoList. Because onClick empties photoInfoList
     * before the pick, GetMQiNiuToken takes the private branch and registers each photo as type 3.
     */
    private GalleryFinal.OnHanlderResultCallback selfImageGalleryFinalCallBack = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            if (resultList != null && resultList.size() > 0) {
                DialogUtil.showLodingView(getActivity(), "上传中");
                selfPhotoInfoList = resultList;
                // 获取七牛TOKEN
                MyModel.instance().getMQiNiuToken(selfPhotoInfoList.size());
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Income thresholds in display order. A dialog item's index selects the value, and the detail
     * row shows it with the "万以上" suffix.
     */
    public List<Integer> getIncomeList() {
        List<Integer> incomeList = new ArrayList<Integer>(10);
        incomeList.add(1);
        incomeList.add(5);
        incomeList.add(10);
        incomeList.add(20);
        incomeList.add(30);
        incomeList.add(50);
        incomeList.add(100);
        incomeList.add(500);
        incomeList.add(1000);
        return incomeList;
    }

    /**
     * 21 entries: 0 for the undisclosed choice, then 150 to 188 in steps of 2. For example, i = 19
     * gives 19 * 2 + 150 = 188.
     */
    public List<Integer> getHeightList() {
        List<Integer> heightList = new ArrayList<Integer>(21);
        heightList.add(0);
        for (int i = 0; i < 20; i++) {
            heightList.add(i * 2 + 150);
        }
        return heightList;
    }

    /**
     * 31 entries: 0, then 35 to 93 in steps of 2. For example, i = 29 gives 29 * 2 + 35 = 93. The
     * capacity passed to ArrayList is only a starting size.
     */
    public List<Integer> getWeightList() {
        List<Integer> weightList = new ArrayList<Integer>(21);
        weightList.add(0);
        for (int i = 0; i < 30; i++) {
            weightList.add(i * 2 + 35);
        }
        return weightList;
    }

    /**
     * Wraps one url in the map shape the photo browser expects, so a single image can be shown
     * with the album browser.
     */
    private void showBigPhotoByUrl(String url) {
        List<Map<String, String>> urlList = new ArrayList<Map<String, String>>(1);
        Map<String, String> photo = new HashMap<String, String>(4);
        photo.put("url", url);
        urlList.add(photo);
        initWithPhotoUrl(urlList, 0);
    }

    /**
     * The index refers to albumList as it is at this moment; replacing the list changes which
     * entry the index points to.
     */
    private void showBigPhotoByIndex(int index) {
        initWithPhotoUrl(albumList, index);
    }

    public long getUserViewId() {
        return userViewId;
    }

    /**
     * Must be called before onCreateView to affect what loads, because initData runs only once,
     * from init.
     */
    public void setUserViewId(long userViewId) {
        this.userViewId = userViewId;
    }

    /**
     * Academic levels keyed by status 1 to 6 in declaration order; the academic dialog relies on
     * this order when it sends which + 1. getValueByStatus searches linearly and returns BAOMI for
     * any unknown status. The setters change the shared constant for all code that uses it.
     */
    enum Academic {
        BAOMI(1, "保密"), DANSHEN(2, "中学骨干"), LIANAI(3, "大学学霸"), MAOSILIANAI(4, "大学学渣"), YIHUN(5,
                "硕士精英"), FENJU(6, "博士人才");

        private int status;
        private String name;

        private Academic(int status, String name) {
            this.status = status;
            this.name = name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public static Academic getValueByStatus(int status) {
            for (Academic academic : Academic.values()) {
                if (academic.getStatus() == status) {
                    return academic;
                }
            }
            return BAOMI;
        }

        public static List<String> getNameList() {
            List<String> nameList = new ArrayList<String>(6);
            for (Academic academic : Academic.values()) {
                nameList.add(academic.getName());
            }
            return nameList;
        }
    }
}
