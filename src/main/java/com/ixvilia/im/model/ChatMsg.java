/*
 * ChatMsg is the message bean moved between server JSON, the WebSocket send path and local Chat
 * rows. parseChatMsgByJSON reads a fixed set of keys from server JSON, and toChat maps the result
 * to a store row. Along the way it stores the time in seconds and treats a missing status as read.
 * The type parameter T types _extend, which carries extra data such as the sender's UserBrief for
 * group messages; neither toChat nor toString includes it.
 */
package com.ixvilia.im.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.model.beans.Body;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;

import java.io.Serializable;

/**
 * 发送消息bean
 */
public class ChatMsg<T> implements Serializable
{

    /**
     * Stamped onto every parsed message in place of any appKey in the JSON. ChatModel also sends
     * it as the app key when creating a session.
     */
    public static final String APP_KEY = "dashu";

    public static final String TAG = ChatMsg.class.getSimpleName();

    /**
     * 消息本地 ID
     */
    private String chatId;

    /**
     * Null after parsing; callers set it, and toChat maps null to the read status.
     */
    private Integer status;

    private String appKey;

    private String sessionId;

    /**
     * Neither parsing nor toChat touches this field.
     */
    private Integer timeInterval;

    /**
     * 消息类型
     */
    private Integer type;

    /**
     * 消息内容 Body
     */
    private Body body;

    /**
     * 消息服务端产生Id
     */
    private String chatIdServer;

    /**
     * 消息时间
     */
    private Long time;

    /**
     * 消息用户
     */
    private long appUserId;

    /**
     * 用户拓展信息
     */
    private T _extend;

    /**
     * JSON解析chatMsg 主
     *
     * @param jsonObject
     * @return
     */
    public static ChatMsg parseChatMsgByJSON(JSONObject jsonObject)
    {
        MyLog.i(TAG, "parseChatMsgByJSON : " + jsonObject);
        if (jsonObject == null)
        {
            return null;
        }
        else
        {
            try
            {
                // A raw ChatMsg; _extend stays null until a caller sets it.
                ChatMsg chatMsg = new ChatMsg();
                chatMsg.setChatId(jsonObject.getString("chatId"));
                chatMsg.setChatIdServer(jsonObject.getString("chatIdServer"));
                chatMsg.setAppKey(APP_KEY);
                chatMsg.setSessionId(jsonObject.getString("sessionId"));
                // A missing type or appUserId becomes 0 through the ...Value getters, while a
                // missing time stays null through getLong.
                chatMsg.setType(jsonObject.getIntValue("type"));
                chatMsg.setBody(JSONUtil.parse(jsonObject.getString("body"), Body.class));
                chatMsg.setTime(jsonObject.getLong("time"));
                chatMsg.setAppUserId(jsonObject.getLongValue("appUserId"));
                MyLog.i(TAG, "parseChatMsgByJSON success : " + chatMsg.toString());
                return chatMsg;

            }
            catch (Exception e)
            {
                // Any exception makes the whole message null, and callers skip it.
                e.printStackTrace();
                MyLog.e(e.getMessage(), e);
                return null;
            }
        }
    }

    /**
     * JSON解析chatMsg 主
     *
     * @param json
     * @return
     */
    public static ChatMsg parseChatMsgByJSON(String json)
    {
        try
        {
            return parseChatMsgByJSON(JSONObject.parseObject(json));
        }
        catch (Exception e)
        {
            // A malformed text gives null too, as any other parse failure.
            MyLog.e(e.getMessage(), e);
            return null;
        }
    }

    public String getChatId()
    {
        return chatId;
    }

    public void setChatId(String chatId)
    {
        this.chatId = chatId;
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public Integer getTimeInterval()
    {
        return timeInterval;
    }

    public void setTimeInterval(Integer timeInterval)
    {
        this.timeInterval = timeInterval;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public Body getBody()
    {
        return body;
    }

    public void setBody(Body body)
    {
        this.body = body;
    }

    public String getChatIdServer()
    {
        return chatIdServer;
    }

    public void setChatIdServer(String chatIdServer)
    {
        this.chatIdServer = chatIdServer;
    }

    public Long getTime()
    {
        return time;
    }

    public void setTime(Long time)
    {
        this.time = time;
    }

    public long getAppUserId()
    {
        return appUserId;
    }

    public void setAppUserId(long appUserId)
    {
        this.appUserId = appUserId;
    }

    public T get_extend()
    {
        return _extend;
    }

    public void set_extend(T _extend)
    {
        this._extend = _extend;
    }

    public Chat toChat()
    {
        // Copies the message into a store row. Fields with no column here are dropped: appKey,
        // timeInterval and _extend.
        Chat chat = new Chat();
        chat.setType(getType());
        // The Body object is stored as JSON text.
        chat.setBody(JSON.toJSONString(getBody()));
        chat.setChat_id(getChatId());
        chat.setChat_id_server(getChatIdServer());
        // String.valueOf turns a null session id into the text "null".
        chat.setSession_id(String.valueOf(getSessionId()));
        if (getStatus() == null)
        {
            chat.setStatus(Chat.CHAT_STATUS_READ);
        }
        else
        {
            chat.setStatus(getStatus());
        }
        if (getTime() != null)
        {
            // Milliseconds are cut to whole seconds; for example 1,500,000,000,123 ms becomes
            // 1,500,000,000. A null time leaves the row's time unset.
            int time = (int) (getTime() / 1000);
            chat.setTime(time);
        }
        // The sender's id is stored as text.
        chat.setUser_view_id(String.valueOf(getAppUserId()));
        return chat;
    }

    @Override
    public String toString()
    {
        // _extend is left out of this text.
        return "ChatMsg{" +
                "chatId='" + chatId + '\'' +
                ", status=" + status +
                ", appKey='" + appKey + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", timeInterval=" + timeInterval +
                ", type=" + type +
                ", body='" + body + '\'' +
                ", chatIdServer='" + chatIdServer + '\'' +
                ", time=" + time +
                ", appUserId=" + appUserId +
                '}';
    }


}
