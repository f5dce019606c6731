package com.ixvilia.im.model;

/**
 * Holds request paths as string constants; all but BASE_QINIU are relative, and AmayaRequest
 * prepends the API host when addBaseUrl is true. Placeholders come in two forms. {name} tokens are
 * left untouched by String.format, so they need text substitution. The %1$s and %1$d specifiers
 * need String.format before the path is handed to AmayaRequest, because initUrl passes the path
 * only as a format argument and never expands it.
 */
public class AmayaUrls {

	/**
	 * The query value is the literal token {toUserViewId}; replacing it with 15 gives
	 * /v2/user/video/info?toUserViewId=15, and leaving it sends the braces as they stand.
	 */
	public static final String URL_GET_VIDEO_V2 = "/v2/user/video/info?toUserViewId={toUserViewId}";//获取视频信息 version_2
	public static final String URL_POST_VIDEO_V2 = "/v2/user/video";//发布视频 version_2
	/**
	 * Shares the /wish/v6/enrool prefix with URL_POST_DATING_DECIDE and URL_POST_SIGNUP_WISH; the
	 * segment must match the server path exactly as written.
	 */
	public static final String URL_GET_DATING = "/wish/v6/enrool/status?toUserViewId={toUserViewId}";
	public static final String URL_POST_DATING_DECIDE = "/wish/v6/enrool/operate";
	public static final String URL_GET_REDPACKET_STATUS = "/red/package/v5/receive/status?redPackageViewId={redPackageViewId}";//获取红包领取状态 version_5
	public static final String URL_GET_REDPACKET_RULE = "/red/package/v6/param?redPackageType={redPackageType}";//获取红包发送规则 version_6
	public static final String URL_POST_REDPACKET_SEND = "/red/package/v7/send";//前端发送红包 version_7
	public static final String URL_POST_REDPACKET_FETCH = "/red/package/v5/receive";//领取红包 version_5
	public static final String URL_GET_REDPACKET_INFO = "/red/package/v5/receive/list?redPackageViewId={redPackageViewId}";//获取红包详细信息 version_5
	/**
	 * Uses %1$s rather than a brace token, so it must go through String.format;
	 * String.format(URL_SCHAT_UNLINE_MSG, "abc") gives /chat/app/message/failed/abc.
	 */
	public static final String URL_SCHAT_UNLINE_MSG = "/chat/app/message/failed/%1$s";//获取中心聊天离线消息
	/**
	 * Mixes a path token and a query token; both {sessionViewId} and {chatIdServer} must be
	 * replaced, or the braces are sent literally.
	 */
	public static final String URL_GET_MCHAT_UNLINE_MSG = "/chat/app/message/group/{sessionViewId}?chatIdServer={chatIdServer}";//获取中心聊天离线消息
	public static final String URL_GET_MSESSION_LIST = "/chat/app/session/v2/group/list";//获取中心session列表
	public static final String URL_GET_MSESSION_INFO = "/chat/app/session/v2/{sessionViewId}";//获取中心session信息
	public static final String URL_GET_WISH_HELP_LIST = "/wish/template/v2";//获取帮帮需求列表
	public static final String URL_POST_COMMENT = "/comment";//本人点评接口
	public static final String URL_POST_REPORT = "/report";//本人举报
	public static final String URL_GET_WISH_HELP = "/wish/help";//获取帮帮排行
	public static final String URL_POST_HELP_WISH = "/wish/v2/help";//帮帮需求提交
	/**
	 * Six query tokens, every one of which must be replaced; city may need URL encoding when it
	 * holds non-ASCII text.
	 */
	public static final String URL_GET_NEARBYS = "/v2/user/near?gender={gender}&scope={scope}&lon={lon}&lat={lat}&offset={offset}&city={city}";//搜索附近的人
	public static final String URL_POST_WISH = "/wish/v2/promise";//创建心愿app接口 (version2)
	public static final String URL_GET_WISH_PROFILE_V3 = "/wish/v3/list/{userViewId}?wishId={wishId}";//获取心愿详情 version 3
	/**
	 * %1$d accepts only integer arguments: String.format(URL_GET_WISH_DETAIL, 42) yields /wish/42,
	 * while passing a String throws IllegalFormatConversionException.
	 */
	public static final String URL_GET_WISH_DETAIL = "/wish/%1$d";//获取心愿详情
	public static final String URL_GET_WISH_NEARBY_LIST_V6= "/wish/v6/list/near?gender={gender}&offset={offset}&lon={lon}&lat={lat}&city={city}";//获取心愿列表 获取附近人的心愿
	/**
	 * The remote and recent lists page by a wish id placed in the id parameter, unlike the nearby
	 * list above, which pages by offset.
	 */
	public static final String URL_GET_WISH_REMOTE_LIST_V6 = "/wish/v6/list/remote?id={wishId}&gender={gender}";//获取安卓心愿列表 获取远程的心愿
	public static final String URL_GET_WISH_NEWEST_LIST_V6 = "/wish/v6/list/recent?id={wishId}&gender={gender}";//获取安卓心愿列表 获取最新的心愿
    public static final String URL_GET_WISH_GUIDE = "/wish/prompt?id={id}";//新手引导
	public static final String URL_POST_SIGNUP_WISH = "/wish/v6/enrool";//接受心愿
	public static final String URL_POST_WITH_DRAW = "/v5/balance/withdraw"; //提现，兑换微信 version_5
	public static final String URL_POST_SYSPIC = "/syspic/list"; //批量获取七牛的图片
	/**
	 * This constant and its _V2 and _V7 forms use three placeholder styles: %1$d, a {viewId} path
	 * token, and {viewId} again under a /v7 prefix.
	 */
	public static final String URL_GET_USER_DETAIL = "/user/%1$d"; // 获取他人信息接口
	public static final String URL_GET_USER_DETAIL_V2 = "/user/{viewId}/v2"; // 获取他人信息接口  新版
	public static final String URL_GET_USER_DETAIL_V7 = "/v7/user/{viewId}"; //获取他人沟通信息 version_7
	/**
	 * URL_GET_WISH_CONTACT and URL_POST_WISH_CONTACT are the same path; only the HTTP method
	 * chosen in the AmayaRequest constructor tells them apart, as with the two /blacklist
	 * constants below.
	 */
	public static final String URL_GET_WISH_CONTACT = "/wish/contact"; // 获取是否有联系方式  默认
	public static final String URL_POST_WISH_CONTACT = "/wish/contact"; // 设置是否有联系方式  默认
	public static final String URL_POST_WISH_CONTACT_INVITE = "/user/invite/contact"; // 可否通过联系方式邀请注册
	public static final String URL_GET_USER_DETAIL_PROGRESS = "/user/perfect"; // 获取用户信息完整度
	public static final String URL_POST_ADD_BLACKLIST = "/blacklist"; // 加入黑名单
	public static final String URL_GET_BLACKLIST = "/blacklist"; // 获取黑名单
	public static final String URL_POST_BLACK_DELETE = "/blacklist/delete"; // 删除黑名单
	public static final String URL_POST_DELETE_QUESTION = "/question/delete"; // 删除提问
	public static final String URL_POST_INVIDE_V2 = "/user/invite"; // 邀请注册 新版
	public static final String URL_POST_DELETE_WISH = "/wish/delete"; // 删除心愿
	public static final String URL_POST_PUSH_SWITCH = "/push/switch"; // 开关推送
	public static final String URL_POST_QUESTION_CONFIG = "/questionconfig"; //提问开关
	public static final String URL_POST_QUESTION = "/question/"; // 添加提问
	public static final String URL_GET_QUESTION = "/question"; // 获取提问
	public static final String URL_POST_MODIFY_QUESTION = "/question/modify"; // 修改提问
	public static final String URL_POST_DEVICE_V2 = "/v2/device"; //获取deviceid 新版
	public static final String URL_POST_LOCATION_V2 = "/v2/device/location"; //设备上报地理位置 新版
	/**
	 * Version prefixes differ from path to path (v3 here, v4 and v7 below), so each constant must
	 * be used as written rather than rebuilt from a shared version number.
	 */
	public static final String URL_POST_USER_VIDEO_PURCHUS_V3 = "/v3/balance/video"; //使用玉米查看问证 version_3
	public static final String URL_POST_USER_PHOTOSELF_PURCHUS_V3 = "/v3/balance/photo"; //使用玉米查看相册 version_3
	public static final String URL_POST_USER_HELP_PURCHUS_V4 = "/v4/balance/help"; //购买立即帮帮 version_4
	public static final String URL_POST_USER_CHAT_PURCHUS_V4 = "/v4/balance/chat"; //联系对方 version_4
	public static final String URL_POST_USER_CONTACT_PURCHUS_V7 = "/v7/balance/contact"; //联系对方 version_7
	/**
	 * Same path as URL_POST_USER_MODIFY, so both constants reach one endpoint and changing one
	 * without the other splits them.
	 */
	public static final String URL_POST_LOGIN_IMESSAGE = "/user/modify"; //更新登录联想信息
	public static final String URL_GET_USER_VIDEO_ABLE_V3 = "/v3/user/auth/video?toUserViewId={toUserViewId}&videoViewId={videoViewId}"; //根据视频id 查看购买状态和是否可查看
	public static final String URL_GET_USER_PHOTOSELF_ABLE_V3 = "/v3/user/auth/photo?toUserViewId={toUserViewId}&photoId={photoId}"; //根据相册id 查看购买状态和是否可查看
	public static final String URL_GET_USER_HELP_ABLE_V4 = "/v4/user/auth/help?toUserViewId={toUserViewId}&wishId={wishId}"; //查看是否可以提交帮帮 version_4
	public static final String URL_GET_USER_CHAT_ABLE_V7 = "/v7/user/auth/chat?toUserViewId={toUserViewId}&sessionViewId={sessionViewId}"; //查看是否可以聊天 version_7
	public static final String URL_GET_USER_CONTACT_ABLE_V7 = "/v7/user/auth/contact?toUserViewId={toUserViewId}&contactType={contactType}"; //查看联系方式 version_7
	public static final String URL_POST_IMPRESSON = "/userlabel"; //对外接口，用户标签
	public static final String URL_GET_RANDOM_INFO = "/user/random?type={type}&offsetId={offsetId}&gender={gender}"; //获取随机聊天信息
	public static final String URL_GET_MY_ACTIVE_TIME = "/v3/user/privilege?toUserViewId={toUserViewId}";
	public static final String URL_POST_FEELBACK = "/feedBack"; //意见反馈
	public static final String URL_GET_USER_SHORT = "/user/short/{viewId}";
	public static final String URL_POST_LOGOUT = "/v4/user/logout"; //退出登录
	public static final String URL_POST_ADD_PIC_V3 = "/v3/albumimage"; //添加个人相册图片
	public static final String URL_POST_DELETEPIC = "/albumimage/delete"; //删除个人相册图片
	public static final String URL_GET_PAY_VIP_PACKAGES_V2 = "/v2/user/vip/list/new"; //获取vip套装列表 version_2(新版)
	public static final String URL_GET_PAY_CORN_PACKAGES_V3 = "/v3/product/charge/list"; //获取玉米套装列表 version_3
	public static final String URL_GET_PAY_SINGN_ALIPAY = "/pay/order/ali"; //支付宝支付签名接口
	public static final String URL_GET_PAY_SINGN_WEIXIN = "/pay/order/weixin"; //微信支付签名接口
	public static final String URL_GET_QINIU_TOKEN_KEY = "/uptoken"; //获取七牛token和key
	/**
	 * Batch form of URL_GET_QINIU_TOKEN_KEY; AmayaModel.getQiNiuTokenWithTag requests the single
	 * form and reads the key and token fields from its data.
	 */
	public static final String URL_GET_QINIU_TOKEN_KEY_BATCH = "/uptoken/batch?count={count}"; //获取七牛批量上传token和key
	/**
	 * This and URL_GET_POPUP_INFO_V3 are fetched by AmayaModel as GET requests with the Cookie
	 * header, and each data object is posted whole in an event.
	 */
	public static final String URL_GET_SHARE_QQ_V3= "/v3/share/data"; //分享数据（version 3）
	public static final String URL_GET_POPUP_INFO_V3= "/v3/user/prompt"; //弹窗提示数据（version 3）
	public static final String URL_POST_CHAT_EVALUTE = "/relation/v7/evalute"; //离线评分
	public static final String URL_POST_INTEREST_V2= "/interest/v2"; //添加兴趣及能力
	public static final String URL_POST_USER_MODIFY= "/user/modify"; //更新个人基本信息
	public static final String URL_GET_USER_CONFIG= "/v7/user/config"; //获取用户配置 version_7
	public static final String URL_GET_USER_ACCOUNT_v7= "/v7/user/account"; //获取用户账户 version_7
	public static final String URL_GET_TUHAO_LIST= "/rank/wealth/top/list?offset={offset}"; //土豪榜
	public static final String URL_POST_WISH_ZAN_V2 = "/praise/v2"; //赞帮帮
	/**
	 * Both {channelId} and {versionCode} must be replaced before the connection is opened.
	 */
	public static final String URL_WEBSOCKET= "/wpush?channel_id={channelId}&version_code={versionCode}"; //长连接websocket接口

	public static final String URL_POST_SMS_CODE = "/sms/code";
	public static final String URL_POST_SMS_LOGIN = "/sms/login";

	public final static String CREATE_SESSION = "/chat/app/session/p2p"; //Mchat创建session

	/**
	 * Needs String.format with a String and then an int; String.format(URL_GET_CHECKUPDATE, name,
	 * 1) fills version with name and sets os=1, the same os value the Cookie header sends.
	 */
	public static final String URL_GET_CHECKUPDATE = "/checkupdate?version=%1$s&os=%2$d";

	public static final String GET_OFFICE_USER = "/user/official";

	/**八卦接口*/
	public static final String GET_ACTIVITY = "/user/activity";

	//帮助地址
	public static final String HELP = "/assets/h5/user_help.html";
	/**
	 * The /assets/h5 pages are relative like the API paths, so a host must be prepended before
	 * they can be loaded.
	 */
	public static final String HELP_USER_PROTOCOL = "/assets/h5/user_protocol.html";//用户协议

	/**
	 * 未完成认证
	 */
	public static final String NO_YANZHENG = "/assets/h5/validate_not_send.html";
	public static final String HELP_LV = "/assets/h5/user_help_lv.html";
	/**
	 * Unlike every other constant this is absolute and ends with a slash, so a storage key is
	 * appended directly as BASE_QINIU + key; a key beginning with a slash would produce a double
	 * slash.
	 */
	public static final String BASE_QINIU = "http://cdn.chatapp.example/";
}
