/*
 * Shows one user's short video under a profile header and, on the signed-in user's own page,
 * records, uploads and publishes a replacement. To view, onCreate reads the "viewId" and "record"
 * extras, and init registers with EventBus and then either asks VideoModel for the video or opens
 * the recorder; the VIDEO_GET_INFO_SUCCESS reply fills the header and prepares the VideoView. To
 * record, onActivityResult receives the recorder result and asks for two upload tokens; each
 * COMMON_QINIU_TOKEN_SUCCESS reply starts one upload, and the second successful upload posts both
 * URLs, which is answered by VIDEO_POST_INFO_SUCCESS. When someone else's video is played, the
 * play button goes through AuthModel.checkVideoAble and the AUTH_VIDEO_ABLE reply, which plays at
 * once or offers purchase and payment screens. Upload state lives in static fields shared across
 * instances, and the event handlers only fire between the registration in init and its removal in
 * onDestroy.
 */
package com.ixvilia.im.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AuthModel;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.VideoModel;
import com.ixvilia.im.model.beans.NWish;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.DisplayUtil;
import com.ixvilia.im.util.EncryptUtils;
import com.ixvilia.im.util.ImageUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.QuPaiContant;
import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;
import com.google.common.io.Files;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener so the play and chat buttons share one onClick; that method
 * calls super.onClick first, so BaseActivity sees each click before the handling here.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = VideoPlayActivity.class.getSimpleName();

    /**
     * These statics outlive any one activity instance, so upload state and URLs carry over to
     * later launches of this screen. finishedUploads counts the finished uploads of the current
     * image/video pair (0, 1 or 2).
     */
    private static int finishedUploads = 0;
    /**
     * Local path of the cover thumbnail from the recorder; it is only set when the result carries
     * at least one thumbnail, so otherwise the previous recording's path stays.
     */
    private static String imagePath;
    /**
     * CDN URL of the uploaded cover, set by the image upload handler; init with record true shows
     * whatever value a previous upload left here, or null if there was none.
     */
    private static String imageUrl;
    /**
     * Local file of the recording; the video upload reads it, and after publishing it is played
     * back from this path.
     */
    private static String videoPath;
    /**
     * CDN URL of the uploaded video, set by the video upload handler and sent with postVideo.
     */
    private static String videoUrl;
    /**
     * Recording length in whole seconds, converted from the recorder's nanosecond duration in
     * onActivityResult.
     */
    private static long videoTime;

    private View currentContainerView = null;
    /**
     * Whose video this screen shows, from the "viewId" extra (0 when absent); comparing it with
     * the signed-in user's id selects owner behaviour in onCreate and onClick.
     */
    private long userViewId = 0;
    /**
     * Id of the shown video, taken from the server reply; it stays 0 until VIDEO_GET_INFO_SUCCESS
     * arrives and is sent with access checks and purchases.
     */
    private long videoViewId = 0;

    private ImageView videoPlayButton;
    private ImageView videoCover;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_video_play);
        currentContainerView = findViewById(R.id.video_item);

        Intent intent = getIntent();
        // Missing extras fall back to id 0 and record false, so a plain launch fetches a video
        // from the server.
        userViewId = intent.getLongExtra("viewId", 0);
        boolean record = intent.getBooleanExtra("record", false);

        videoPlayButton = ButterKnife.findById(this, R.id.video_item_video_play_button);
        videoPlayButton.setOnClickListener(this);
        View chatButton = ButterKnife.findById(this, R.id.video_item_chat_button);
        chatButton.setOnClickListener(this);
        videoView = ButterKnife.findById(this, R.id.video_item_player);
        videoCover = ButterKnife.findById(this, R.id.video_item_player_cover);

        // The extra title-bar button, which reopens the recorder, appears only when the viewed id
        // is the signed-in user's own.
        if (userViewId == XApplication.getCurrentUser().getViewId()) {
            Button buttonRight = getButtonRight();
            buttonRight.setText("重录");
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startRecordActivity();
                }
            });

        }

        init(userViewId, record);
    }

    /**
     * With record true the current user is recording, so the header is filled from the local user
     * and the recorder opens; otherwise the video is fetched and comes back as
     * VIDEO_GET_INFO_SUCCESS.
     */
    private void init(long viewId, boolean record) {
        // Registering here, before any request is sent, ensures the reply events below are
        // delivered; onDestroy undoes it through unload.
        EventBus.getDefault().register(this);
        if (record) {
            ImageView avatar = ButterKnife.findById(this, R.id.video_item_avatar);
            ImageView vipIcon = ButterKnife.findById(this, R.id.video_item_vip);
            ImageView genderIcon = ButterKnife.findById(this, R.id.video_item_gender);
            TextView nickname = ButterKnife.findById(this, R.id.video_item_nickname);
            TextView locationText = ButterKnife.findById(this, R.id.video_item_location_text);
            TextView sendTime = ButterKnife.findById(this, R.id.video_item_send_time);

            XApplication.getImageLoader().displayImage(XApplication.getCurrentUser().getAvatar(), avatar);
            nickname.setText(XApplication.getCurrentUser().getNickname());
            setTitle(XApplication.getCurrentUser().getNickname());
            int vipLevel = XApplication.getCurrentUser().getVipLevel();
            // Levels 1 to 3 select the silver, golden or diamond badge and a red nickname; any
            // other level hides the badge and uses gray. For example, level 2 gives the golden
            // icon.
            if (vipLevel >= 1 && vipLevel <= 3) {
                vipIcon.setImageResource(vipLevel == 1 ? R.mipmap.icon_dashu_silver : vipLevel == 2 ? R.mipmap.icon_dashu_golden : R.mipmap.icon_dashu_diamond);
                vipIcon.setVisibility(View.VISIBLE);
                nickname.setTextColor(getResources().getColor(R.color.red));
            } else {
                vipIcon.setVisibility(View.GONE);
                nickname.setTextColor(getResources().getColor(R.color.gray_313131));
            }
            // Gender 1 shows the male icon; every other value, including 0, shows the female icon.
            if (XApplication.getCurrentUser().getGender() == 1) {
                genderIcon.setImageResource(R.mipmap.icon_male);
            } else {
                genderIcon.setImageResource(R.mipmap.icon_female);
            }
            locationText.setText(XApplication.getLoc().getLocation());

            // The send time is now, because the clip about to be recorded is new.
            sendTime.setText(NWish.formatWishTime(new Date().getTime()));

            XApplication.getImageLoader().displayImage(imageUrl, videoCover);

            // The Handler is created on the main thread, so the recorder launch runs on the main
            // looper about 50 ms later, after onCreate has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRecordActivity();
                }
            }, 50L);
        } else {
            // This loading dialog is closed in VIDEO_GET_INFO_SUCCESS, or later by onPrepared.
            DialogUtil.showLodingView(this, "加载中...");
            VideoModel.instance().getVideo(viewId);
        }
    }

    private void unload() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Points the shared VideoView at uri and prepares it without starting playback; playback
     * starts from the play button or playVideo. The loading dialog closes only in onPrepared, and
     * on completion the play button shows again so the user can replay.
     */
    private VideoView initVideoWithUri(Uri uri) {
        videoView.setVideoURI(uri);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(videoView);
        mediaController.show(2);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoPlayButton.setVisibility(View.VISIBLE);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                DialogUtil.dismissLodingView();
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                int destWidth = DisplayUtil.getScreenWidth(VideoPlayActivity.this);
                int destHeight;
                double ratio;
                // The view takes the full screen width and keeps the video's aspect ratio; both
                // branches reduce to height * screenWidth / width. E.g. 720x1280 on a 1080-wide
                // screen gives ratio 0.5 and height 1920. 1280x720 gives ratio 0.15625 and height
                // 607 after truncation. A reported width of 0 divides by zero in double
                // arithmetic, which yields Infinity or NaN rather than an exception.
                if (videoWidth > destWidth) {
                    ratio = (((double) videoWidth) - ((double) destWidth)) / ((double) videoWidth);
                    destHeight = (int) ((double) videoHeight * (1.0 - ratio));
                } else {
                    ratio = (((double) destWidth) - ((double) videoWidth)) / ((double) videoWidth);
                    destHeight = (int) ((double) videoHeight * (1 + ratio));
                }

                videoView.setLayoutParams(new FrameLayout.LayoutParams(destWidth, destHeight));
                videoView.requestFocus();
                videoView.requestLayout();
            }
        });
        return videoView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // finishedUploads must be back at 0 before the two token requests below. A count left over
        // from an earlier recording would otherwise make postVideo fire early or never.
        finishedUploads = 0;
        if (resultCode == RESULT_OK) {
            EditorResult result = new EditorResult(data);
            videoPath = result.getPath();
            // The recorder reports nanoseconds; for example, 12,500,000,000 becomes 12 seconds
            // because toSeconds truncates.
            videoTime = (int) TimeUnit.NANOSECONDS.toSeconds(result.getDuration());
            MyLog.i(TAG, "videoPath : " + videoPath);
            String[] videoImageArr = result.getThumbnail();
            if (videoImageArr != null && videoImageArr.length > 0) {
                // The last thumbnail in the array is used as the cover.
                imagePath = videoImageArr[videoImageArr.length - 1];
            }
            DialogUtil.showLodingView(this, "上传中...");
            // One token request per tag; the replies arrive as separate COMMON_QINIU_TOKEN_SUCCESS
            // events in either order, and the counter reset above makes the order irrelevant.
            MyModel.instance().getQiNiuTokenWithTag(AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS.TAG_VIDEO_IMAGE);
            MyModel.instance().getQiNiuTokenWithTag(AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS.TAG_VIDEO);
        } else {
            Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
            // Any non-OK result, including the user backing out of the recorder, shows the failure
            // toast and ends the screen.
            finish();
        }
    }

    /**
     * Fills the header from the reply's "user" object and the cover and player from its "video"
     * object; fastjson's getLongValue gives 0 when "viewId" is missing.
     */
    public void onEventMainThread(AmayaEvent.VIDEO_GET_INFO_SUCCESS event) {
        DialogUtil.dismissLodingView();
        JSONObject data = event.data;
        JSONObject userInfo = data.getJSONObject("user");
        JSONObject videoInfo = data.getJSONObject("video");
        videoViewId = videoInfo.getLongValue("viewId");
        ImageView avatar = ButterKnife.findById(this, R.id.video_item_avatar);
        ImageView vipIcon = ButterKnife.findById(this, R.id.video_item_vip);
        ImageView genderIcon = ButterKnife.findById(this, R.id.video_item_gender);
        TextView nickname = ButterKnife.findById(this, R.id.video_item_nickname);
        TextView locationText = ButterKnife.findById(this, R.id.video_item_location_text);
        TextView sendTime = ButterKnife.findById(this, R.id.video_item_send_time);

        XApplication.getImageLoader().displayImage(userInfo.getString("avatar"), avatar);
        nickname.setText(userInfo.getString("nickname"));
        setTitle(userInfo.getString("nickname"));

        // Same badge rule as in init but read from the reply: levels 1, 2 and 3 show a badge with
        // a red nickname, and anything else hides it.
        if (userInfo.getIntValue("vipLevel") == 1) {
            vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
            vipIcon.setVisibility(View.VISIBLE);
            nickname.setTextColor(getResources().getColor(R.color.red));
        } else if (userInfo.getIntValue("vipLevel") == 2) {
            vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
            vipIcon.setVisibility(View.VISIBLE);
            nickname.setTextColor(getResources().getColor(R.color.red));
        } else if (userInfo.getIntValue("vipLevel") == 3) {
            vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
            vipIcon.setVisibility(View.VISIBLE);
            nickname.setTextColor(getResources().getColor(R.color.red));
        } else {
            vipIcon.setVisibility(View.GONE);
            nickname.setTextColor(getResources().getColor(R.color.gray_313131));
        }

        if (userInfo.getIntValue("gender") == 1) {
            genderIcon.setImageResource(R.mipmap.icon_male);
        } else {
            genderIcon.setImageResource(R.mipmap.icon_female);
        }
        locationText.setText(userInfo.getString("location"));


        XApplication.getImageLoader().displayImage(videoInfo.getString("videoCover"), videoCover);

        // Only prepares the player; it stays hidden behind the cover until the play button is
        // pressed.
        initVideoWithUri(Uri.parse(videoInfo.getString("videoUrl")));
    }

    /**
     * After publishing, shows the new cover and play button and points the player at the local
     * file, so replaying the fresh recording needs no download.
     */
    public void onEventMainThread(AmayaEvent.VIDEO_POST_INFO_SUCCESS event) throws IOException {
        Toast.makeText(this, "视频上传成功", Toast.LENGTH_SHORT).show();
        videoCover.setVisibility(View.VISIBLE);
        videoPlayButton.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        XApplication.getImageLoader().displayImage(imageUrl, videoCover);
        initVideoWithUri(Uri.parse(videoPath));

    }

    /**
     * Routes a token reply by its tag: the image tag compresses the thumbnail and uploads its
     * bytes, and the video tag reads the whole recording and uploads it. Any exception while
     * preparing either upload, such as an unreadable file, shows the failure toast, closes the
     * dialog and ends the screen.
     */
    public void onEventMainThread(AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS event) throws IOException {
        try {
            String key = event.key;
            String token = event.token;

            if (AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS.TAG_VIDEO_IMAGE == event.tag) { //图片
                UpCompletionHandler completeHandler = new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                        // A failed upload takes the screen's failure path; its URL is not used.
                        if (!info.isOK()) {
                            Toast.makeText(VideoPlayActivity.this, "上传失败,请重试", Toast.LENGTH_SHORT).show();
                            DialogUtil.dismissLodingView();
                            finish();
                            return;
                        }
                        imageUrl = "http://cdn.example/" + key;
                        // Each token reply (tag 1 image, tag 2 video) starts one upload, and each
                        // successful completion adds one to finishedUploads. Whichever finishes
                        // second sees finishedUploads == 2 and posts both URLs, so postVideo runs
                        // once, after both uploads have succeeded.
                        finishedUploads++;
                        if (finishedUploads == 2) {
                            DialogUtil.dismissLodingView();
                            VideoModel.instance().postVideo(videoUrl, videoTime, imageUrl);
                        }
                    }
                };
                // Decodes the thumbnail from imagePath and compresses it through ImageUtil before
                // the bytes are uploaded under the key from the token reply.
                byte[] imageBytes = ImageUtil.compressForByte(ImageUtil.convertToBitmap(imagePath), 200);
                XApplication.getUploadManager().put(imageBytes, key, token, completeHandler, null);
            } else if (AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS.TAG_VIDEO == event.tag) { //视频
                UpCompletionHandler completeHandler = new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                        MyLog.i(VideoPlayActivity.class.getSimpleName() + " VIDEO : ", key);
                        if (!info.isOK()) {
                            Toast.makeText(VideoPlayActivity.this, "上传失败,请重试", Toast.LENGTH_SHORT).show();
                            DialogUtil.dismissLodingView();
                            finish();
                            return;
                        }
                        videoUrl = "http://cdn.example/" + key;
                        // Shares the counter with the image handler, so this handler posts only if
                        // the image upload has already succeeded.
                        finishedUploads++;
                        if (finishedUploads == 2) {
                            DialogUtil.dismissLodingView();
                            VideoModel.instance().postVideo(videoUrl, videoTime, imageUrl);
                        }
                    }
                };
                // Files.toByteArray loads the entire recording into memory before the upload
                // starts; an IOException here is caught below.
                byte[] videoBytes = Files.toByteArray(new File(videoPath));
                XApplication.getUploadManager().put(videoBytes, key, token, completeHandler, null);
            }
        } catch (Exception e) {
            Toast.makeText(this, "上传失败,请重试", Toast.LENGTH_SHORT).show();
            DialogUtil.dismissLodingView();
            finish();
        }
    }


    /**
     * Answers checkVideoAble. A positive surplusCount plays the video at once; otherwise the
     * dialog depends on the user's gender and on whether balance covers price, and only genders 1
     * and 2 get a dialog.
     */
    public void onEventMainThread(AmayaEvent.AUTH_VIDEO_ABLE event) {
        videoPlayButton.setClickable(true);
        JSONObject data = event.data;
        int surplusCount = data.getIntValue("surplusCount");
        int balance = data.getIntValue("balance");
        int price = data.getIntValue("price");
        String msg = data.getString("msg");
        final String timestamp = data.getString("timestamp");
        if (surplusCount > 0) {
            VideoView videoView = ButterKnife.findById(this, R.id.video_item_player);
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
            videoPlayButton.setVisibility(View.GONE);
            videoCover.setVisibility(View.GONE);
        } else {
            // For gender 2, enough balance brings a single-purchase offer, and too little brings a
            // top-up offer that opens PayCornActivity.
            if (XApplication.getCurrentUser().getGender() == 2) {
                DialogUtil.dismissLodingView();
                if (balance >= price) {
                    DialogUtil.getStackDialogBuilder(this).title("扣币提醒").content(msg).canceledOnTouchOutside(true).titleColorRes(R.color.green_common).positiveText("单次购买").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            DialogUtil.showLodingView(VideoPlayActivity.this, "缓冲中...");
                            // Signs the video id, the request path and the server's timestamp,
                            // captured as final for this callback; success returns as
                            // AUTH_VIDEO_PURCHUS_SUCCESS and failure as AUTH_VIDEO_PURCHUS_ERROR.
                            String sign = EncryptUtils.sign(videoViewId, "/v3/balance/video", timestamp);
                            AuthModel.instance().purchusVideo(videoViewId, sign);
                        }
                    }).neutralText("取消").onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    DialogUtil.getStackDialogBuilder(this).title("愿望币不足").content(msg).canceledOnTouchOutside(true).titleColorRes(R.color.red_common).negativeText("充值").onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            Intent intent = new Intent(VideoPlayActivity.this, PayCornActivity.class);
                            intent.putExtra("toUserViewId", userViewId);
                            startActivity(intent);
                        }
                    }).neutralText("取消").onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            } else if (XApplication.getCurrentUser().getGender() == 1) {
                DialogUtil.dismissLodingView();
                if (balance >= price) {
                    DialogUtil.getStackDialogBuilder(this).title("扣币提醒").content(msg).canceledOnTouchOutside(true).titleColorRes(R.color.green_common).positiveText("单次购买").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            DialogUtil.showLodingView(VideoPlayActivity.this, "缓冲中...");
                            String sign = EncryptUtils.sign(videoViewId, "/v3/balance/video", timestamp);
                            AuthModel.instance().purchusVideo(videoViewId, sign);
                        }
                    }).negativeText("成为大叔").onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            Intent intent = new Intent(VideoPlayActivity.this, PayDashuActivity.class);
                            intent.putExtra("toUserViewId", userViewId);
                            startActivity(intent);
                        }
                    }).neutralText("取消").onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    DialogUtil.getStackDialogBuilder(this).title("愿望币不足").content(msg).canceledOnTouchOutside(true).titleColorRes(R.color.red_common).positiveText("成为大叔").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            Intent intent = new Intent(VideoPlayActivity.this, PayDashuActivity.class);
                            intent.putExtra("toUserViewId", userViewId);
                            startActivity(intent);
                        }
                    }).negativeText("充值").onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            Intent intent = new Intent(VideoPlayActivity.this, PayCornActivity.class);
                            intent.putExtra("toUserViewId", userViewId);
                            startActivity(intent);
                        }
                    }).neutralText("取消").onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }
    }

    /**
     * A confirmed purchase starts the video that VIDEO_GET_INFO_SUCCESS already prepared.
     */
    public void onEventMainThread(AmayaEvent.AUTH_VIDEO_PURCHUS_SUCCESS event) {
        playVideo();
    }

    public void onEventMainThread(AmayaEvent.AUTH_VIDEO_PURCHUS_ERROR event) {
        DialogUtil.dismissLodingView();
        DialogUtil.getAlertDialog(this, "支付失败", event.msg).show();
    }

    /**
     * Configures the recorder session and opens it with request code 1, so its result returns
     * through onActivityResult. Any exception while building or launching ends the screen after
     * trying to free the front camera.
     */
    private void startRecordActivity() {
        try {
            MovieExportOptions movieOptions = new MovieExportOptions.Builder()
                    .setVideoProfile("high")
                    .setVideoBitrate(800000)
                    .setVideoPreset(QuPaiContant.DEFAULT_VIDEO_Preset)
                    .setVideoRateCRF(QuPaiContant.DEFAULT_VIDEO_RATE_CRF)
                    .setOutputVideoLevel(QuPaiContant.DEFAULT_VIDEO_LEVEL)
                    .setOutputVideoTune(QuPaiContant.DEFAULT_VIDEO_TUNE)
                    .configureMuxer(QuPaiContant.DEFAULT_VIDEO_MOV_FLAGS_KEY,
                            QuPaiContant.DEFAULT_VIDEO_MOV_FLAGS_VALUE)
                    .build();

            // Recordings are limited to between 5 and 15 seconds and to a square 480x480 frame,
            // with the export settings built above.
            VideoSessionCreateInfo sessionInfo = new VideoSessionCreateInfo.Builder()
                    .setOutputDurationLimit(15.0f)
                    .setOutputDurationMin(5.0)
                    .setMovieExportOptions(movieOptions)
                    .setBeautyProgress(80)
                    .setBeautySkinOn(true)
                    .setCameraFacing(1)
                    .setVideoSize(480, 480)
                    .setCaptureHeight(480.0f)
                    .setBeautySkinViewOn(true)
                    .setBeautyProgress(80)
                    .setFlashLightOn(true)
                    .setTimelineTimeIndicator(true)
                    .build();

            EditorCreateInfo editorInfo = new EditorCreateInfo();

            editorInfo.setSessionCreateInfo(sessionInfo);
            editorInfo.setNextIntent(null);

            editorInfo.setOutputThumbnailSize(640, 640);

            // The output path depends only on the signed-in user's id, so every recording uses the
            // same file name, and the thumbnail is written beside it with ".png" appended.
            String videoPath = VideoPlayActivity.newOutgoingFilePath(this);
            editorInfo.setOutputVideoPath(videoPath);
            editorInfo.setOutputThumbnailPath(videoPath + ".png");

            QupaiServiceImpl qupaiService = new QupaiServiceImpl.Builder().setEditorCreateInfo(editorInfo).build();
            qupaiService.showRecordPage(this, 1);
        } catch (Exception e) {
            // release the front camera in case the recorder left it open
            int cameraId = findFrontCamera();
            if (cameraId != -1) {
                try {
                    // Camera.open throws if the camera cannot be opened; that is caught and
                    // logged, and the screen still closes.
                    Camera camera = Camera.open(cameraId);
                    if (camera != null) {
                        camera.release();
                    }
                } catch (Exception ce) {
                    MyLog.e(ce.getMessage(), ce);
                }
            }
            finish();
            Toast.makeText(this, "录制失败,请清理后重试,如再次出现,请联系 \"官方客服\"解决", Toast.LENGTH_LONG).show();
            MyLog.e(e.getMessage(), e);
        }
    }

    /**
     * Joins the storage folder, a separator, the signed-in user's viewId and ".mp4"; for example,
     * id 42 gives ".../ixvilia/42.mp4".
     */
    public static String newOutgoingFilePath(Context context) {
        String storageDir = getStorageDir(context).getPath();
        String fileName = storageDir + File.separator + XApplication.getCurrentUser().getViewId() + ".mp4";
        return fileName;
    }

    private static File getStorageDir(Context context) {
        // Gives the "ixvilia" folder inside the app's external files subfolder "mounted".
        // getExternalFilesDir can return null when external storage is unavailable, and File then
        // treats "ixvilia" as a relative path. A failed mkdirs is only logged and the path is still
        // returned.
        File file = new File(context.getExternalFilesDir("mounted"), "ixvilia");
        if (!file.exists() && !file.mkdirs()) {
            Log.e("TAG", "Directory not created");
        }
        return file;
    }

    /**
     * Returns the index of the first camera that reports front facing, or -1 when none does,
     * including on a device with no cameras.
     */
    private int findFrontCamera() {
        int frontCamera = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCamera = i;
                break;
            }
        }
        return frontCamera;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.i(TAG, "onDestroy");
        // Removes the EventBus registration made in init, so no reply event reaches a destroyed
        // screen.
        unload();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        int id = v.getId();
        if (id == R.id.video_item_video_play_button) {
            if (userViewId == XApplication.getCurrentUser().getViewId()) {
                // The tag records that the buffering dialog has been shown once, so later presses
                // by the owner skip straight to playback.
                if (videoPlayButton.getTag() == null) {
                    DialogUtil.showLodingView(this, "视频缓冲中...");
                    videoPlayButton.setTag(1);
                }
                VideoView videoView = ButterKnife.findById(this, R.id.video_item_player);
                videoView.setVisibility(View.VISIBLE);
                videoCover.setVisibility(View.GONE);
                videoPlayButton.setVisibility(View.GONE);
                videoView.start();

            } else {
                DialogUtil.showLodingView(this, "视频缓冲中...");
                AuthModel.instance().checkVideoAble(userViewId, videoViewId);
            }
        } else if (id == R.id.video_item_chat_button) {
            // Pressing chat on one's own video does nothing.
            if (userViewId != XApplication.getCurrentUser().getViewId()) {
                Intent chatIn = new Intent(this, ChatActivity.class);
                chatIn.putExtra("userId", userViewId);
                startActivity(chatIn);
            }
        }

    }

    private void playVideoWithLoading() {
        DialogUtil.showLodingView(this, "视频缓冲中...");
        playVideo();
    }

    /**
     * Starts whatever URI initVideoWithUri last set; the view found by id is the one the videoView
     * field holds, and cover and play button are hidden while it plays.
     */
    private void playVideo() {
        VideoView videoView = ButterKnife.findById(this, R.id.video_item_player);
        videoView.setVisibility(View.VISIBLE);
        videoView.start();
        videoPlayButton.setVisibility(View.GONE);
        videoCover.setVisibility(View.GONE);
    }
}
