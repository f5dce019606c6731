/*
 * Serializable JavaBean for one chat message body. Every private field has a get/set pair, and
 * fastjson writes the stored text from those property names and reads it back into them, so
 * renaming an accessor changes the stored format. A primitive field reads as 0 when its key is
 * missing. Width and height are boxed Doubles, so a missing size stays null.
 */
package com.ixvilia.im.model.beans;

import java.io.Serializable;

/**
 * 聊天消息体，以 fastjson 文本存入 chat.body 列。
 */
public class Body implements Serializable {

    /**
     * Fixes the serial version, so Java serialization of a Body doesn't depend on a version
     * computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /** 文本内容，图片消息时为图片地址 */
    private String content;
    /** 10 求助, 13 心愿推送, 20/21 跳转/H5, 22 约会, 30 红包, 31 红包提示 */
    private int type;
    /** 图片宽，可能为空 */
    private Double width;
    /** 图片高，可能为空 */
    private Double height;
    private String descrip;
    private String htmlContent;
    /**
     * Long rather than boxed, so a body without this key reads as 0.
     */
    private long redPackageViewId;
    private String image;
    private String url;
    /** 发送者 JSON 文本(viewId, avatar, nickname) */
    private String fromUser;
    /** 毫秒 */
    private long time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Double getWidth() {
        return width;
    }

    public void setWidth(Double width) {
        this.width = width;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public long getRedPackageViewId() {
        return redPackageViewId;
    }

    public void setRedPackageViewId(long redPackageViewId) {
        this.redPackageViewId = redPackageViewId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
