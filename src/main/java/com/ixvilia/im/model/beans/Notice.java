/*
 * Bean for one group notice. fastjson fills it through the setters, and userBrief is bound as a
 * nested UserBrief object using that class's property names.
 */
package com.ixvilia.im.model.beans;

/**
 * 群公告，来自群会话扩展字段 notice(JSON 数组)。
 */
public class Notice {

    private long viewId;
    /** 1 红包公告, 其它为 H5 公告 */
    private int type;
    private UserBrief userBrief;
    /** 毫秒 */
    private long time;
    /**
     * content and htmlContent are independent fields; nothing in this class chooses between them
     * by type, and the setters store any value, including null.
     */
    private String content;
    private String htmlContent;

    public long getViewId() {
        return viewId;
    }

    public void setViewId(long viewId) {
        this.viewId = viewId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UserBrief getUserBrief() {
        return userBrief;
    }

    public void setUserBrief(UserBrief userBrief) {
        this.userBrief = userBrief;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

}
