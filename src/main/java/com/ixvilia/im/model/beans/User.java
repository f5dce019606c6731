/*
 * Serializable bean for a user shown in lists, filled by fastjson through its get/set pairs. Every
 * flag is a primitive int, so a key missing from the reply reads as 0 and matches none of the
 * listed codes. For example, gender 0 is neither 1 nor 2, and an age of 0 falls under the <= 0
 * case that is shown as private.
 */
package com.ixvilia.im.model.beans;

import java.io.Serializable;

/**
 * 附近的人、黑名单、心愿发布者等列表里的用户，由 fastjson 绑定。
 */
public class User implements Serializable {

    /**
     * Fixes the serial version, so it is not computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so a user object without this key binds with id 0.
     */
    private long viewId;
    private String nickname;
    private String avatar;
    /** 1 男, 2 女 */
    private int gender;
    /** <= 0 显示为保密 */
    private int age;
    /**
     * No range is kept for vipLevel here; like every setter in this class, setVipLevel stores its
     * value unchecked.
     */
    private int vipLevel;
    /** 3 = 已认证(V) */
    private int evaluateType;
    /** 1 = 有微信 */
    private int wxStatus;
    /** 1 = 有QQ */
    private int qqStatus;
    /** 1 = 有手机 */
    private int phoneStatus;
    /** 2 = 视频已认证 */
    private int videoStatus;
    /** 私密照片数 */
    private int selfImageCount;
    /** 毫秒(黑名单的拉黑时间) */
    private long createTime;

    public long getViewId() {
        return viewId;
    }

    public void setViewId(long viewId) {
        this.viewId = viewId;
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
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

    public int getWxStatus() {
        return wxStatus;
    }

    public void setWxStatus(int wxStatus) {
        this.wxStatus = wxStatus;
    }

    public int getQqStatus() {
        return qqStatus;
    }

    public void setQqStatus(int qqStatus) {
        this.qqStatus = qqStatus;
    }

    public int getPhoneStatus() {
        return phoneStatus;
    }

    public void setPhoneStatus(int phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public int getSelfImageCount() {
        return selfImageCount;
    }

    public void setSelfImageCount(int selfImageCount) {
        this.selfImageCount = selfImageCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
