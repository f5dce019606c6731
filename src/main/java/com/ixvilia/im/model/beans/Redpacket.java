/*
 * Holds one red packet as a serializable bean: the sender's id, gender, avatar and nickname; a
 * type code; a description; the coins received; the server's grab message; the list of recipients
 * as RedpacketFetch entries; and a claim status drawn from the STATUS_ constants. All members
 * besides the constants are plain accessors with no checks.
 */
package com.ixvilia.im.model.beans;

import java.io.Serializable;
import java.util.List;

public class Redpacket implements Serializable {
	/** 群聊红包 */
	public static final int TYPE_GROUP = 1;
	/** 领取失败，红包过期No redpacket */
	public static final int STATUS_OVER = 2;
	/** 领取失败，红包已领取 */
	public static final int STATUS_ALREADY = 3;
	/** 领取成功 */
	public static final int STATUS_SUCCESS = 4;
	/** 领取失败，用户没有权限领取红包 */
	public static final int STATUS_ALLOW = 5;
	
	/**
	 * Together with TYPE_GROUP, these type codes use 1, 3, 4 and 5; no type constant in this class
	 * uses 2.
	 */
	public static final int TYPE_SINGLE = 3;
	public static final int TYPE_DATING = 4;
	public static final int TYPE_CHAT = 5;
	/** 性别 0-男用户，1女用户*/
	private int gender;
	/** 红包类型 */
	private int redPackageType;
	/** 红包会话ID */
	private long viewId;
	/** 红包描述 */
	private String descrip;
	/** 发红包用户ID */
	private long userViewId;
	/** 发包用户头像 */
	private String userAvatar;
	/** 发包用户昵称 */
	private String userNickname;
	/** 红包乐币 */
	private int receiveCoin;
	/** 服务器红包获取描述 ： 你拆开了[NickName]的红包，获得2乐币 */
	private String grabDesc;
	/** 领取红包列表 */
	List<RedpacketFetch> receiveList;
	/** 领取状态 */
	private int status;
	
	public int getGender() {
		return gender;
	}
	
	public void setGender(int gender) {
		this.gender = gender;
	}
	
	public int getRedPackageType() {
		return redPackageType;
	}
	
	public void setRedPackageType(int redPackageType) {
		this.redPackageType = redPackageType;
	}
	
	public String getDescrip() {
		return descrip;
	}
	
	public void setDescrip(String descrip) {
		this.descrip = descrip;
	}
	
	/**
	 * Holds whichever int was last set; nothing here restricts it to the STATUS_ codes 2 to 5.
	 */
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public long getUserViewId() {
		return userViewId;
	}
	
	public void setUserViewId(long userViewId) {
		this.userViewId = userViewId;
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
	
	public long getViewId() {
		return viewId;
	}
	
	public void setViewId(long viewId) {
		this.viewId = viewId;
	}
	
	public int getReceiveCoin() {
		return receiveCoin;
	}
	
	public void setReceiveCoin(int receiveCoin) {
		this.receiveCoin = receiveCoin;
	}
	
	public String getGrabDesc() {
		return grabDesc;
	}
	
	public void setGrabDesc(String grabDesc) {
		this.grabDesc = grabDesc;
	}
	
	/**
	 * Returns the stored list reference itself, so a caller's changes to it show up in this bean.
	 * The list is null until it is set.
	 */
	public List<RedpacketFetch> getReceiveList() {
		return receiveList;
	}
	
	public void setReceiveList(List<RedpacketFetch> receiveList) {
		this.receiveList = receiveList;
	}
	
}
