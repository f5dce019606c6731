/*
 * ChatModel is the single shared entry point for chat calls to the server. Each method builds an
 * AmayaRequest whose listener passes the raw response text through parseData unchanged and parses
 * it in onResponse. The results go to a caller's callback, to the local store through
 * DatabaseUtils, or to EventBus events. Session creation and single-chat session lookup combine
 * the server's answer with a UserBrief fetched from MyModel. Offline messages come in two forms:
 * single-chat pulls hand the raw array to the caller, while group pulls are parsed into ChatMsg
 * objects that carry their sender's brief. Dating and evaluation calls post parameters and report
 * through SUCCESS and ERROR listeners.
 */
package com.ixvilia.im.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.beans.Dating;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.DateUtil;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChatModel extends AmayaModel
{
    /**
     * Log tag for most of this class's log lines; a few calls use their own literal tags instead.
     */
    private final static String TAG = ChatModel.class.getSimpleName();

    /**
     * Created eagerly when the class loads; with the private constructor below, instance() is the
     * only way to reach the model.
     */
    private static ChatModel chatModel = new ChatModel();

    private Context context;

    private ChatModel()
    {
    }

    public static ChatModel instance()
    {
        return chatModel;
    }

    /**
     * Asks the server to create a session between the current user and toAppUserId. It then
     * fetches the target's brief, builds and saves a Session, and posts SSESSION_CREATED. Nothing
     * is returned; callers learn of the result only through that event.
     */
    public void createAndSaveSessionByUserViewId(final long toAppUserId)
    {
        // parseData returns the text untouched, so all JSON handling happens in onResponse below.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true, AmayaUrls.CREATE_SESSION, new IAmayaListener<String>()
        {

            @Override
            public String parseData(String data) throws JSONException
            {
                return data;
            }

            @Override
            public void onResponse(String data)
            {
                // An empty or unparseable body gives null here, and then nothing is saved and no
                // event is posted.
                final JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject != null)
                {
                    final String sessionViewId = jsonObject.getString("sessionViewId");
                    // The brief is looked up for the target user, not the current one, because
                    // title and avatar show the other side. The lookup is asynchronous, so the
                    // session is built only when success runs.
                    MyModel.instance().getUserBrief(toAppUserId, new MyModel.MY_USERBRIEF_CALLBACK()
                    {
                        @Override
                        public void success(final UserBrief userBrief)
                        {
                            Session session = new Session();
                            session.setView_id(sessionViewId);
                            session.setTitle(userBrief.getNickname());
                            session.setAvatar(userBrief.getAvatar());
                            session.setTarget_view_id(String.valueOf(userBrief.getViewId()));
                            // A user of type 5 gets session type 2, the official user (type 4)
                            // type 1, as Session.makeUpSessionByViewIdAndUserBrief maps them;
                            // every other user gets type 3.
                            if (userBrief.getType() == 5)
                            {
                                session.setType(Session.SESSION_TYPE_NOTICE);
                            }
                            else if (userBrief.getType() == 4)
                            {
                                session.setType(Session.SESSION_TYPE_OFFICE);
                            }
                            else
                            {
                                session.setType(Session.SESSION_TYPE_CHAT_SIGLE);
                            }
                            // A new session starts with zero unread messages, a placeholder
                            // last-message text, and the current time formatted by DateUtil.
                            session.setUnread_count(0);
                            session.setExtension("");
                            session.setLast_message("【暂无消息】");
                            session.setLast_message_time(DateUtil.format(new Date().getTime()));
                            if (session.getType()!=Session.SESSION_TYPE_CHAT_GROUP)
                            {
                                // Type is 1, 2 or 3 here, so gender and VIP level always replace
                                // the empty extension set above.
                                Map<String, String> extension = new HashMap<>(4);
                                extension.put(Session.EXTENSION_GENDER, String.valueOf(userBrief.getGender()));
                                extension.put(Session.EXTENSION_VIP_LEVEL, String.valueOf(userBrief.getVipLevel()));
                                session.setExtension(JSONUtil.toJSONString(extension));
                            }
                            // The session is saved first, then refreshed by its view id, and the
                            // event is posted only after both store calls. Subscribers that read
                            // the store therefore find the row.
                            DatabaseUtils.instance().saveSession(session);
                            DatabaseUtils.instance().updateSessionToLatestInfoBySessionViewId(sessionViewId);
                            EventBus.getDefault().post(new AmayaEvent.SSESSION_CREATED(session));
                            AmayaLog.i(TAG, "CreateSession success : " + session);
                        }
                    });
                }
            }

            // Server errors are dropped: no session is created, no event is posted and nothing is
            // logged.
            @Override
            public void onErrorResponse(int code, String errorMsg)
            {

            }

        });
        // The self-check runs after the request is built but before submit, so a session with
        // oneself never reaches the server.
        long myViewId = XApplication.getCurrentUser().getViewId();
        if (myViewId == toAppUserId)
        {
            return;
        }
        // The current user is the from side and the target is the to side; the app key comes from
        // ChatMsg.
        request.addParam("fromAppUserId", myViewId);
        request.addParam("toAppUserId", toAppUserId);
        request.addParam("appKey", ChatMsg.APP_KEY);
        submit(request);
    }


    /**
     * Session获取统一接口
     *
     * @param sessionViewId
     * @param userViewId
     * @param callback
     */
    public void fetchSession(final String sessionViewId, final long userViewId, final SESSION_INFO_FETCH_CALLBACK callback)
    {
        // Fetches session info by replacing the {sessionViewId} placeholder in the URL. userViewId
        // is not sent; it is used only to look up a brief when the server reports a single-chat
        // session.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true, AmayaUrls.URL_GET_MSESSION_INFO.replace("{sessionViewId}", String.valueOf(sessionViewId)), new IAmayaListener<String>()
        {
            @Override
            public String parseData(String data) throws JSONException
            {
                return data;
            }

            @Override
            public void onResponse(String data)
            {
                MyLog.i(TAG, "createSessionBySessionId : " + data);
                try
                {
                            JSONObject resultJson = JSON.parseObject(data);
                            // A missing or unparseable body is logged, and the callback is not
                            // called.
                            if (resultJson == null)
                            {
                                MyLog.w(TAG, "resultJson is null");
                                return;
                            }
                            // Only the single-chat and group types lead to a callback; any other
                            // type value ends the handler with nothing called.
                            int type = resultJson.getIntValue("type");
                            if (type == Session.SESSION_TYPE_CHAT_SIGLE)
                            {
                                // For single chats, title and avatar come from the brief of
                                // userViewId rather than from the response. The callback fires
                                // later, from MyModel's success.
                                MyModel.instance().getUserBrief(userViewId, new MyModel.MY_USERBRIEF_CALLBACK()
                                {
                                    @Override
                                    public void success(UserBrief userBrief)
                                    {
                                        Session session = Session.makeUpSessionByViewIdAndUserBrief(sessionViewId, userBrief);
                                        if (callback!=null)
                                        {
                                            callback.dealSingleSessionInfo(session);
                                        }
                                    }
                                });
                            }
                            else if (type == Session.SESSION_TYPE_CHAT_GROUP)
                            {
                                // For groups, every displayed field comes from the response: name,
                                // imageUrl and viewId. No user lookup is needed, so the callback
                                // fires right away.
                                Session session = new Session();
                                session.setView_id(sessionViewId);
                                session.setTitle(resultJson.getString("name"));
                                session.setAvatar(resultJson.getString("imageUrl"));
                                session.setTarget_view_id(resultJson.getString("viewId"));
                                session.setType(Session.SESSION_TYPE_CHAT_GROUP);
                                session.setUnread_count(0);
                                // The extension is cleared first; updateExtension then adds the
                                // group notice taken from the response.
                                session.setExtension("");
                                session.setLast_message("[暂无消息]");
                                session.setLast_message_time(DateUtil.format(new Date().getTime()));
                                session.updateExtension(Session.EXTENSION_NOTICE,resultJson.getString("notice"));
                                if (callback!=null)
                                {
                                    callback.dealMultiSessionInfo(session);
                                }
                            }
                }
                catch (Exception e)
                {
                    // Any exception while parsing or building is logged, and no callback fires. A
                    // failure inside the single-chat brief callback happens later and is outside
                    // this try.
                    MyLog.e(TAG, e);
                }
            }

            @Override
            public void onErrorResponse(int code, String errorMsg)
            {
                // Errors are only logged; the caller's callback is never told.
                MyLog.w(TAG, "code : " + code + ",errorMsg : " + errorMsg);
            }
        });
        submit(request);
    }

    /**
     * 群组列表同步
     *
     * @param callback
     */
    public void fetchMultiSessionList(final SESSION_MULTI_LIST_FETCH_CALLBACK callback)
    {
        // Syncs the group session list from the server. Server fields are merged with any matching
        // stored session, and the merged list goes to the callback without being saved here.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true, AmayaUrls.URL_GET_MSESSION_LIST, new IAmayaListener<String>()
        {
            @Override
            public String parseData(String data) throws JSONException
            {
                return data;
            }

            @Override
            public void onResponse(String data)
            {
                MyLog.i(TAG, "createSessionBySessionId : " + data);
                        // A null or empty array ends the handler without calling the callback, so
                        // callers get no call at all for an empty list.
                        JSONArray results = JSONUtil.parseArray(data);
                        if (results!=null && results.size()>0)
                        {
                            List<Session> sessions=new ArrayList<>(results.size());
                            for (Object jsonObject : results)
                            {
                                // Each element is turned back into text and parsed again; elements
                                // that do not parse are skipped and left out of the list.
                                JSONObject result = JSONUtil.parseObject(String.valueOf(jsonObject));
                                if (result!=null)
                                {
                                    Session session = new Session();
                                    session.setView_id(result.getString("viewId"));
                                    session.setTitle(result.getString("name"));
                                    session.setAvatar(result.getString("imageUrl"));
                                    // The group's viewId fills both the session view id and the
                                    // target view id.
                                    session.setTarget_view_id(result.getString("viewId"));
                                    session.setType(result.getIntValue("type"));
                                    // A createTime of 0 or a missing one falls back to the current
                                    // time. For example, createTime 0 gives now, while a positive
                                    // millisecond value is formatted as given.
                                    if (result.getLongValue("createTime")>0)
                                    {
                                        session.setLast_message_time(DateUtil.format(result.getLongValue("createTime")));
                                    }
                                    else
                                    {
                                        session.setLast_message_time(DateUtil.format(new Date().getTime()));
                                    }
                                    // The stored copy supplies the last message and unread count,
                                    // so a list refresh does not reset what the user has already
                                    // seen.
                                    Session sessionInDb=DatabaseUtils.instance().getSessionBySessionViewId(session.getView_id());
                                    String notice = result.getString("notice");
                                    // The extension is rebuilt holding only the notice; other keys
                                    // in the stored session's extension are not carried over.
                                    JSONObject extension = new JSONObject();
                                    extension.put(Session.EXTENSION_NOTICE, notice);
                                    session.setExtension(JSONUtil.toJSONString(extension));
                                    if (sessionInDb!=null)
                                    {
                                        session.setLast_message(sessionInDb.getLast_message());
                                        session.setUnread_count(sessionInDb.getUnread_count());
                                    }
                                    else
                                    {
                                        // Groups not yet in the store get a placeholder last
                                        // message and zero unread.
                                        session.setLast_message("[没有动静]");
                                        session.setUnread_count(0);
                                    }
                                    sessions.add(session);
                                }
                            }
                            if (callback!=null)
                            {
                                // Sessions are handed over unsaved; persisting them is left to the
                                // callback.
                                callback.success(sessions);
                            }
                        }
            }

            @Override
            public void onErrorResponse(int code, String errorMsg)
            {
                MyLog.w(TAG, "code : " + code + ",errorMsg : " + errorMsg);
            }
        });
        submit(request);
    }



    /**
     * 验证离线消息
     *
     * @param chatMsgs
     */
    public  void dealUnlineMsg(JSONArray chatMsgs)
    {
        // A null array does nothing.
        if (chatMsgs != null)
        {
            try
            {
                for (int i = 0; i < chatMsgs.size(); i++)
                {
                    // Entries that fail to parse come back null and are skipped.
                    ChatMsg chatMsg = ChatMsg.parseChatMsgByJSON(chatMsgs.getJSONObject(i));
                    if (chatMsg != null)
                    {
                        // Setting the status before toChat matters: toChat would otherwise store a
                        // message with null status as read.
                        chatMsg.setStatus(Chat.CHAT_STATUS_UNREAD);
                        // Every parsed message is stored before any session handling, including
                        // messages the current user sent.
                        DatabaseUtils.instance().saveChat(chatMsg.toChat());
                        if (chatMsg.getAppUserId() == XApplication.getCurrentUser().getViewId())
                        {
                            // A message sent by the current user is only saved; the entries after
                            // it are still handled.
                            continue;
                        }
                        // The session is looked up by the sender's user view id. A session is
                        // created only when none exists for that sender.
                        if (DatabaseUtils.instance().getSessionByUserViewId(chatMsg.getAppUserId()) == null)
                        {
                            UserBrief userBrief = DatabaseUtils.instance().getUserByViewId(chatMsg.getAppUserId());
                            if (userBrief != null)
                            {
                                // On this path the session is built from the brief already in the
                                // store and saved. No SSESSION_CREATED or SCHAT_RECEIVED event is
                                // posted here.
                                Session session = Session.makeUpSessionByViewIdAndUserBrief(chatMsg.getSessionId(), userBrief);
                                DatabaseUtils.instance().saveSession(session);
                                DatabaseUtils.instance().updateSessionToLatestInfoBySessionViewId(chatMsg.getSessionId());
                                MyLog.i(TAG, "dealUnlineMsg userBrief != null");
                            }
                            else
                            {
                                // With no cached brief, the session is built later in the
                                // callback, after this loop has moved on; it then tells the
                                // Messages tab and badge.
                                MyModel.instance().getUserBrief(chatMsg.getAppUserId(), new MyModel.MY_USERBRIEF_CALLBACK()
                                {
                                    @Override
                                    public void success(UserBrief userBrief)
                                    {
                                        Session sessionNew = Session.makeUpSessionByViewIdAndUserBrief(chatMsg.getSessionId(), userBrief);
                                        DatabaseUtils.instance().saveSession(sessionNew);
                                        DatabaseUtils.instance().updateSessionToLatestInfoBySessionViewId(chatMsg.getSessionId());
                                        post(new AmayaEvent.SSESSION_CREATED(sessionNew));
                                        MyLog.i(TAG, "dealUnlineMsg userBrief == null");
                                    }
                                });
                            }
                        }
                        else
                        {
                            // With a session already present, it is refreshed and SCHAT_RECEIVED
                            // is posted. Only this branch posts a chat event.
                            DatabaseUtils.instance().updateSessionToLatestInfoBySessionViewId(chatMsg.getSessionId());
                            MyLog.i("PullUnLineMsg : ", "saveUNLine success : " + chatMsg.toString());
                            post(new AmayaEvent.SCHAT_RECEIVED(chatMsg));
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // One exception stops the whole loop: messages before it stay saved, and those
                // after it are not handled.
                MyLog.e(e.getMessage(), e);
            }
        }
    }

    /**
     * 发送消息失败情况下重新发送消息
     *
     * @param context
     */
    public void reSendMsg(Context context)
    {
        // The window covers the last 24 hours: 1000*60*60*24 = 86,400,000 ms. For example, an end
        // of 1,700,000,000,000 ms gives 1,700,000,000 s and a start of 1,699,913,600 s, since the
        // store keeps chat times in seconds.
        long timeEnd = System.currentTimeMillis();
        long timeStart = timeEnd - 1000 * 60 * 60 * 24;
        int timeStartInt = (int) (timeStart / 1000);
        int timeEndInt = (int) (timeEnd / 1000);
        // Only chats marked failed within that window are resent; older failures are left alone.
        List<Chat> chatList = DatabaseUtils.instance().getChatByTimeAndStatus(timeStartInt, timeEndInt, Chat.CHAT_STATUS_FAILED);
        for (Chat chat : chatList)
        {
            // Each stored Chat is turned back into a ChatMsg and sent as JSON. Its stored status
            // is not changed here.
            String json = JSONUtil.toJSONString(chat.chatToChatMsg());
            WebSocketService.sendMsg(json);
        }
    }

    /**
     * 拉取单聊离线消息
     *
     * @param context
     * @param channelId
     * @param callBack
     */
    public void pullSingleChatUnLineMsg(final Context context, String channelId, final SESSION_UNLINEMSG_CALLBACK callBack)
    {
        // An empty channel id sends no request and calls no callback.
        if (!StringUtil.isEmpty(channelId))
        {
            // The channel id is put into the URL with String.format.
            AmayaRequest<String> request = new AmayaRequest<String>(true, true, true, String.format(AmayaUrls.URL_SCHAT_UNLINE_MSG, channelId), new IAmayaListener<String>()
            {

                @Override
                public String parseData(String data) throws JSONException
                {
                    return data;
                }

                @Override
                public void onResponse(String data)
                {
                    MyLog.i("PullUnLineMsg : ", data);
                    JSONArray chatMsgs= JSONUtil.parseArray(data);
                    if (callBack != null)
                    {
                        // The order is fixed: the caller first handles the pulled messages, then
                        // resends failed ones. A null array is passed through as it is.
                        callBack.dealUnlineMsg(context, chatMsgs);
                        callBack.reSendMsg(context);
                    }
                }

                // Request errors are ignored, and neither callback method runs.
                @Override
                public void onErrorResponse(int code, String errorMsg)
                {

                }
            });
            submit(request);
        }
    }

    /**
     * 群聊拉取离线消息
     * @param sessionViewId
     * @param chatIdServer
     * @param callBack
     */
    public void pullMultiChatUnLineMsg(String sessionViewId, String chatIdServer, final MSESSION_UNLINEMSG_CALLBACK callBack)
    {
        // Both ids are required, but only a null chatIdServer is refused; an empty one still
        // reaches the URL.
        if (!StringUtil.isEmpty(sessionViewId) && chatIdServer !=null)
        {
            MyLog.i(TAG,"sessionViewId : "+sessionViewId + " ,chatIdServer : " +chatIdServer);
            // Both placeholders are replaced, so the server returns group messages for this
            // session starting from the given server chat id.
            AmayaRequest<String> request = new AmayaRequest<String>(true, true, true, AmayaUrls.URL_GET_MCHAT_UNLINE_MSG.replace("{sessionViewId}", sessionViewId).replace("{chatIdServer}", chatIdServer), new IAmayaListener<String>()
            {

                @Override
                public String parseData(String data) throws JSONException
                {
                    return data;
                }

                @Override
                public void onResponse(String data)
                {
                    MyLog.i("PullUnLineMsg : ", data);
                    JSONArray chatMsgs= JSONUtil.parseArray(data);
                    if (chatMsgs!=null && chatMsgs.size()>0)
                    {
                        List<ChatMsg<UserBrief>> results=new ArrayList<>(chatMsgs.size());
                        for (int i = 0; i < chatMsgs.size(); i++)
                        {
                            JSONObject jsonObject=chatMsgs.getJSONObject(i);
                            if (jsonObject!=null)
                            {
                                // The sender's userObj is parsed into a UserBrief and removed from
                                // the object. The brief is then attached to the parsed message as
                                // _extend.
                                UserBrief userBrief= JSONUtil.parse(jsonObject.getString("userObj"),UserBrief.class);
                                jsonObject.remove("userObj");
                                ChatMsg chatMsg=ChatMsg.parseChatMsgByJSON(jsonObject);
                                if (chatMsg!=null)
                                {
                                    chatMsg.set_extend(userBrief);
                                    results.add(chatMsg);
                                }
                            }
                        }
                        if (callBack!=null)
                        {
                            callBack.dealUnlineMsg(results);
                        }
                    }
                    else
                    {
                        // An empty or unparseable response yields an empty list, so a successful
                        // request always reaches the caller.
                        callBack.dealUnlineMsg(Collections.<ChatMsg<UserBrief>>emptyList());
                    }
                }

                @Override
                public void onErrorResponse(int code, String errorMsg)
                {

                }
            });
            submit(request);
        }
        else
        {
            // Invalid arguments answer right away with an empty list and no request.
            callBack.dealUnlineMsg(Collections.<ChatMsg<UserBrief>>emptyList());
        }
    }

    /**
     * 获取dating组装
     *
     * @param toUserViewId
     * @param success
     * @param error
     */
    public void fetchDating(long toUserViewId, final SUCCESS success, final ERROR error)
    {
        // The target user's id replaces the {toUserViewId} placeholder in the URL.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true, AmayaUrls.URL_GET_DATING.replace("{toUserViewId}", String.valueOf(toUserViewId)), new IAmayaListener<String>()
        {

            @Override
            public String parseData(String data) throws JSONException
            {
                return data;
            }

            @Override
            public void onResponse(String data)
            {
                MyLog.i("fetchDating : ", data);
                // A body that does not parse into a Dating is reported as CODE_ERROR with a fixed
                // failure message.
                Dating result = JSONUtil.parse(data, Dating.class);
                if (result != null)
                {
                    success.success(result);
                }
                else
                {
                    error.error(AmayaRequest.CODE_ERROR, "获取失败");
                }

            }

            @Override
            public void onErrorResponse(int code, String errorMsg)
            {
                // Server errors pass their original code through, unlike decideDating and
                // evaluteUser.
                error.error(code, errorMsg);
            }
        });
        submit(request);
    }

    /**
     * 同意或拒绝dating
     *
     * @param wishEnroolViewId
     * @param status
     * @param success
     * @param error
     */
    public void decideDating(long wishEnroolViewId, int status, final SUCCESS_JSON success, final AmayaModel.ERROR error)
    {
        // Posts an accept or reject decision on a dating request; the status value is sent as
        // given.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true, AmayaUrls.URL_POST_DATING_DECIDE, new IAmayaListener<String>()
        {

            @Override
            public String parseData(String data) throws JSONException
            {
                return data;
            }

            @Override
            public void onResponse(String data)
            {
                MyLog.i("fetchDating : ", data);
                JSONObject result = JSONUtil.parseObject(data);
                if (result != null)
                {
                    // A null error listener is skipped.
                    success.success_json(result);
                }
                else
                {
                    if (error != null)
                    {
                        error.error(AmayaRequest.CODE_ERROR, "操作失败");
                    }
                }
            }

            @Override
            public void onErrorResponse(int code, String errorMsg)
            {
                if (error != null)
                {
                    // The server's code is replaced by CODE_ERROR; only its message is kept.
                    error.error(AmayaRequest.CODE_ERROR, errorMsg);
                }
            }
        });
        // The decision is sent as two form parameters: the request's id and the chosen status.
        request.addParam("wishEnroolViewId", wishEnroolViewId);
        request.addParam("status", status);
        submit(request);
    }

    /**
     * 评价用户
     *
     * @param toUserViewId
     * @param type
     * @param success
     * @param error
     */
    public void evaluteUser(long toUserViewId, int type, final SUCCESS_JSON success, final ERROR error)
    {
        // Posts an evaluation of another user; the type value is passed through unchanged.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true, AmayaUrls.URL_POST_CHAT_EVALUTE, new IAmayaListener<String>()
        {

            @Override
            public String parseData(String data) throws JSONException
            {
                return data;
            }

            @Override
            public void onResponse(String data)
            {
                MyLog.i("evaluteUser : ", data);
                JSONObject result = JSONUtil.parseObject(data);
                // A parsed result with no success listener falls into the failure branch and is
                // reported to error.
                if (result != null && success != null)
                {
                    success.success_json(result);
                }
                else
                {
                    if (error != null)
                    {
                        error.error(AmayaRequest.CODE_ERROR, "操作失败");
                    }
                }

            }

            @Override
            public void onErrorResponse(int code, String errorMsg)
            {
                if (error != null)
                {
                    error.error(AmayaRequest.CODE_ERROR, errorMsg);
                }
            }
        });
        // Target user id and evaluation type are the only parameters.
        request.addParam("toUserViewId", toUserViewId);
        request.addParam("type", type);
        submit(request);
    }

    /**
     * 拉取单聊离线消息回调
     */
    public static interface SESSION_UNLINEMSG_CALLBACK
    {
        /**
         * pullSingleChatUnLineMsg calls this first, with the raw pulled array, which may be null.
         */
        void dealUnlineMsg(Context context, JSONArray chatMsgs);
        /**
         * Called right after dealUnlineMsg in the same response.
         */
        void reSendMsg(Context context);
    }

    /**
     * 拉取群聊离线消息回调
     */
    public static interface MSESSION_UNLINEMSG_CALLBACK
    {
        /**
         * Receives parsed group messages, each carrying its sender's brief in _extend; an empty
         * list means nothing new.
         */
        void dealUnlineMsg(List<ChatMsg<UserBrief>> chatMsgs);
    }



    /**
     * dating同意回调
     */
    public static interface SCHAT_DECISION_CALLBACK
    {
        void success(int status);

        void error(String errorMsg);

    }
    /**
     *
     * SessionList回调
     */
    public interface SESSION_MULTI_LIST_FETCH_CALLBACK
    {
        /**
         * Receives merged sessions that have not yet been written to the store.
         */
        void success(List<Session> sessions);
    }

    /**
     *
     * SessionInfo回调
     */
    public interface SESSION_INFO_FETCH_CALLBACK
    {
        /**
         * fetchSession calls this one or dealMultiSessionInfo, depending on the session type the
         * server returns.
         */
        void dealSingleSessionInfo(Session session);
        void dealMultiSessionInfo(Session session);
    }
}
