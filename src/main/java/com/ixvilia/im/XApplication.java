/*
 * App-wide setup and shared state. onCreate stores the application instance, then configures image
 * loading, x.Ext, the chunked upload manager and a repeating alarm that starts WebSocketService;
 * it then reconnects push and starts the auth service. Screens reach these shared objects through
 * static getters, so each getter depends on onCreate having run first. The signed-in user and the
 * device location live in static fields and are rebuilt from SharedPreferences whenever they are
 * null. updateUserConfig writes preferences and then rebuilds the user; clearResource wipes
 * preferences, the cached user, the database instance, the socket and push.
 */
package com.ixvilia.im;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;

import com.ixvilia.im.model.AmayaVolley;
import com.ixvilia.im.model.beans.Loc;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.model.beans.UserConfig;
import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.PushUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.StringUtil;
import com.duanqu.qupai.upload.AuthService;
import com.duanqu.qupai.upload.QupaiAuthListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qiniu.android.common.Zone;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class XApplication extends MultiDexApplication {

    private static final String TAG = XApplication.class.getSimpleName();

    public static final String LIFE_KEY_HELP_CLICK = "key_help_click";

    /**
     * Created on the first getLifeCycle call and never reset by clearResource, so its entries last
     * for the whole process.
     */
    private static Map<String, String> lifeCycle = null;
    private static UploadManager uploadManager;
    /**
     * Public and mutable. getLoc reloads from preferences only while this is null, so a value
     * assigned here or through setLoc replaces the stored values until the process ends.
     */
    public static Loc loc;
    private static ImageLoader imageLoader;
    /**
     * Set at the start of onCreate. The static helpers below pass it to SharedPrefrenceUtil, so
     * they must not run before onCreate.
     */
    private static XApplication mContext = null;
    private static UserBrief user = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup because later steps, such as the PushUtil call, read it
        // back through getContext().
        mContext = this;
        AmayaVolley.init(this);
        initImageLoader();
        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志, 开启debug会影响性能.
        initQiNiu();
        //推送服务
        initPushService(1000 * 15);
        PushUtil.reconnectedIfNotConnected(getContext());
        initQuPai();
    }


    private void initQiNiu() {
        // With these values, files past the 512 KiB threshold are sent in 256 KiB pieces. For
        // example, a 1 MiB file goes up as 1048576 / 262144 = 4 chunks.
        Configuration config = new Configuration.Builder().chunkSize(256 * 1024) //分片上传时，每片的大小
                .putThreshhold(512 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)          // 链接超时
                .responseTimeout(60)         // 服务器响应超时
                .zone(Zone.zone0)        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .dns(new DnsManager(NetworkInfo.normal, new IResolver[]{new IResolver() {
                    // Upload hosts are looked up by the system resolver, not by a fixed public DNS server.
                    @Override
                    public Record[] resolve(Domain domain, NetworkInfo info) throws IOException {
                        // If the host cannot be resolved, getAllByName throws
                        // UnknownHostException, which is an IOException. That exception leaves
                        // this method and reaches the DNS manager instead of an empty array being
                        // returned.
                        InetAddress[] all = InetAddress.getAllByName(domain.domain);
                        Record[] records = new Record[all.length];
                        for (int i = 0; i < all.length; i++) {
                            // Every address is reported as an A record with a 600-second TTL,
                            // stamped with the current time in whole seconds since the epoch.
                            records[i] = new Record(all[i].getHostAddress(), Record.TYPE_A, 600, System.currentTimeMillis() / 1000);
                        }
                        return records;
                    }
                }}))
                .build();
        // Held in a static field and handed out by getUploadManager, so every upload uses this one
        // configuration.
        uploadManager = new UploadManager(config);
    }

    /**
     * Sets the default display options and the global cache. RGB_565 bitmaps take 2 bytes per
     * pixel instead of the 4 of ARGB_8888. A 1000x1000 image therefore decodes to about 2 MB
     * instead of 4 MB, but with no transparency.
     */
    public void initImageLoader() {
        // ImageLoader is a process singleton, and init must run before any displayImage call, such
        // as the ones the activities make through getImageLoader.
        imageLoader = ImageLoader.getInstance();
        //配置参数:
        DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true)                       //启用内存缓存
                .cacheOnDisk(true)                       //启用硬盘缓存
                .considerExifParams(true)                //考虑EXIF信息
                .bitmapConfig(Bitmap.Config.RGB_565)        //使用的图片像素类型
                .showImageForEmptyUri(R.mipmap.image_default)     //地址为空的时候显示的图片
                .showImageOnFail(R.mipmap.image_default)       //图片加载失败后显示的图片
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)  //精确拉伸
                .considerExifParams(true).build();
        //全局配置器:
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // NORM_PRIORITY - 2 is 5 - 2 = 3, so image loading threads run below normal priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);//优先级
        config.denyCacheImageMultipleSizesInMemory();             //拒绝缓存多个图片
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());  //保存的文件名,用Md5保存
        // 30 * 1024 * 1024 = 31,457,280 bytes of disk cache.
        config.diskCacheSize(30 * 1024 * 1024);                   //硬盘缓存30M
        config.tasksProcessingOrder(QueueProcessingType.FIFO);    //队列执行方式:先进先出，后进后出
        config.defaultDisplayImageOptions(dio);
        imageLoader.init(config.build());                  //初始化
    }

    /**
     * Fires first at once, then every time milliseconds; onCreate passes 1000 * 15, so every 15 s.
     * ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device. The
     * PendingIntent uses the same service intent and request code 0 each time, so a later call
     * replaces the existing alarm instead of adding a second one.
     */
    private void initPushService(long time) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent service = new Intent(this, WebSocketService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, service, 0);
        // 按给定间隔定时唤醒推送服务
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), time, pendingIntent);
    }

    /**
     * The listener is set before startAuth so that both the error and the completion outcome reach
     * the log. Neither outcome changes any app state.
     */
    private void initQuPai() {
        AuthService service = AuthService.getInstance();
        service.setQupaiAuthListener(new QupaiAuthListener() {
            @Override
            public void onAuthError(int errorCode, String message) {
                MyLog.w(TAG, "ErrorCode" + errorCode + "message" + message);
            }

            @Override
            public void onAuthComplte(int responseCode, String responseMessage) {
                MyLog.w(TAG, "responseCode : " + responseCode + ",message : " + responseMessage);
            }
        });
        service.startAuth(this, "YOUR_QUPAI_APP_KEY", "YOUR_QUPAI_APP_SECRET", "workspace");
    }

    /**
     * Passing null drops the cached user, so the next getCurrentUser rebuilds it from preferences.
     */
    public static void setUser(UserBrief info) {
        user = info;
    }

    /**
     * Never returns null. When nothing is cached it builds a UserBrief from preferences; with
     * empty preferences that gives viewId 0, empty token, nickname and avatar, gender, VIP level
     * and role 0, and evaluate type -1. The built object is cached and returned until setUser
     * replaces it.
     */
    public static UserBrief getCurrentUser() {
        if (user == null) {
            long viewId = SharedPrefrenceUtil.getLong(getContext(), SharedPrefrenceUtil.KEY_MY_VIEW_ID, 0);
            String token = SharedPrefrenceUtil.getString(getContext(), SharedPrefrenceUtil.KEY_MY_TOKEN, "");
            String nickName = SharedPrefrenceUtil.getString(getContext(), SharedPrefrenceUtil.KEY_MY_NICKNAME, "");
            String avatar = SharedPrefrenceUtil.getString(getContext(), SharedPrefrenceUtil.KEY_MY_AVATAR, "");
            int gender = SharedPrefrenceUtil.getInt(getContext(), SharedPrefrenceUtil.KEY_MY_GENDER, 0);
            int vipLevel = SharedPrefrenceUtil.getInt(getContext(), SharedPrefrenceUtil.KEY_MY_VIP_LEVEL, 0);
            // Copied into evaluateType below. Its default of -1 differs from the 0 default used
            // for the other ints.
            int v = SharedPrefrenceUtil.getInt(getContext(), SharedPrefrenceUtil.KEY_MY_V, -1);
            int roleType = SharedPrefrenceUtil.getInt(getContext(), SharedPrefrenceUtil.KEY_MY_ROLE_TYPE, 0);
            user = new UserBrief();
            user.setViewId(viewId);
            user.setToken(token);
            user.setNickname(nickName);
            user.setAvatar(avatar);
            user.setGender(gender);
            user.setVipLevel(vipLevel);
            user.setEvaluateType(v);
            user.setRoleType(roleType);
        }
        return user;
    }

    /**
     * A stored latitude or longitude that is not numeric makes Double.valueOf throw
     * NumberFormatException. With nothing stored, the result is (0.0, 0.0) with empty city,
     * district and location.
     */
    public static Loc getLoc() {
        if(loc==null) {
            // This local variable shadows the static field, which is why the result is stored
            // through XApplication.loc below.
            Loc loc = new Loc();
            loc.setLat(Double.valueOf(SharedPrefrenceUtil.getString(getContext(),SharedPrefrenceUtil.KEY_DEVICE_LAT,"0.0")));
            loc.setLon(Double.valueOf(SharedPrefrenceUtil.getString(getContext(), SharedPrefrenceUtil.KEY_DEVICE_LON, "0.0")));
            String city = SharedPrefrenceUtil.getString(getContext(),SharedPrefrenceUtil.KEY_DEVICE_CITY, "");
            String district = SharedPrefrenceUtil.getString(getContext(),SharedPrefrenceUtil.KEY_DEVICE_DISTRICT, "");
            loc.setCity(city);
            loc.setDistrict(district);
            // Plain concatenation with no separator, so city "X" and district "Y" give "XY".
            loc.setLocation(city+district);
            XApplication.loc = loc;
        }
        return XApplication.loc;
    }

    public static void setLoc(Loc location) {
        XApplication.loc = location;
    }

    public static XApplication getContext() {
        return mContext;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static UploadManager getUploadManager() {
        return uploadManager;
    }

    /**
     * Applies only when the config's viewId equals the current user's; a null config or another
     * user's config changes nothing. A blank avatar or nickname keeps the stored value. Every int
     * field, including the push switch and its start and end times, is always overwritten.
     */
    public static void updateUserConfig(UserConfig userConfig) {
        if (userConfig != null && userConfig.getViewId() == getCurrentUser().getViewId()) {
            if (StringUtil.isNotBlank(userConfig.getAvatar())) {
                SharedPrefrenceUtil.putString(getContext(), SharedPrefrenceUtil.KEY_MY_AVATAR, userConfig.getAvatar());
            }

            if (StringUtil.isNotBlank(userConfig.getNickname())) {
                SharedPrefrenceUtil.putString(getContext(), SharedPrefrenceUtil.KEY_MY_NICKNAME, userConfig.getNickname());
            }

            SharedPrefrenceUtil.putInt(getContext(), SharedPrefrenceUtil.KEY_MY_GENDER, userConfig.getGender());
            SharedPrefrenceUtil.putInt(getContext(), SharedPrefrenceUtil.KEY_MY_VIP_LEVEL, userConfig.getVipLevel());
            SharedPrefrenceUtil.putInt(getContext(), SharedPrefrenceUtil.KEY_MY_V, userConfig.getEvaluateType());
            SharedPrefrenceUtil.putInt(getContext(), SharedPrefrenceUtil.KEY_MY_ROLE_TYPE, userConfig.getRoleType());

            // These three push settings are not part of UserBrief, so the reload below does not
            // read them back; they are kept only in preferences.
            SharedPrefrenceUtil.putInt(getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_PUSH, userConfig.getPushSwitch());
            SharedPrefrenceUtil.putInt(getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_PUSH_START, userConfig.getAlertStartTime());
            SharedPrefrenceUtil.putInt(getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_PUSH_END, userConfig.getAlertEndTime());

            // Dropping and reloading the cached user makes getCurrentUser() reflect the values just
            // written.
            setUser(null);
            getCurrentUser();
        }
    }

    /**
     * 1.清除本地配置
     * 2.清空userInfo信息
     * 3.释放数据库实例
     * 4.关闭WebSocket
     * 5.取消推送
     */
    public static void clearResource() {
        // Preferences are cleared first, so a later getCurrentUser() rebuilds a user with default
        // values (viewId 0).
        SharedPrefrenceUtil.clearPreferences(getContext());
        setUser(null);
        // The database, the socket and push are torn down after the in-memory user is dropped. The
        // cached location and the lifecycle map are not touched here.
        DatabaseUtils.clearInstance();
        WebSocketService.closeWebSocket();
        PushUtil.unInitPush();
    }

    /**
     * Returns the same lazily created map on every call, so entries written by one caller are seen
     * by every other caller.
     */
    public static Map<String, String> getLifeCycle() {
        if (lifeCycle == null) {
            lifeCycle = new HashMap<>(4);
        }
        return lifeCycle;
    }
}
