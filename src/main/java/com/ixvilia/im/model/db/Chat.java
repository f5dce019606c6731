/*
 * Maps one row of the chat table through xUtils column annotations and converts it into the
 * ChatMsg object used by the messaging layer. Constants group the codes stored in the status and
 * type columns. chatToChatMsg copies the shared fields, parses the stored body text as JSON, and
 * converts the user id and the time, leaving id and chat_id_server behind.
 */
package com.ixvilia.im.model.db;

import com.alibaba.fastjson.JSON;
import com.ixvilia.im.model.ChatMsg;
import com.ixvilia.im.model.beans.Body;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "chat")
public class Chat {
    /**
     * Codes for the status column run from 0 to 5, and chatToChatMsg copies them unchanged into
     * ChatMsg.
     */
    public final static int CHAT_STATUS_ALL = 0;
    public final static int CHAT_STATUS_SUCCESS = 2;//发送成功
    public final static int CHAT_TSTATUS_SENDING = 1;//正在发送；
    public final static int CHAT_STATUS_UNREAD = 3; //未读
    public final static int CHAT_STATUS_READ = 4;//已读
    public final static int CHAT_STATUS_FAILED = 5;//发送失败
    /**
     * This is a body type code, a separate set from the status codes above even though
     * CHAT_STATUS_READ also uses 4, so compare it only against body types.
     */
    public final static int CHAT_BODY_TYPE_WISH_HELP = 4; //愿望帮帮活动


    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "session_id")
    private String session_id;

    @Column(name = "user_view_id")
    private String user_view_id;

    @Column(name = "chat_id")
    private String chat_id;

    @Column(name = "chat_id_server")
    private String chat_id_server;

    @Column(name = "body")
    private String body;

    @Column(name = "type")
    private int type;

    /**
     * Stored as whole seconds in an int, and chatToChatMsg turns it into milliseconds.
     */
    @Column(name = "time")
    private int time;

    @Column(name = "status")
    private int status;

    /**
     * Codes for the type column, copied as they are into ChatMsg.
     */
    public final static int TYPE_CHAT_TEXT = 1;

    public final static int TYPE_CHAT_IMG = 2;
    public final static int TYPE_CHAT_TEXT_IMG = 3;
    public final static int TYPE_NOTIFY = 99;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getUser_view_id() {
        return user_view_id;
    }

    public void setUser_view_id(String user_view_id) {
        this.user_view_id = user_view_id;
    }


    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getChat_id_server() {
        return chat_id_server;
    }

    public void setChat_id_server(String chat_id_server) {
        this.chat_id_server = chat_id_server;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * user_view_id must be a decimal number and body must be Body JSON text. The app key is always
     * ChatMsg.APP_KEY.
     */
    public ChatMsg chatToChatMsg() {
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setChatId(this.getChat_id());
        chatMsg.setType(this.getType());
        chatMsg.setAppKey(ChatMsg.APP_KEY);
        chatMsg.setStatus(this.getStatus());
        // The body column holds JSON text that fastjson maps onto a Body object.
        chatMsg.setBody(JSON.parseObject(this.getBody(), Body.class));
        // A non-numeric or null user_view_id makes Long.valueOf throw NumberFormatException, so
        // the conversion fails and no ChatMsg is returned.
        chatMsg.setAppUserId(Long.valueOf(this.getUser_view_id()));
        // The 1000L literal makes the product a long, so it cannot overflow an int: time 3000000
        // gives 3000000000, which is above 2147483647, while time 90 becomes 90000 ms.
        chatMsg.setTime(this.getTime() * 1000L);
        chatMsg.setSessionId(this.getSession_id());
        return chatMsg;
    }


    @Override
    public String toString() {
        // Prints every column, including the raw body JSON text.
        return "Chat{" +
                "id=" + id +
                ", session_id='" + session_id + '\'' +
                ", user_view_id='" + user_view_id + '\'' +
                ", chat_id='" + chat_id + '\'' +
                ", chat_id_server='" + chat_id_server + '\'' +
                ", body='" + body + '\'' +
                ", type=" + type +
                ", time=" + time +
                ", status=" + status +
                '}';
    }
}
