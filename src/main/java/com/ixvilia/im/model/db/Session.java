/*
 * Maps one row of the session table: the per-conversation entry with title, avatar, last message,
 * unread count and type, plus a JSON text column for extra per-user data. On first use
 * getExtObject parses that column into a cached JSONObject. updateExtension writes a key into the
 * cached object and serializes it back into extension, and the typed getters read from it, each
 * with its own default. makeUpSessionByViewIdAndUserBrief builds a session in memory from a
 * UserBrief, and updateExtensionByUserBrief refreshes the same four extension keys on an existing
 * session.
 */
package com.ixvilia.im.model.db;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.util.DateUtil;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.StringUtil;

import java.io.Serializable;
import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "session")
public class Session implements Serializable {

    /**
     * showtype 1官方，2通知 3.单聊 4.群聊
     */

    public static final int[] SESSION_TYPE_CHAT_SIGLES = {1, 2, 3};
    /**
     * The group kinds include SESSION_TYPE_INVALID (-1) along with group chat, while the single
     * kinds are official, notice and single chat.
     */
    public static final int[] SESSION_TYPE_CHAT_GROUPS = {4, -1};
    private static final String TAG = Session.class.getSimpleName();
    public static final int SESSION_TYPE_INVALID = -1;
    public static final int SESSION_TYPE_OFFICE = 1;
    public static final int SESSION_TYPE_NOTICE = 2;
    public static final int SESSION_TYPE_CHAT_SIGLE = 3;
    public static final int SESSION_TYPE_CHAT_GROUP = 4;


    //性别（0 女， 1 男， 2 未知）
    public static final String EXTENSION_GENDER = "extension_gender";
    /**
     * These are keys inside the extension JSON; gender and VIP level are stored as strings and
     * turned back into ints by their getters.
     */
    public static final String EXTENSION_VIP_LEVEL = "extension_vip_level";
    public static final String EXTENSION_NOTICE = "notice";
    public static final String EXTENSION_DATING_STATUS = "dating_status";
    public static final String EXTENSION_V_STATUS = "extension_v";
    public static final String EXTENSION_LOCATION = "location";

    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "view_id")
    private String view_id;

    @Column(name = "target_view_id")
    private String target_view_id;

    @Column(name = "title")
    private String title;

    @Column(name = "avatar")
    private String avatar;

    @Column(name = "last_message")
    private String last_message;

    /**
     * Holds text formatted by DateUtil.format, not a numeric timestamp.
     */
    @Column(name = "last_message_time")
    private String last_message_time;

    @Column(name = "unread_count")
    private int unread_count;

    @Column(name = "type")
    private int type;

    @Column(name = "extension")
    private String extension;

    private JSONObject extObject;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getView_id() {

        return view_id;
    }

    public void setView_id(String view_id) {
        this.view_id = view_id;
    }

    public String getTarget_view_id() {
        return target_view_id;
    }

    public void setTarget_view_id(String target_view_id) {
        this.target_view_id = target_view_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLast_message() {
        return last_message;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public String getLast_message_time() {
        return last_message_time;
    }

    public void setLast_message_time(String last_message_time) {
        this.last_message_time = last_message_time;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Parses lazily once and never returns null. If parsing fails, a new empty object is used
     * (not JSONUtil's shared one, which updateExtension would write into), so callers can call get
     * without checks.
     */
    public JSONObject getExtObject() {
        if (extObject == null) {
            extObject = JSONUtil.parseObject(extension);
            if (extObject == JSONUtil.EMPTY_JSONOBJECT) {
                extObject = new JSONObject();
            }
        }
        return extObject;
    }

    public void setExtObject(JSONObject extObject) {
        this.extObject = extObject;
    }

    @Override
    public String toString() {
        return "Session{" +
                "id=" + id +
                ", view_id='" + view_id + '\'' +
                ", target_view_id='" + target_view_id + '\'' +
                ", title='" + title + '\'' +
                ", avatar='" + avatar + '\'' +
                ", last_message='" + last_message + '\'' +
                ", last_message_time='" + last_message_time + '\'' +
                ", unread_count=" + unread_count +
                ", type=" + type +
                ", extension='" + extension + '\'' +
                '}';
    }

    /**
     * 更新扩展字段
     */
    public void updateExtension(String key, Object value) {
        // Empty keys and null values are ignored without notice, so this method cannot remove a
        // key or set it to null.
        if (StringUtil.isEmpty(key) || value == null) {
            return;
        }
        JSONObject jsonObj = this.getExtObject();
        if (jsonObj != null) {
            jsonObj.put(key, value);
        }
        // Serializing after every put keeps the extension column in step with the cached object,
        // so saving the row keeps the change.
        this.setExtension(JSONUtil.toJSONString(jsonObj));
    }


    public int getGender() {
        // updateExtension stores gender as a string, and StringUtil.toIntValue turns it back, so a
        // stored "1" reads as 1.
        return StringUtil.toIntValue(this.getExtObject().get(EXTENSION_GENDER));
    }


    public int getVipLevel() {
        return StringUtil.toIntValue(this.getExtObject().get(EXTENSION_VIP_LEVEL));
    }

    public JSONArray getNotices() {
        // Notices are kept as JSON array text under one key; when that text is empty or missing
        // the method returns null, so callers must check for it.
        String notices = this.getExtObject().getString(EXTENSION_NOTICE);
        if (StringUtil.isNotEmpty(notices)) {
            return JSONUtil.parseArray(notices);
        }
        return null;
    }

    public int getDatingStatus() {
        int datingStatus = 1; // 默认 在线
        try {
            // fastjson's getIntValue gives 0 for a missing key, so the default 1 remains only when
            // the stored value cannot be converted and the exception is caught.
            datingStatus = this.getExtObject().getIntValue(EXTENSION_DATING_STATUS);
        } catch (Exception e) {
        }
        return datingStatus;
    }

    public int getVstatus() {
        int vStatus = -1; // 默认 不展示
        try {
            // Checking containsKey first keeps -1 when the key is absent, since getIntValue alone
            // would give 0.
            if (this.getExtObject().containsKey(EXTENSION_V_STATUS)) {
                vStatus = this.getExtObject().getIntValue(EXTENSION_V_STATUS);
            }
        } catch (Exception e) {
            MyLog.e(TAG, e);
        }
        return vStatus;
    }

    public String getLocation() {
        String loc = this.getExtObject().getString(EXTENSION_LOCATION);
        // Returns empty text instead of null, so callers need no null check.
        if (loc == null) {
            loc = "";
        }
        return loc;
    }


    /**
     * 当DB中没有相关session的时候，把userbrief的相关信息复制到session
     */
    public static Session makeUpSessionByViewIdAndUserBrief(String sessionViewId, UserBrief userBrief) {
        Session session = new Session();
        session.setView_id(sessionViewId);
        // userBrief must not be null, and its numeric view id is stored as text in target_view_id.
        session.setTitle(userBrief.getNickname());
        session.setAvatar(userBrief.getAvatar());
        session.setTarget_view_id(String.valueOf(userBrief.getViewId()));
        // UserBrief type 5 maps to notice, 4 to official, and any other value, such as 0, to
        // single chat, so this method never produces a group session.
        if (userBrief.getType() == 5) {
            session.setType(SESSION_TYPE_NOTICE);
        } else if (userBrief.getType() == 4) {
            session.setType(SESSION_TYPE_OFFICE);
        } else {
            session.setType(SESSION_TYPE_CHAT_SIGLE);
        }
        // Starts with no unread messages, a placeholder last message and the current time
        // formatted by DateUtil.
        session.setUnread_count(0);
        session.setLast_message("【暂无消息】");
        session.setLast_message_time(DateUtil.format(new Date().getTime()));
        if (session.getType() != SESSION_TYPE_CHAT_GROUP) {
            //如果session不是群聊，把需要的userbrief信息拷贝到session的扩展字段
            session.updateExtension(EXTENSION_V_STATUS, userBrief.getEvaluateType());
            session.updateExtension(EXTENSION_LOCATION, userBrief.getLocation());
            // Gender and VIP level go in as strings; if getEvaluateType or getLocation returns
            // null, updateExtension skips that key.
            session.updateExtension(EXTENSION_GENDER, String.valueOf(userBrief.getGender()));
            session.updateExtension(EXTENSION_VIP_LEVEL, String.valueOf(userBrief.getVipLevel()));
        }
        return session;
    }

    /**
     * A null userBrief leaves the session unchanged; otherwise the same four keys as in the
     * factory are overwritten, and extension is re-serialized after each one.
     */
    public void updateExtensionByUserBrief(UserBrief userBrief) {
        if (userBrief != null) {
            //把需要的userbrief信息拷贝到session的扩展字段
            this.updateExtension(EXTENSION_V_STATUS, userBrief.getEvaluateType());
            this.updateExtension(EXTENSION_LOCATION, userBrief.getLocation());
            this.updateExtension(EXTENSION_GENDER, String.valueOf(userBrief.getGender()));
            this.updateExtension(EXTENSION_VIP_LEVEL, String.valueOf(userBrief.getVipLevel()));
        }
    }
}
