/*
 * Serializable bean for a user summary. fastjson binds it by property name, so each get/set pair
 * fixes both the key that is read and the key written when the whole object is saved as text. The
 * setters store values as given: nothing enforces the vipLevel range or the listed codes, and any
 * int key the source omits reads as 0.
 */
package com.ixvilia.im.model.beans;

import java.io.Serializable;

/**
 * 用户简要信息。fastjson 按属性名绑定服务端返回的 user / official / userObj 等对象，
 * 也会整体序列化保存到本地 UserBean 的 extend 列。UserConfig、BodyExtend 继承它。
 */
public class UserBrief implements Serializable {

    /**
     * A private static UID applies to UserBrief alone; the version of each subclass is computed
     * separately unless that subclass declares its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so a source object without this key binds as 0.
     */
    private long viewId;
    private String token;
    private String nickname;
    private String avatar;
    /** 1 男, 2 女, 0 未知 */
    private int gender;
    /** 大叔会员等级 0-4 */
    private int vipLevel;
    /** 3 = 已认证(V) */
    private int evaluateType;
    /** 2 = 群管理员 */
    private int roleType;
    /** 4 官方账号, 5 通知账号 */
    private int type;
    /** 9 = 封号 */
    private int status;
    /**
     * location and residence are separate text fields; neither is derived from the other here.
     */
    private String location;
    /** 2 = 视频已认证 */
    private int videoStatus;
    /** 1 = 已评价 */
    private int evaluated;
    private String residence;

    public long getViewId() {
        return viewId;
    }

    public void setViewId(long viewId) {
        this.viewId = viewId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getEvaluateType() {
        return evaluateType;
    }

    public void setEvaluateType(int evaluateType) {
        this.evaluateType = evaluateType;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public int getEvaluated() {
        return evaluated;
    }

    public void setEvaluated(int evaluated) {
        this.evaluated = evaluated;
    }

    public String getResidence() {
        return residence;
    }

    public void setResidence(String residence) {
        this.residence = residence;
    }

}
