/*
 * Carries one dating record: two user view ids, a free-text content string, a creation time and an
 * int status meant to hold one of the DATING_ constants.
 */
package com.ixvilia.im.model.beans;

public class Dating {

	public static final int DATING_NONE = 0;//无主动应邀约会
	public static final int DATING_ING = 1;//主动应邀等待响约会
	public static final int DATING_AGREE = 2;//发布者同意
	public static final int DATING_REJECT = 3;//发布者拒绝
	public static final int DATING_END = 4;//约会结束

	private long wishUserViewId;
	private long wishEnroolViewId;
	/**
	 * Defaults to 0, which equals DATING_NONE; setStatus stores any int without checking it
	 * against the 0 to 4 range.
	 */
	private int status;
	/**
	 * Defaults to 0 until setCreateTime is called; the class assigns no time itself.
	 */
	private long createTime;
	private String wishContent;

	public long getWishUserViewId() {
		return wishUserViewId;
	}

	public void setWishUserViewId(long wishUserViewId) {
		this.wishUserViewId = wishUserViewId;
	}

	public String getWishContent() {
		return wishContent;
	}

	public void setWishContent(String wishContent) {
		this.wishContent = wishContent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getWishEnroolViewId() {
		return wishEnroolViewId;
	}

	public void setWishEnroolViewId(long wishEnroolViewId) {
		this.wishEnroolViewId = wishEnroolViewId;
	}
}
