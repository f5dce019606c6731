/*
 * Gathers the payload classes that carry results and UI actions between parts of the app.
 * AmayaEvent has no members of its own and only namespaces them. Every nested class is static, so
 * it can be built without an outer instance, and most just keep their constructor arguments in
 * public fields for the receiver to read. A few change their input on the way in: a null list, map
 * or string becomes an empty one, and upload progress is rounded. Integer constants inside several
 * classes name the tag or result codes that a receiver compares against.
 */
package com.ixvilia.im.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.model.beans.NWish;
import com.ixvilia.im.model.beans.Question;
import com.ixvilia.im.model.beans.User;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.model.beans.Version;
import com.ixvilia.im.model.beans.Wish;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.model.db.Session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmayaEvent {



    /**
     * Passes the code and message unchanged to the AmayaError constructor and adds nothing else.
     */
    public static class LoginError extends AmayaError {
        public LoginError(int code, String exceptionMessage) {
            super(code, exceptionMessage);
        }
    }

    /**
     * LOGIN_SUCCESS_USER_SETTING below has the same single field, so only the class type tells a
     * receiver which login case happened.
     */
    public static class LOGIN_SUCCESS {

        public UserBrief userBrief;
        public LOGIN_SUCCESS(UserBrief userBrief) {
            this.userBrief = userBrief;
        }
    }


    public static class LOGIN_SUCCESS_USER_SETTING {

        public UserBrief userBrief;
        public LOGIN_SUCCESS_USER_SETTING(UserBrief userBrief) {
            this.userBrief = userBrief;
        }
    }
    /**
     * Implementing Serializable only helps if every value in the map is serializable as well; the
     * map is kept as given.
     */
    public static class GetUserInfoOk implements Serializable{
        public HashMap<String, Object> data;

        public GetUserInfoOk(HashMap<String, Object> data) {
            this.data = data;
        }
    }

    /**
     * chatId lets the receiver match the success flag to the message it belongs to.
     */
    public static class MESSAGE_SEND_RESULT {
        public boolean result;
        public String  chatId;
        public MESSAGE_SEND_RESULT(boolean result, String chatId) {
            this.result = result;
            this.chatId = chatId;
        }
    }

    /**
     * The type field takes 0 for first, 1 for near or 2 for remote, and the constructor always
     * sets both the list and the type.
     */
    public static class NEARYBY_SUCCESS {
        private int type = 0;
        public static final int TYPE_FIRST = 0;
        public static final int TYPE_NEAR = 1;
        public static final int TYPE_REMOTE = 2;

        private List<User> data;

        public NEARYBY_SUCCESS(List<User> data, int type) {
            setData(data);
            setType(type);
        }

        /**
         * Never returns null, but with no list stored it builds a new empty one on each call. For
         * example, getData().add(u) followed by getData() still gives an empty list, because u
         * went into a list that was never kept.
         */
        public List<User> getData() {
            return null == data ? new ArrayList<User>(0) : data;
        }

        public void setData(List<User> data) {
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * This class and the next two carry no data, so the class alone is the message.
     */
    public static class MAIN_MY_ACTIVE {

    }

    public static class MAIN_HOME_ACTIVE {

    }

    public static class MAIN_FILTER_CLICK {

    }

    /**
     * The default of TO_UNKNOWN (3) is always replaced, because the only constructor assigns one
     * of the TO_ codes (1 main, 2 my, 3 unknown).
     */
    public static class MAIN_WISH_SEND_RESULT {
        public static final int TO_UNKNOWN = 3;
        public static final int TO_MY = 2;
        public static final int TO_MAIN = 1;
        public int to = TO_UNKNOWN;
        public String msg;

        public NWish wish;

        public MAIN_WISH_SEND_RESULT(int to, String msg,NWish wish) {
            this.to = to;
            this.wish = wish;
            this.msg = msg;

        }
    }

    public static class MAIN_WISH_TEMP_LIST {
        public List<String> dataList;

        public MAIN_WISH_TEMP_LIST(List<String> dataList) {
            this.dataList = dataList;
        }
    }

    public static class MAIN_WISH_TEMP_SELECTED {
        public String text;

        public MAIN_WISH_TEMP_SELECTED(String text) {
            this.text = text;
        }
    }

    /**
     * tag tells which kind of upload the key and token were requested for, so the receiver can
     * route the reply by the TAG_ codes.
     */
    public static class COMMON_QINIU_TOKEN_SUCCESS {

        public static final int TAG_IMAGE_PHOTO = 0;//上传本地照片
        public static final int TAG_VIDEO_IMAGE = 1;
        public static final int TAG_VIDEO = 2;
        public static final int TAG_IMAGE_PHOTO_SELF = 3;

        public static final int TAG_IMAGE_AVATAR = 5;
        public static final int TAG_IMAGE_MCHAT = 6;
        public int tag = TAG_IMAGE_PHOTO;
        public String key;
        public String token;

        public COMMON_QINIU_TOKEN_SUCCESS(int tag, String key, String token) {
            super();
            this.tag = tag;
            this.key = key;
            this.token = token;
        }
    }

    /**
     * Reuses the TAG_ codes of COMMON_QINIU_TOKEN_SUCCESS, and the constructor always overwrites
     * the default of TAG_IMAGE_PHOTO.
     */
    public static class COMMON_QINIU_TOKEN_ERROR {
        public int tag = COMMON_QINIU_TOKEN_SUCCESS.TAG_IMAGE_PHOTO;

        public COMMON_QINIU_TOKEN_ERROR(int tag) {
            super();
            this.tag = tag;
        }
    }

    //七牛鉴权
    public static class GetQiNiuToken {
        /**
         * Stores the given string map; GetQiNiuTokenError below has no fields, so its type alone
         * reports the failure.
         */
        public HashMap<String, String> map;

        public GetQiNiuToken(HashMap<String, String> data) {
            this.map = data;
        }
    }
    //七牛鉴权错误
    public static class GetQiNiuTokenError {
        public GetQiNiuTokenError() {
        }
    }

    /**
     * Carries several tokens at once as a JSON array, unlike GetQiNiuToken, which holds a single
     * map.
     */
    public static class GetMQiNiuToken {
        public JSONArray tokens;

        public GetMQiNiuToken(JSONArray tokens) {
            this.tokens = tokens;
        }
    }
    /**
     * Upload progress together with the url it belongs to; only the constructor rounds the
     * progress.
     */
    public static class QiNiuUploading {
        private double progress;
        private String url;

        public double getProgress() {
            return progress;
        }

        public void setProgress(double progress) {
            this.progress = progress;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public QiNiuUploading(double progress, String url) {
            // Rounds to two decimals. For example, 0.12345 gives Math.round(12.345) = 12, which is
            // 0.12, and 0.999 gives 100, which is 1.0. setProgress stores its value without
            // rounding.
            this.progress = Math.round(progress * 100) / 100.0;
            this.url = url;

        }
    }

    /**
     * This class and the JSON-based classes that follow keep the fastjson object as given, null
     * included.
     */
    public static class COMMON_POPUP_SUCCESS {
        public JSONObject data;

        public COMMON_POPUP_SUCCESS(JSONObject data) {
            this.data = data;
        }
    }


    public static class COMMON_SHARE_SUCCESS {

        /**
         * No constructor sets tag, so it stays 0 unless the sender assigns it after construction.
         */
        public int tag = 0;

        public JSONObject data;

        public COMMON_SHARE_SUCCESS(JSONObject data) {
            this.data = data;
        }

    }

    public static class VIDEO_GET_INFO_SUCCESS {

        public JSONObject data;

        public VIDEO_GET_INFO_SUCCESS(JSONObject data) {
            this.data = data;
        }
    }

    public static class VIDEO_POST_INFO_SUCCESS {
        public String videoUrl;

        public VIDEO_POST_INFO_SUCCESS(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }

    /**
     * Keeps the local video path, its length and the image path from a failed post, so the
     * receiver still has the inputs of that post.
     */
    public static class VIDEO_POST_INFO_ERROR {


        public String videoPath;
        public int videoTimelength;
        public String videoImagePath;

        public VIDEO_POST_INFO_ERROR(String videoPath, int videoTimelength,
                                     String videoImagePath) {
            this.videoPath = videoPath;
            this.videoTimelength = videoTimelength;
            this.videoImagePath = videoImagePath;
        }
    }

    public static class RELEASE_RECEIVE_GUIDE {
        public String guide;
        public int id;

        /**
         * A null description becomes the empty string, so guide is not null after construction.
         */
        public RELEASE_RECEIVE_GUIDE(String desc, int id) {
            if (null == desc) {
                guide = "";
            } else {
                this.guide = desc;
            }
            this.id = id;
        }
    }

    /**
     * The AUTH_VIDEO_ and AUTH_CHAT_ groups each come as a check reply with JSON data, a purchase
     * success with JSON data, and a purchase error with a message.
     */
    public static class AUTH_VIDEO_ABLE {
        public JSONObject data;

        public AUTH_VIDEO_ABLE(JSONObject data) {
            this.data = data;
        }
    }

    public static class AUTH_VIDEO_PURCHUS_SUCCESS {
        public JSONObject data;

        public AUTH_VIDEO_PURCHUS_SUCCESS(JSONObject data) {
            this.data = data;
        }
    }

    public static class AUTH_VIDEO_PURCHUS_ERROR {
        public String msg;

        public AUTH_VIDEO_PURCHUS_ERROR(String msg) {
            this.msg = msg;
        }
    }

    /**
     * The RESULT_ codes are only declared here for receivers to compare with. Codes named male run
     * from 101 to 105, codes named female from 201 to 204, and data is stored as given.
     */
    public static class AUTH_CHAT_ABLE {
        public static final int RESULT_FEMALE_TYPE_CHAT_YES = 201;
        public static final int RESULT_FEMALE_TYPE_CHAT_NO_ALBUM = 202;
        public static final int RESULT_FEMALE_TYPE_CHAT_NO_INFO = 203;
        public static final int RESULT_FEMALE_TYPE_CHAT_NO_INTEREST = 204;

        public static final int RESULT_MALE_TYPE_CHAT_YES = 101;
        public static final int RESULT_MALE_TYPE_CHAT_ENOUGH_BALANCE_ENOUGH = 102;
        public static final int RESULT_MALE_TYPE_CHAT_NO_BALANCE_NOT_ENOUGH = 103;
        public static final int RESULT_MALE_TYPE_CHAT_NO_BALANCE_OTHER = 104;
        public static final int RESULT_MALE_TYPE_CHAT_ENOUGH_BALANCE_REDPACKET = 105;

        public JSONObject data;

        public AUTH_CHAT_ABLE(JSONObject data) {
            this.data = data;
        }
    }

    public static class AUTH_CHAT_PURCHUS_SUCCESS {
        public JSONObject data;

        public AUTH_CHAT_PURCHUS_SUCCESS(JSONObject data) {
            this.data = data;
        }
    }

    public static class AUTH_CHAT_PURCHUS_ERROR {
        public String msg;

        public AUTH_CHAT_PURCHUS_ERROR(String msg) {
            this.msg = msg;
        }
    }

    /**
     * tag and photoViewId travel together with the reply data, so the receiver can match the reply
     * to the view that asked.
     */
    public static class AUTH_PHOTOSELF_ABLE {
        public int tag;
        public long photoViewId;
        public JSONObject data;

        public AUTH_PHOTOSELF_ABLE(int tag, long photoViewId, JSONObject data) {
            super();
            this.tag = tag;
            this.photoViewId = photoViewId;
            this.data = data;
        }
    }

    /**
     * tag is meant to hold one of the container codes 1 to 5 named below, and photoViewId
     * identifies the clicked item.
     */
    public static class AUTH_PHOTOSELF_BUTTON_CLICK {
        public static final int TAG_PHOTOSELF_CONTAINER_PERSON_INFO = 1;
        public static final int TAG_PHOTOSELF_CONTAINER_MAIN_NEWWISH = 2;
        public static final int TAG_PHOTOSELF_CONTAINER_MAIN_NEARWISH = 3;
        public static final int TAG_PHOTOSELF_CONTAINER_MY_WISHLIST = 4;
        public static final int TAG_PHOTOSELF_CONTAINER_MY = 5;

        public int tag;
        public long photoViewId;

        public AUTH_PHOTOSELF_BUTTON_CLICK(int tag, long photoViewId) {
            super();
            this.tag = tag;
            this.photoViewId = photoViewId;
        }
    }

    public static class AUTH_PHOTOSELF_PURCHUS_SUCCESS {
        public JSONObject data;

        public AUTH_PHOTOSELF_PURCHUS_SUCCESS(JSONObject data) {
            super();
            this.data = data;
        }
    }

    public static class AUTH_PHOTOSELF_PURCHUS_ERROR {
        public String msg;

        public AUTH_PHOTOSELF_PURCHUS_ERROR(String msg) {
            super();
            this.msg = msg;
        }
    }

    /**
     * Holds two code sets: the MAIN_WISH_HELP_ values 1 to 3, named after wish lists, and the
     * RESULT_TPPE_ values, grouped as 1xx for male and 2xx for female. wishId says which wish the
     * reply data is about.
     */
    public static class AUTH_HELP_ABLE {
        public static final int MAIN_WISH_HELP_NEW = 1;
        public static final int MAIN_WISH_HELP_NEAR = 2;
        public static final int MAIN_WISH_HELP_MY_WISHES = 3;

        public static final int RESULT_TPPE_MALE_YES = 101;
        public static final int RESULT_TPPE_MALE_NO = 102;

        public static final int RESULT_TPPE_FEMALE_YES = 201;
        public static final int RESULT_TPPE_FEMALE_NO_ALBUM = 202;
        public static final int RESULT_TPPE_FEMALE_NO_INFO = 203;

        public int tag;
        public long wishId;
        public JSONObject data;

        public AUTH_HELP_ABLE(int tag, long wishId, JSONObject data) {
            super();
            this.tag = tag;
            this.wishId = wishId;
            this.data = data;
        }
    }

    /**
     * Keeps the tag of the request next to the purchase reply data.
     */
    public static class AUTH_HELP_PURCHUS_SUCCESS {
        public JSONObject data;
        public int tag;

        public AUTH_HELP_PURCHUS_SUCCESS(JSONObject data, int tag) {
            super();
            this.data = data;
            this.tag = tag;
        }
    }

    public static class AUTH_HELP_PURCHUS_ERROR {
        public String msg;

        public AUTH_HELP_PURCHUS_ERROR(String msg) {
            super();
            this.msg = msg;
        }
    }

    /**
     * type is stored apart from data. For each sex, the RESULT_ codes cover yes, enough balance
     * and not enough balance: 101 to 103 for male and 201 to 203 for female.
     */
    public static class AUTH_CONTACT_ABLE {
        public static final int RESULT_MALE_TYPE_CONTACT_YES = 101;
        public static final int RESULT_MALE_TYPE_CONTACT_BALANCE_ENOUGH = 102;
        public static final int RESULT_MALE_TYPE_CONTACT_BALANCE_NOTENOUGH = 103;

        public static final int RESULT_FEMALE_TYPE_CONTACT_YES = 201;
        public static final int RESULT_FEMALE_TYPE_CONTACT_BALANCE_ENOUGH = 202;
        public static final int RESULT_FEMALE_TYPE_CONTACT_BALANCE_NOTENOUGH = 203;

        public int type;
        public JSONObject data;

        public AUTH_CONTACT_ABLE(int type, JSONObject data) {
            super();
            this.data = data;
            this.type = type;
        }
    }

    /**
     * The PAY_ classes from here down to PAY_CHARGE_CORN_SUCCESS each wrap one JSON reply, boolean
     * outcome, message or value string, stored as given.
     */
    public static class PAY_ALI_SIGN {
        public JSONObject data;

        public PAY_ALI_SIGN(JSONObject data) {
            super();
            this.data = data;
        }
    }

    public static class PAY_CORN_PACKAGES {
        public JSONObject data;

        public PAY_CORN_PACKAGES(JSONObject data) {
            super();
            this.data = data;
        }
    }

    public static class PAY_WEIXIN_SIGN {
        public JSONObject data;

        public PAY_WEIXIN_SIGN(JSONObject data) {
            super();
            this.data = data;
        }
    }

    public static class PAY_VIP_PACKAGES {
        public JSONObject data;

        public PAY_VIP_PACKAGES(JSONObject data) {
            super();
            this.data = data;
        }
    }

    public static class PAY_ALIPAY_RESULT {
        public boolean result;

        public PAY_ALIPAY_RESULT(boolean result) {
            super();
            this.result = result;
        }
    }

    public static class PAY_WEIXIN_RESULT {
        public boolean result;

        public PAY_WEIXIN_RESULT(boolean result) {
            super();
            this.result = result;
        }
    }

    public static class PAY_WITHDRAW_SUCCESS {
        public JSONObject data;

        public PAY_WITHDRAW_SUCCESS(JSONObject data) {
            super();
            this.data = data;
        }
    }

    public static class PAY_WITHDRAW_ERROR {
        public String msg;

        public PAY_WITHDRAW_ERROR(String msg) {
            super();
            this.msg = msg;
        }
    }

    /**
     * Marker event with no data.
     */
    public static class PAY_CHARGE_DASHU_SUCCESS {

    }

    public static class PAY_CHARGE_CORN_SUCCESS {
        public String corn;

        public PAY_CHARGE_CORN_SUCCESS(String corn) {
            super();
            this.corn = corn;
        }
    }

    /**
     * Codes 101 to 109 name the screens that a tapped link in a chat message can lead to.
     */
    public static class CHAT_HTML_MESSAGE_CLICK {
        public static int CHAT_HTML_MESSAGE_CODE_TO_PERSION_INFO = 101;
        public static int CHAT_HTML_MESSAGE_CODE_TO_MYCENTER = 102;
        public static int CHAT_HTML_MESSAGE_CODE_TO_CHARGE_CORN = 103;
        public static int CHAT_HTML_MESSAGE_CODE_TO_CHARGE_DASHU = 104;
        public static int CHAT_HTML_MESSAGE_CODE_TO_MY_WISHES = 105;
        public static int CHAT_HTML_MESSAGE_CODE_TO_WEBVIEW = 106;
        public static int CHAT_HTML_MESSAGE_CODE_TO_MSESSIONS = 107;
        public static int CHAT_HTML_MESSAGE_CODE_TO_MSESSION = 108;
        public static int CHAT_HTML_MESSAGE_CODE_TO_ACTIVITY = 109;

        public String url;

        public CHAT_HTML_MESSAGE_CLICK(String url) {
            super();
            this.url = url;
        }
    }

    /**
     * A null map becomes a new empty map, so data is not null after construction and a receiver
     * can call data.get without a check.
     */
    public static class MY_DETAIL_PROGRESS {
        public Map<String, String> data;

        public MY_DETAIL_PROGRESS(Map<String, String> data) {
            super();
            this.data = null == data ? new HashMap<String, String>(0) : data;
        }
    }

    public static class MY_WISH_LIST {
        public List<NWish> wishs;

        public MY_WISH_LIST(List<NWish> wishs) {
            super();
            this.wishs = wishs;
        }
    }

    public static class MY_USER_BRIEF {
        public UserBrief userBrief;

        public MY_USER_BRIEF(UserBrief userBrief) {
            super();
            this.userBrief = userBrief;
        }
    }

    /**
     * Play and the following map-based classes up to WishDateils keep the map as given; its keys
     * are whatever the sender put in.
     */
    public static class Play {
        public HashMap<String, Object> map;

        public Play(HashMap<String, Object> map) {
            this.map = map;
        }
    }

    public static class GetTime {
        public HashMap<String, Object> map;

        public GetTime(HashMap<String, Object> map) {
            this.map = map;
        }

    }

    public static class SetAnswer {
        public int code;

        public SetAnswer(int code) {
            this.code = code;
        }

    }

    /**
     * Unlike the classes around it, AddQuestion types its map values as Question.
     */
    public static class AddQuestion {
        public HashMap<String, Question> map;

        public AddQuestion(HashMap<String, Question> data) {
            this.map = data;
        }

    }

    public static class GetQuestion {
        public HashMap<String, Object> map;

        public GetQuestion(HashMap<String, Object> data) {
            this.map = data;
        }

    }

    public static class GetMyWish {
        public HashMap<String, Object> map;

        public GetMyWish(HashMap<String, Object> data) {
            this.map = data;
        }
    }

    public static class GetImages {
        public HashMap<String, Object> map;

        public GetImages(HashMap<String, Object> data) {
            this.map = data;
        }
    }

    public static class GetBlackList {
        public HashMap<String, Object> map;

        public GetBlackList(HashMap<String, Object> data) {
            this.map = data;
        }
    }

    public static class WishDateils {
        public HashMap<String, Object> map;

        public WishDateils(HashMap<String, Object> data) {
            this.map = data;
        }
    }

    public static class GetHelpWish {
        public Wish wish;
        public GetHelpWish(Wish wish) {
            this.wish = wish;
        }
    }

    /**
     * ReportSuccess, SetImpression, deleteWish, choiceTag, SelectPic and ClosePic each carry one
     * string stored as given, null included.
     */
    public static class ReportSuccess {

        public String report;

        public ReportSuccess(String report) {
            this.report = report;
        }
    }

    public static class SetImpression {

        public String impString;

        public SetImpression(String impString) {
            this.impString = impString;
        }
    }
    public static class deleteWish {

        public String delete;

        public deleteWish(String delete) {
            this.delete = delete;
        }
    }
    /**
     * Carries one CommentBean, stored as given.
     */
    public static class newIssue {

        public CommentBean commentBean;

        public newIssue(CommentBean commentBean) {
            this.commentBean = commentBean;
        }
    }
    public static class  choiceTag {

        public String tag;

        public choiceTag(String tag) {
            this.tag = tag;
        }
    }
    public static class SelectPic {

        public String data;

        public SelectPic(String data) {
            this.data = data;
        }
    }
    public static class ClosePic {

        public String close;

        public ClosePic(String close) {
            this.close = close;
        }
    }

    /**
     * Version details: size and version text, a link, and an int updata, all stored as given.
     */
    public static class Vision {
        public String size;
        public String vision;
        public String link;
        public int updata;

        public Vision(String size, String vision, String link, int updata) {
            this.size = size;
            this.vision = vision;
            this.link = link;
            this.updata = updata;
        }

    }

    public static class MY_ACTIVE_TIME_SUCCESS {
        public String time;
        public MY_ACTIVE_TIME_SUCCESS(String time){
            this.time = time ;
        }

    }

    public static class MY_PHOTO_SELF_SUCCESS {
        public String path;

        public MY_PHOTO_SELF_SUCCESS(String path) {
            super();
            this.path = path;
        }
    }

    /**
     * Carries type, id and two urls, url and blurImgurl, for one added photo.
     */
    public static class MY_PHOTO_ADD_SUCCESS {

        public int type;
        public int id;
        public String url;
        public String blurImgurl;

        public MY_PHOTO_ADD_SUCCESS(int type, int id, String url, String blurImgurl) {
            super();
            this.type = type;
            this.id = id;
            this.url = url;
            this.blurImgurl = blurImgurl;
        }
    }

    /**
     * wishId ties the code and the message to one wish.
     */
    public static class MY_WISH_HELP {
        public long wishId;
        public int code;
        public String msg;

        public MY_WISH_HELP(long wishId, int code, String msg) {
            this.wishId = wishId;
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * Serializing this holder works only if User is serializable too.
     */
    public static class MY_USER implements Serializable {
        public User user;

        public MY_USER(User user) {
            super();
            this.user = user;
        }
    }

    /**
     * Null data becomes a new empty map; serializing also needs every map value to be
     * serializable.
     */
    public static class MY_USER_ALL_INFO implements Serializable {


        public Map<String, Object> data;

        public MY_USER_ALL_INFO(Map<String, Object> data) {
            super();
            this.data = null == data ? new HashMap<String, Object>(0) : data;
        }
    }

    public static class MY_SETTING_VERSION {
        public Version version;
        public boolean updata;

        /**
         * The constructor takes updata first and version second, the reverse of the field order.
         * Because the two types differ, arguments passed in field order fail to compile instead of
         * being swapped silently.
         */
        public MY_SETTING_VERSION(boolean updata, Version version) {
            super();
            this.version = version;
            this.updata = updata;
        }
    }

    public static class MY_SETTING_DOWNLOAD_APK_SUCCESS {
        public String path;

        public MY_SETTING_DOWNLOAD_APK_SUCCESS(String path) {
            this.path = path;
        }

    }

    public static class wishList {
        /**
         * page is a string, so a page number arrives as text.
         */
        public String page;

        public wishList(String page) {
            this.page = page;
        }
    }

    public static class RefreshList {
        public boolean refresh;

        public RefreshList(boolean refresh) {
            this.refresh = refresh;
        }
    }

    public static class msgCount {
        public int count;

        public msgCount(int count) {
            this.count = count;
        }
    }

    public static class ChoiceImageType {
        public String type;

        public ChoiceImageType(String type) {
            this.type = type;
        }
    }

    /**
     * SCHAT_RECEIVED, SCHAT_UNLINEMESSAGE and MCHAT_RECEIVED each wrap one ChatMsg as given, so
     * only the class type tells them apart.
     */
    public static class SCHAT_RECEIVED {
        public ChatMsg chatMsg;

        public SCHAT_RECEIVED(ChatMsg chatMsg) {
            this.chatMsg = chatMsg;
        }
    }

    public static class SCHAT_UNLINEMESSAGE {
        public ChatMsg chatMsg;

        public SCHAT_UNLINEMESSAGE(ChatMsg chatMsg) {
            this.chatMsg = chatMsg;
        }
    }

    /**
     * The session events below share the same single Session field, with created and changed as
     * separate classes so a receiver can handle each case on its own.
     */
    public static class MSESSION_CREATED {
        public Session session;

        public MSESSION_CREATED(Session session) {
            this.session = session;
        }
    }

    public static class MCHAT_RECEIVED {
        public ChatMsg chatMsg;

        public MCHAT_RECEIVED(ChatMsg chatMsg) {
            this.chatMsg = chatMsg;
        }
    }

    public static class MSESSION_CHANGED {
        public Session session;

        public MSESSION_CHANGED(Session session) {
            this.session = session;
        }
    }

    public static class SSESSION_CREATED {
        public Session session;

        public SSESSION_CREATED(Session session) {
            this.session = session;
        }
    }

    public static class SSESSION_CHANGED {
        public Session session;

        public SSESSION_CHANGED(Session session) {
            this.session = session;
        }
    }

    /**
     * Carries a list of Chat rows, stored as given, null included.
     */
    public static class getChatList {
        public List<Chat> chats;

        public getChatList(List<Chat> chats) {
            this.chats = chats;
        }
    }

    /**
     * The class name differs from the ChatMsg type only by case, and its field is called chat.
     */
    public static class chatMsg {
        public ChatMsg chat;

        public chatMsg(ChatMsg chat) {
            this.chat = chat;
        }
    }

}
