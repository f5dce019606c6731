/*
 * Describes one recipient's entry in a red packet's receive list: user id, gender, avatar,
 * nickname, coins taken and a flag marking the largest share. It is a serializable bean made only
 * of plain getters and setters.
 */
package com.ixvilia.im.model.beans;

import java.io.Serializable;

public class RedpacketFetch implements Serializable{
	/** 用户ID */
	private long userViewId;
	/** 性别  0-男用户，1女用户 */
	private int gender;
	/** 用户头像 */
	private String userAvatar;
	/** 用户昵称 */
	private String userNickname;
	/** 乐币 */
	private int receiveCoin;
	/** 是不是拆的最大的,0不是， 1是 */
	private String isMax;
	
	public long getUserViewId() {
		return userViewId;
	}
	public void setUserViewId(long userViewId) {
		this.userViewId = userViewId;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getUserAvatar() {
		return userAvatar;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	public String getUserNickname() {
		return userNickname;
	}
	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}
	public int getReceiveCoin() {
		return receiveCoin;
	}
	public void setReceiveCoin(int receiveCoin) {
		this.receiveCoin = receiveCoin;
	}
	/**
	 * The flag is a String holding "0" or "1" per its field comment, so it must be compared as
	 * text rather than tested as a boolean.
	 */
	public String getIsMax() {
		return isMax;
	}
	public void setIsMax(String isMax) {
		this.isMax = isMax;
	}
}
