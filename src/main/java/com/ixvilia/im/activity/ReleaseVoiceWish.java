/*
 * Records one voice clip, uploads it and publishes it as a wish with its tag, its length and,
 * optionally, the current place. Recording ends in onFinish, which stores the file path and shows
 * the clip as the only list row. The publish button then asks MyModel for an upload token, and the
 * token event uploads the file and sends the wish through WishesModel. EventBus events, registered
 * in onCreate and unregistered in onDestroy, also deliver the chosen tag and the running time and
 * volume level during recording, while AMap network location fills the place fields shown when the
 * location toggle is on.
 */
package com.ixvilia.im.activity;

import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.adapter.VoiceListAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.WishesModel;
import com.ixvilia.im.model.beans.Recorder;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.view.AudioRecordButton;
import com.ixvilia.im.view.IssueAudioRecordButton;
import com.ixvilia.im.view.MediaManager;
import com.ixvilia.im.view.ToggleButton;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布语音愿望
 * 
 */
public class ReleaseVoiceWish extends BaseActivity implements IssueAudioRecordButton.AudioRecordFinishListener, AMapLocationListener, ToggleButton.OnToggleChanged {
    /**
     * Holds at most one recording, because each finish callback clears it before adding the new
     * clip.
     */
    private List<Recorder> mDatas = new ArrayList<Recorder>();
    private ArrayAdapter<Recorder> mAdapter;
    private ListView voiceList;
    /**
     * Share selections flipped by the three share icons in onClick; each starts false.
     */
    private boolean qq, weibo, wechat;
    private ImageView shareQQ, sharewechat, shareweibo;
    private ImageView voice, voiceAnim;
    private TextView time, tag, location;
    private ToggleButton mapSwitch;
    private String city, district;
    private LocationManagerProxy locationManagerProxy;
    /**
     * Stays null until the first successful location fix, which is how onLocationChanged
     * recognises that first fix; it and geoLng go into the wish as null if no fix ever arrived.
     */
    private Double geoLat;
    private Double geoLng;
    private AnimationDrawable animation;
    /**
     * File of the latest recording, set in onFinish; while it is null the publish button does
     * nothing.
     */
    private String path;
    private IssueAudioRecordButton btnRecord;
    private GridView gridView;
    private String seconds;
    /**
     * The ten volume icons, looked up by position with the recorder's level value.
     */
    private ArrayList<Integer> images;
    private int level;
    private FrameLayout voicePlay;
    private VoiceTagWindow voiceTagWindow;
    /**
     * Seconds sent as voiceLength; stays 0 until a time event reports more than 1 second.
     */
    private int voiceLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_release_voice_wish);

        voiceList = (ListView) findViewById(R.id.voiceList);
        tag = (TextView) findViewById(R.id.voice_tag_choice);
        time = (TextView) findViewById(R.id.scond_count);
        voice = (ImageView) findViewById(R.id.speak_size_image);
        mapSwitch = (ToggleButton) findViewById(R.id.release_wish_map_switch);
        location = (TextView) findViewById(R.id.release_wish_location);
        shareQQ = (ImageView) findViewById(R.id.share_qq);
        sharewechat = (ImageView) findViewById(R.id.share_wechat);
        shareweibo = (ImageView) findViewById(R.id.share_weibo);
        voicePlay = (FrameLayout) findViewById(R.id.layoutLength);
        shareQQ.setOnClickListener(this);
        sharewechat.setOnClickListener(this);
        shareweibo.setOnClickListener(this);
        EventBus.getDefault().register(this);

        // 发布按钮：先获取七牛上传凭证
        Button btnRight = getButtonRight();
        String type=getIntent().getStringExtra("type");
        // The intent's type extra becomes the initial tag, wrapped as #type#; the tag window can
        // replace it later through the choiceTag event.
        tag.setText("#" + type + "#");
        btnRight.setText("发布");
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing takes two steps, once a clip has been recorded. This only requests the
                // upload token, and the upload starts in onEventMainThread(GetQiNiuToken) when the
                // token event arrives.
                if (path != null) {
                    MyModel.instance().getQiNiuToken();
                }
            }
        });
        getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitle("愿望说");

        // Positions 0 to 9 of this list are what the GetTime handler indexes with level, and the
        // handler below reads level - 1, so the order of adds is the order of levels.
        images = new ArrayList<Integer>();
        images.add(R.mipmap.icon_index_volume1);
        images.add(R.mipmap.icon_index_volume2);
        images.add(R.mipmap.icon_index_volume3);
        images.add(R.mipmap.icon_index_volume4);
        images.add(R.mipmap.icon_index_volume5);
        images.add(R.mipmap.icon_index_volume6);
        images.add(R.mipmap.icon_index_volume7);
        images.add(R.mipmap.icon_index_volume8);
        images.add(R.mipmap.icon_index_volume9);
        images.add(R.mipmap.icon_index_volume10);

        mapSwitch.setOnToggleChanged(this);
        tag.setOnClickListener(this);

        initLocation();
        btnRecord = (IssueAudioRecordButton) findViewById(R.id.btnRecord);
        btnRecord.setAudioRecordFinishListener(this);

        mAdapter = new VoiceListAdapter(this, mDatas);
        voiceList.setAdapter(mAdapter);
        voiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.findViewById returns the first matching view inside the list; with the
                // single row mDatas allows, that is the tapped row's play frame.
                final FrameLayout voiceplay = (FrameLayout) parent.findViewById(R.id.layoutLength);
                voiceplay.setBackgroundResource(R.mipmap.playing);

                voiceAnim = (ImageView) view.findViewById(R.id.voice_anim);
                voiceAnim.setBackgroundResource(R.drawable.anim_play_audio);
                // Kept in a field so the completion callback stops the animation started by the
                // most recent tap.
                animation = (AnimationDrawable) voiceAnim.getBackground();
                animation.start();
                MediaManager.playSound(mDatas.get(position).getFilePath(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voiceplay.setBackgroundResource(R.mipmap.icon_play);
                        ReleaseVoiceWish.this.animation.stop();
                    }
                });
            }
        });

        // Created once here and shown from onClick when the tag text is tapped.
        voiceTagWindow = new VoiceTagWindow(this) ;

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.voice_tag_choice:
                // Shown centred vertically over the release_voice view; a picked tag comes back as
                // a choiceTag event.
                voiceTagWindow.showAtLocation((View) findViewById(R.id.release_voice), Gravity.CENTER_VERTICAL, 0, 0);
                break;
            // Each share icon flips its flag and swaps between the plain and selected icon, so two
            // taps return it to the starting state.
            case R.id.share_qq:
                if (qq) {
                    shareQQ.setImageResource(R.mipmap.icon_index_qq);
                    qq = !qq;
                } else {
                    shareQQ.setImageResource(R.mipmap.icon_index_qq_selected);
                    qq = !qq;
                }
                break;
            case R.id.share_wechat:
                if (wechat) {
                    wechat = !wechat;
                    sharewechat.setImageResource(R.mipmap.icon_index_wechat);
                } else {
                    wechat = !wechat;
                    sharewechat.setImageResource(R.mipmap.icon_index_wechat_selected);
                }
                break;
            case R.id.share_weibo:
                if (weibo) {
                    weibo = !weibo;
                    shareweibo.setImageResource(R.mipmap.icon_index_weibo);
                } else {
                    weibo = !weibo;
                    shareweibo.setImageResource(R.mipmap.icon_index_weibo_selected);
                }
                break;
        }

    }

    /**
     * 发愿望
     * @param data
     */
    public void onEventMainThread(AmayaEvent.GetQiNiuToken data) {
        HashMap<String, String> map = data.map;
        // The token event's map supplies both the upload token and the storage key; the same key
        // later forms the voice address.
        String token = map.get("token");
        String key = map.get("key");
        XApplication.getUploadManager().put(path, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {// key是后面的名称
                // A failed upload publishes nothing, says so and leaves the screen open to publish
                // again.
                if (!info.isOK()) {
                    Toast.makeText(ReleaseVoiceWish.this, "上传失败,请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The clip's public address is the fixed prefix followed by the storage key handed
                // back to this callback.
                String url = "http://voice-cdn.example/" + key;

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("voiceUrl", url);
                // Sent as a string, unlike type and data, which go in as numbers.
                map.put("voiceLength", "" + voiceLength);
                // No place is sent while 显示位置 is off. Before the first location fix, city and
                // district are null and this concatenates to "nullnull".
                map.put("location", mapSwitch.isToggleOn() ? city + district : "");
                map.put("lon", geoLng);
                // The label is the tag text with surrounding spaces removed, # signs included.
                map.put("label", tag.getText().toString().trim());
                map.put("lat", geoLat);
                map.put("type", 1);
                // Sent under "data" as the publish time in milliseconds since the epoch.
                map.put("data", System.currentTimeMillis());
                WishesModel.instance().sendVoiceWish(map);
                // Closes the screen once the upload has succeeded.
                finish();
            }
        }, null);
    }

    public void onEventMainThread(AmayaEvent.choiceTag data) {
        tag.setText(data.tag);
    }

    // 音量大小
    public void onEventMainThread(AmayaEvent.GetTime data) {
        HashMap<String, Object> map = data.map;
        // String.valueOf lets the time be stored in the event either as a number or as text, as
        // long as it reads as an integer.
        seconds = String.valueOf(map.get("time"));

        level = Integer.parseInt(String.valueOf(map.get("level")));
        // Only values above 1 replace voiceLength. For example, 1 keeps the previous value, while
        // 5 sets it to 5.
        if (Integer.parseInt(seconds) > 1) {
            voiceLength = Integer.parseInt(seconds);
        }
        time.setText(seconds + "s");

        MyLog.i("vvv", "" + level);
        // level indexes images directly here, so it must be from 0 to 9.
        voice.setImageResource(images.get(level));
    }

    /**
     * Posts message 1 to mHandler every 200 ms without end; an interrupted sleep is printed and
     * the loop carries on.
     */
    class VoiceLevel implements Runnable {

        public void run() {
            while (true) {
                try {
                    Thread.sleep(200);

                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MyLog.i("handler", "aa");
                // This path reads level - 1, so it expects a level from 1 to 10, one higher than
                // the GetTime handler does.
                voice.setImageResource(images.get(level - 1));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player so playback does not outlive the screen.
        MediaManager.release();
        // Stops the location fixes that initLocation requested.
        locationManagerProxy.removeUpdates(this);
        EventBus.getDefault().unregister(this);
    }

    protected void onPause() {
        super.onPause();
        // Playback follows the screen's visibility: a clip left playing pauses here and continues
        // in onResume.
        MediaManager.pause();
    }

    protected void onResume() {
        super.onResume();
        MediaManager.resume();
    }

    @Override
    public void onFinish(float second, String filePath) {
        // path is what the publish flow uploads, so each new recording replaces the previous one.
        path = filePath;
        MyLog.i("mediaPlay", filePath);
        Recorder recorder = new Recorder(second, filePath);
        mDatas.clear();
        mDatas.add(recorder);
        mAdapter.notifyDataSetChanged();

        tag.setVisibility(View.VISIBLE);
        voiceList.setVisibility(View.VISIBLE);
        // With one item this always selects position 0.
        voiceList.setSelection(mDatas.size() - 1);
    }

    /**
     * 定位设置
     * 
     * @param on
     */
    @Override
    public void onToggle(boolean on) {
        if (on) {
            // Turning the toggle on shows the last known city and district, the same text the wish
            // would send.
            location.setText(city + district);
        } else {
            location.setText("");
        }
    }

    private void initLocation() {
        locationManagerProxy = LocationManagerProxy.getInstance(this);
        // Asks the AMap network provider for fixes, passing 5000 as the minimum time in
        // milliseconds and 15 as the minimum distance; results arrive in
        // onLocationChanged(AMapLocation).
        locationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 5000, 15, this);
        // With GPS disabled, only network positioning feeds the fixes.
        locationManagerProxy.setGpsEnable(false);

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with error code 0 are used. The first successful fix also switches the
        // location toggle on; later ones keep the user's choice and show the place only while it
        // is on.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            if (geoLat == null) {
                mapSwitch.setToggleOn();
            }
            geoLat = aMapLocation.getLatitude();
            geoLng = aMapLocation.getLongitude();
            city = aMapLocation.getCity();
            district = aMapLocation.getDistrict();
            // Refreshes the label on every usable fix, clearing it while the toggle is off.
            location.setText(mapSwitch.isToggleOn() ? city + district : "");
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Fills the list the same way as onFinish but leaves path unset, so a clip reported only
     * through this listener cannot be published.
     */
    private class MyAudioRecordFinishListener implements AudioRecordButton.AudioRecordFinishListener {
        @Override
        public void onFinish(float second, String filePath) {

            Recorder recorder = new Recorder(second, filePath);
            mDatas.clear();
            mDatas.add(recorder);
            mAdapter.notifyDataSetChanged();

            tag.setVisibility(View.VISIBLE);
            voiceList.setVisibility(View.VISIBLE);
            voiceList.setSelection(mDatas.size() - 1);
        }
    }
}
