/*
 * Screen for writing and publishing a wish made of text, one or more uploaded photos and contact
 * details, driven largely by EventBus events. init registers the activity, requests the current
 * user and the saved contacts, and the MY_USER handler then fills the header and wires the image,
 * help, send and contact buttons. Picking photos requests one upload token per photo; the token
 * event uploads each photo, and upload completions fill imageUrlList, which both pager adapters
 * read and the delete, cover and send actions edit. Sending passes imageUrlList and the text to
 * WishesModel, and the send-result event navigates away on success or re-enables the send button
 * on failure.
 */
package com.ixvilia.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.common.PhotoBrowerActivity;
import com.ixvilia.im.activity.common.PhotoBrowerViewPager;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.WishesModel;
import com.ixvilia.im.model.beans.NWish;
import com.ixvilia.im.model.beans.User;
import com.ixvilia.im.util.CollectionUtils;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.GalleryFinalUtil;
import com.ixvilia.im.util.ImageUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.StringUtil;
import com.ixvilia.im.view.MediaManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WishSendActivity extends PhotoBrowerActivity implements
        View.OnClickListener, TextWatcher {

    private static final String TAG = WishSendActivity.class.getSimpleName();
    /**
     * Root of the wish item; its window token hides the keyboard, it anchors the photo browser
     * popup, and the failure branch of the send result looks up the send button under it.
     */
    private View rootView;//容器

    /**
     * Photos from the latest gallery pick, null until the first pick; its size sets how many
     * tokens are needed and how many upload completions end a batch.
     */
    private List<PhotoInfo> pickedPhotos;
    /**
     * URLs of uploaded photos in display order; the cover action moves an item to index 0, and the
     * whole list is what sendWish receives.
     */
    private List<String> imageUrlList;
    private PhotoBrowerViewPager imageViewPager;
    /**
     * Never updated in place: each change builds a new adapter and sets it on the pager.
     */
    private PagerAdapter imageViewPagerAdapter;
    private TextView imageIndicator;
    /**
     * Counts upload completions for the current batch, failed ones included; it is reset to 0 on
     * each new pick.
     */
    private int finishedUploads = 0;
    /**
     * Contact values loaded in init and edited in the contact dialog; a value that
     * StringUtil.isNotBlank rejects shows that channel's unselected icon.
     */
    private String wx;
    private String qq;
    private String phone;

    @Bind(R.id.common_wish_item_content)
    EditText wishContent;

    @Bind(R.id.common_wish_item_button_help)
    View helpBtn;

    @Bind(R.id.common_wish_contact_wx_icon)
    ImageView wxButton;

    @Bind(R.id.common_wish_contact_qq_icon)
    ImageView qqButton;

    @Bind(R.id.common_wish_contact_phone_icon)
    ImageView phoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content layout must be set before findViewById, or rootView is null.
        setContentLayout(R.layout.activity_wish_send);
        this.rootView = findViewById(R.id.common_wish_item);//根布局
        // init registers for events and starts the user and contact requests, so the MY_USER
        // handler cannot run before this call.
        init();
        initOther();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters after super.onDestroy so later events no longer reach this activity's views;
        // the loading view is dismissed in case an upload or send was still pending.
        unload();
    }

    /**
     * 初始化
     */
    private void init() {
        // Registration comes before the requests below so the events they lead to are delivered to
        // this activity.
        EventBus.getDefault().register(this);
        // Fills wishContent, helpBtn and the three contact icons through the generated binder; all
        // of them are used later in init.
        ButterKnife.bind(this);
        setTitle("发布愿望");
        // 语音愿望
        setTextButtonRight("语音", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the voice wish screen and passes the wish type as the "type" extra.
                startActivity(new Intent(WishSendActivity.this, ReleaseVoiceWish.class).putExtra("type", "小心愿"));
            }
        });

        // The return value is not used; the MY_USER handler below fills the header from a user
        // event.
        MyModel.instance().getUser(XApplication.getCurrentUser().getViewId());

        // Capacity 8 is only a sizing hint; the list grows with each successful upload.
        imageUrlList = new ArrayList<String>(8);

        imageViewPager = (PhotoBrowerViewPager) findViewById(R.id.image_viewpager);
        // Starts on the single placeholder page until photos have been uploaded.
        imageViewPagerAdapter = new ImageViewEmptyPagerAdapter();
        imageViewPager.setAdapter(imageViewPagerAdapter);
        // The activity is the page-change listener, so onPageScrolled below keeps imageIndicator
        // in step with the pager.
        imageViewPager.addOnPageChangeListener(this);
        imageViewPager.setCurrentItem(0);

        imageIndicator = (TextView) findViewById(R.id.common_wish_item_image_indicator);
        // onTextChanged enforces the 255-character limit and shows or hides the help button.
        wishContent.addTextChangedListener(this);

        // Fetches the saved contacts; each of the three fields picks the coloured or the
        // unselected icon on its own, the same way the contact dialog does.
        WishesModel.instance().wishContact(XApplication.getCurrentUser().getViewId(), new AmayaModel.SUCCESS_JSON() {

            @Override
            public void success_json(JSONObject json) {
                wx = json.getString("contactWx");
                qq = json.getString("contactQq");
                phone = json.getString("contactPhone");

                if (StringUtil.isNotBlank(wx)) {
                    wxButton.setImageResource(R.mipmap.icon_wx);
                } else {
                    wxButton.setImageResource(R.mipmap.icon_wx_unselected);
                }

                if (StringUtil.isNotBlank(qq)) {
                    qqButton.setImageResource(R.mipmap.icon_qq);
                } else {
                    qqButton.setImageResource(R.mipmap.icon_qq_unselected);
                }

                if (StringUtil.isNotBlank(phone)) {
                    phoneButton.setImageResource(R.mipmap.icon_phone);
                } else {
                    phoneButton.setImageResource(R.mipmap.icon_phone_unselected);
                }

            }
        });
    }

    /**
     * 卸载
     */
    private void unload() {
        EventBus.getDefault().unregister(this);
        MediaManager.release();
        DialogUtil.dismissLodingView();
    }

    /**
     * 收键盘
     */
    private void hideKeyBoard() {
        // Any exception is swallowed, so a failed hide never stops onClick, which calls this
        // before every dispatch.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * 延迟弹出键盘
     */
    private void showBoard() {
        // Forces the keyboard open 300 ms later from a TimerTask; each call creates its own Timer,
        // and the task runs on that Timer's thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) wishContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.SHOW_FORCED);
            }
        }, 300);
    }


    /**
     * 获取用户
     */
    public void onEventMainThread(AmayaEvent.MY_USER event) {
        // Fills the header from the event's user and then attaches listeners, so the image, help,
        // send and contact buttons do nothing until this event arrives.
        User user = event.user;

        ImageView avatar = ButterKnife.findById(this, R.id.common_wish_item_avatar);
        ImageView vipIcon = ButterKnife.findById(this, R.id.common_wish_item_vip);
        ImageView genderIcon = ButterKnife.findById(this, R.id.common_wish_item_gender);
        TextView nickname = ButterKnife.findById(this, R.id.common_wish_item_nickname);

        TextView locationText = ButterKnife.findById(this, R.id.common_wish_item_location_text);
        TextView sendTime = ButterKnife.findById(this, R.id.common_wish_item_send_time);

        XApplication.getImageLoader().displayImage(user.getAvatar(), avatar);
        nickname.setText(user.getNickname());

        // VIP level 1 keeps the layout's icon image and colours the nickname red; levels 2 to 4
        // swap the icon and leave the colour as it is; any other level hides the icon and uses
        // gray text.
        if (user.getVipLevel() == 1) {
            vipIcon.setVisibility(View.VISIBLE);
            nickname.setTextColor(getResources().getColor(R.color.red));
        } else if (user.getVipLevel() == 2) {
            vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
            vipIcon.setVisibility(View.VISIBLE);
        } else if (user.getVipLevel() == 3){
            vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
            vipIcon.setVisibility(View.VISIBLE);
        } else if (user.getVipLevel() == 4) {
            vipIcon.setImageResource(R.mipmap.icon_dashu_4);
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
            nickname.setTextColor(getResources().getColor(R.color.gray_313131));
        }

        // Gender 1 shows the male icon; every other value, 0 included, shows the female icon.
        if (user.getGender() == 1) {
            genderIcon.setImageResource(R.mipmap.icon_male);
        } else {
            genderIcon.setImageResource(R.mipmap.icon_female);
        }

        locationText.setText(XApplication.getLoc().getLocation());
        // The send time is formatted from the current time in milliseconds.
        sendTime.setText(NWish.formatWishTime(new Date().getTime())
        );
        wishContent.setHint("请写下您的愿望");

        TextView imageDeleteBtn = ButterKnife.findById(this, R.id.common_wish_item_image_delete);
        // Delete, cover, upload, help, send and the contact icons all go to onClick below, which
        // dispatches on the view id.
        imageDeleteBtn.setOnClickListener(this);

        TextView imageCoverBtn = ButterKnife.findById(this, R.id.common_wish_item_image_cover);
        imageCoverBtn.setOnClickListener(this);

        ImageView imageUploadBtn = ButterKnife.findById(this, R.id.common_wish_item_image_upload);
        imageUploadBtn.setOnClickListener(this);

        helpBtn.setOnClickListener(this);

        View sendWishBtn = ButterKnife.findById(this, R.id.wish_item_sender);
        sendWishBtn.setOnClickListener(this);

        wxButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
    }


    /**
     * 选择愿望模板
     */
    public void onEventMainThread(AmayaEvent.MAIN_WISH_TEMP_SELECTED event) {

        String wishTemplate = event.text;
        int index = wishTemplate.indexOf("____");
        if (index > -1) {
            wishTemplate = wishTemplate.replaceFirst("____", "  ");
            wishContent.setText(wishTemplate);
            //移动光标
            wishContent.setSelection(index + 1);

            //弹起键盘
            showBoard();
        } else {
            wishContent.setText(wishTemplate);
        }
        // Hidden even for an empty template, after onTextChanged has already run for the setText
        // above.
        helpBtn.setVisibility(View.GONE);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The base class handles every click first, then the keyboard is hidden before the id is
        // checked.
        super.onClick(v);
        int id = v.getId();
        hideKeyBoard();//收键盘

        if (id == R.id.common_wish_item_image_delete) {
            // Removes the URL of the current page and sets a new adapter: the placeholder adapter
            // once the list is empty, otherwise a fresh image adapter. An empty list only shows
            // the upload-first toast.
            int index = imageViewPager.getCurrentItem();

            if (0 < imageUrlList.size() && imageUrlList.size() >= index) {
                // 删除当前项
                imageUrlList.remove(index);

                // 设置空视图
                if (0 >= imageUrlList.size()) {
                    imageViewPagerAdapter = new ImageViewEmptyPagerAdapter();
                } else {
                    imageViewPagerAdapter = new ImageViewPagerAdapter();
                }
                imageViewPager.setAdapter(imageViewPagerAdapter);

                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
            } else {
                // 提示先上传生活照
                Toast.makeText(this, "请先上传生活照", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.common_wish_item_image_cover) {
            // Moves the current URL to the front; for example, [a, b, c] on page 2 becomes [c, a,
            // b], and the pager is rebuilt over the new order.
            int index = imageViewPager.getCurrentItem();

            if (0 < imageUrlList.size() && imageUrlList.size() >= index) {

                // 把当前项设置为封面
                String url = imageUrlList.get(index);
                imageUrlList.remove(index);
                imageUrlList.add(0, url);

                imageViewPagerAdapter = new ImageViewPagerAdapter();
                imageViewPager.setAdapter(imageViewPagerAdapter);

                Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
            } else {
                // 提示先上传生活照
                Toast.makeText(this, "请先上传生活照", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.image_viewpager) {
            // Only pages built by ImageViewPagerAdapter carry this id, so a tap on the placeholder
            // page matches no branch. Each URL becomes a map with "url" and type "0", and the
            // browser opens at the current page over rootView.
            if (CollectionUtils.isNotEmpty(imageUrlList)) {
                List<Map<String, String>> dataList = new ArrayList<Map<String, String>>(imageUrlList.size());

                for (String imageUrl : imageUrlList) {

                    Map<String, String> photo = new HashMap<String, String>(4);
                    photo.put("url", imageUrl);
                    photo.put("type", "0");

                    dataList.add(photo);
                }

                PopupWindow photoBrowerPopupWindow = initPhotoBrower(this, dataList, imageViewPager.getCurrentItem());
                photoBrowerPopupWindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
            }

        } else if (id == R.id.common_wish_item_image_upload) {
            // Opens multi-select in the gallery; the result arrives in mGalleryFinalCallBack.
            GalleryFinalUtil.loadMutiGalleryFinal(this, mGalleryFinalCallBack);

        } else if (id == R.id.common_wish_item_button_help) {
            Intent intent =  new Intent(this, WishSendHelpActivity.class);
            startActivity(intent);
        }

        // 发送愿望
        else if (id == R.id.wish_item_sender) {

            // Disabled at once so repeated taps cannot send twice; each validation failure
            // re-enables it, and after a send only the failure branch of the send-result handler
            // does.
            v.setEnabled(false);

            if (CollectionUtils.isEmpty(imageUrlList)) {
                Toast.makeText(WishSendActivity.this, "请先上传生活照", Toast.LENGTH_SHORT).show();
                v.setEnabled(true);

            } else if (StringUtil.isBlank(wishContent.getText().toString())) {
                Toast.makeText(WishSendActivity.this, "请填写您的愿望", Toast.LENGTH_SHORT).show();
                v.setEnabled(true);

            } else {
                DialogUtil.showLodingView(WishSendActivity.this, "正在发布");

                ButterKnife.findById(this, R.id.wish_item_sender).setEnabled(false);

                // The MAIN_WISH_SEND_RESULT handler below dismisses this loading view and reacts
                // to the outcome.
                WishesModel.instance().sendWish(imageUrlList, wishContent.getText().toString());
            }

            //编辑联系方式
        } else if (id == R.id.common_wish_contact_wx_icon
                || id == R.id.common_wish_contact_qq_icon
                || id == R.id.common_wish_contact_phone_icon) {

            // One dialog edits all three contacts, whichever icon was tapped, and is prefilled
            // from wx, qq and phone.
            final View view = getLayoutInflater().inflate(R.layout.common_md_input_contact, null);
            final TextView wxText = (TextView) view.findViewById(R.id.edittext_one);
            wxText.setText(wx);

            final TextView qqText = (TextView) view.findViewById(R.id.edittext_two);
            qqText.setText(qq);

            final TextView phoneText = (TextView) view.findViewById(R.id.edittext_three);
            phoneText.setText(phone);

            // With autoDismiss(false), the dialog stays open on a button press until that button's
            // callback calls dismiss, which both callbacks do.
            final MaterialDialog dialog = DialogUtil
                    .getDialogBuilder(this)
                    .title("提示")
                    .titleColorRes(R.color.green_common)
                    .customView(view, true)

                    .btnSelector(R.drawable.md_btn_selector_green, DialogAction.POSITIVE)
                    .btnSelector(R.drawable.md_btn_selector_gray, DialogAction.NEGATIVE)

                    .positiveText("确定")
                    .negativeText("取消")

                    .positiveColorRes(R.color.white)
                    .negativeColorRes(R.color.white)
                    .neutralColorRes(R.color.white)

                    .autoDismiss(false)

                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            //隐藏软键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                            // Stores the edited values in the fields, redraws the icons by the
                            // same blank-or-not rule as init, and passes all three values to
                            // modifyWishContact.
                            wx = wxText.getText().toString();
                            qq = qqText.getText().toString();
                            phone = phoneText.getText().toString();

                            if (StringUtil.isNotBlank(wx)) {
                                wxButton.setImageResource(R.mipmap.icon_wx);
                            } else {
                                wxButton.setImageResource(R.mipmap.icon_wx_unselected);
                            }

                            if (StringUtil.isNotBlank(qq)) {
                                qqButton.setImageResource(R.mipmap.icon_qq);
                            } else {
                                qqButton.setImageResource(R.mipmap.icon_qq_unselected);
                            }

                            if (StringUtil.isNotBlank(phone)) {
                                phoneButton.setImageResource(R.mipmap.icon_phone);
                            } else {
                                phoneButton.setImageResource(R.mipmap.icon_phone_unselected);
                            }

                            WishesModel.instance().modifyWishContact(wx, qq, phone);


                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();

            dialog.show();
        }
    }

    /**
     * 发送愿望结果
     */
    public void onEventMainThread(AmayaEvent.MAIN_WISH_SEND_RESULT event) {

        // to selects the outcome: TO_MAIN and TO_MY show a success dialog, and any other value is
        // treated as a failure.
        int to = event.to;
        final String msg = event.msg;

        DialogUtil.dismissLodingView();

        // 成功跳转首页
        if (to == AmayaEvent.MAIN_WISH_SEND_RESULT.TO_MAIN) {

            MaterialDialog dialog = DialogUtil.getDialogBuilder(this)
                    .title("发布成功")
                    .content(msg)
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();

                            // Finishes and opens MainActivity, then posts MAIN_HOME_ACTIVE 300 ms
                            // later through a Handler created here on the main thread.
                            finish();
                            startActivity(new Intent(WishSendActivity.this, MainActivity.class));

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new AmayaEvent.MAIN_HOME_ACTIVE());
                                }
                            }, 300);

                        }
                    }).build();
            dialog.show();

            // 成功跳转我的愿望
        } else if (to == AmayaEvent.MAIN_WISH_SEND_RESULT.TO_MY) {
            MaterialDialog dialog = DialogUtil.getDialogBuilder(this)
                    .title("发布成功")
                    .content(msg)
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();

                            Intent in = new Intent(WishSendActivity.this, MyWishActivity.class);
                            // Passes the current user's view id as "userViewId" before finishing
                            // this screen.
                            in.putExtra("userViewId", XApplication.getCurrentUser().getViewId());
                            startActivity(in);

                            finish();

                        }
                    }).build();
            dialog.show();

            // 失败
        } else {
            // Re-enables the send button that onClick disabled and shows the event's message in a
            // long toast.
            ButterKnife.findById(rootView, R.id.wish_item_sender).setEnabled(true);

            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 七牛返回
     */
    public void onEventMainThread(AmayaEvent.GetMQiNiuToken event) {

        // One token is needed per picked photo; with fewer tokens, the loading view is dismissed
        // and nothing is uploaded.
        JSONArray jsonArray = event.tokens;
        if (jsonArray.size() < pickedPhotos.size()) {
            DialogUtil.dismissLodingView();

        } else {
            // A single handler is shared by every upload in the batch, so its counter and list
            // updates cover all of them.
            UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                    // Every completion counts toward the batch, and a successful one appends its
                    // key's URL, so imageUrlList follows completion order, not pick order. The
                    // pager is rebuilt only once the count reaches the batch size.
                    String url = "http://images.example/" + key;

                    MyLog.i(TAG, url);

                    if (info.isOK()) {
                        imageUrlList.add(url);
                    }
                    finishedUploads++;

                    if (finishedUploads >= pickedPhotos.size()) {
                        DialogUtil.dismissLodingView();

                        // 设置适配器, 页面索引重置为0.
                        imageViewPagerAdapter = new ImageViewPagerAdapter();
                        imageViewPager.setAdapter(imageViewPagerAdapter);

                        // 设置索引提示
                        imageIndicator.setText(1 + " / " + pickedPhotos.size());
                    }
                }
            };

            // The photo at index i is uploaded with the key and token at index i of the token
            // array.
            for (int i = 0; i < pickedPhotos.size(); i++) {
                PhotoInfo photoInfo = pickedPhotos.get(i);
                // Each photo is decoded from its file path and compressed to bytes before it is
                // uploaded.
                Bitmap bitmap = BitmapFactory.decodeFile(photoInfo.getPhotoPath());
                byte[] bytes = ImageUtil.zoomAndCompressForBytesByDefault(bitmap);

                JSONObject token = jsonArray.getJSONObject(i);
                XApplication.getUploadManager().put(bytes,
                        token.getString("key"),
                        token.getString("token"),
                        upCompletionHandler,
                        null);
            }
        }
    }

    /**
     * Starts the upload pipeline: stores the pick, resets the counter and requests one token per
     * photo, and the GetMQiNiuToken handler continues once the tokens arrive.
     */
    private GalleryFinal.OnHanlderResultCallback mGalleryFinalCallBack = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // A null or empty pick is ignored. finishedUploads is reset before the tokens are
            // requested.
            if (resultList != null && resultList.size() > 0) {
                DialogUtil.showLodingView(WishSendActivity.this, "上传中");

                pickedPhotos = resultList;
                finishedUploads = 0;

                MyModel.instance().getMQiNiuToken(resultList.size());

                // Delete and cover become visible as soon as a non-empty pick is made, before any
                // upload has finished.
                ButterKnife.findById(WishSendActivity.this, R.id.common_wish_item_image_delete).setVisibility(View.VISIBLE);
                ButterKnife.findById(WishSendActivity.this, R.id.common_wish_item_image_cover).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Shows the gallery's error message and leaves the current photos unchanged.
            Toast.makeText(WishSendActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 文字变更监听
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Empty text shows the help button, and any text hides it. Text over 255 characters is cut
        // to its first 255: pasting 300 leaves 255, and the setText call re-enters this method,
        // which then sees 255 and only hides the button.
        if (StringUtil.isEmpty(wishContent.getText().toString())) {
            helpBtn.setVisibility(View.VISIBLE);
        } else {
            if (wishContent.getText().toString().length() > 255) {
                helpBtn.setVisibility(View.GONE);
                Toast.makeText(this, "最多输入255字符", Toast.LENGTH_SHORT).show();
                wishContent.setText(wishContent.getText().toString().substring(0, 255));
            } else {
                helpBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 滑动监听
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Shows a 1-based position, so page index 2 of 5 reads "3 / 5"; an empty list shows "0/0"
        // while the placeholder page is visible.
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        if (CollectionUtils.isEmpty(imageUrlList)) {
            imageIndicator.setText("0/0");
        } else {
            imageIndicator.setText((position + 1) + " / " + imageUrlList.size());
        }
    }

    /**
     * 空图片适配器
     */
    class ImageViewEmptyPagerAdapter extends PagerAdapter {

        /**
         * Supplies the single placeholder page shown while there are no uploaded photos.
         */
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            ImageView imageView = new ImageView(container.getContext());
            imageView.setImageResource(R.mipmap.image_default);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The page has no id, so its clicks reach onClick without matching any branch.
            imageView.setOnClickListener(WishSendActivity.this);

            container.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem; isViewFromObject works because each
            // page's view is also its key object.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }

    /**
     * 图片适配器
     */
    class ImageViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads imageUrlList directly, so list edits reach the pager through the new adapter
            // each edit sets.
            return imageUrlList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            ImageView imageView = new ImageView(container.getContext());

            imageView.setImageResource(R.mipmap.image_default);
            // Gives the page the pager's id so onClick recognises a tap on a photo and opens the
            // photo browser.
            imageView.setId(R.id.image_viewpager);
            // The default image stays until the image loader replaces it with the picture at this
            // URL.
            XApplication.getImageLoader().displayImage(imageUrlList.get(position), imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(WishSendActivity.this);

            container.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }

    /**
     * 特殊按钮处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;

        // Back finishes the activity directly and returns false without calling super; every other
        // key goes to the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();

            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

}
