/*
 * Holds a full wish for display as a serializable bean. Alongside text, type, color, background,
 * label and location, it carries a voice clip URL and length, comment and like counts, the owner
 * as a UserBrief, an already-liked flag, and lists of likers and comments. Objects are built
 * either empty and filled through setters, or all at once through the long constructor. toString
 * prints the scalar fields and the owner.
 */
package com.ixvilia.im.model.beans;

import com.ixvilia.im.model.CommentBean;
import com.ixvilia.im.model.LikerBean;

import java.io.Serializable;
import java.util.List;

public class Wish implements Serializable {
	public static final long serialVersionUID = 9527L;
	/** 创建时间 */
    private Long createTime;
	/** 心愿类型 */
    private int type;
	/** 心愿对象标示 */
    private Long id;
	/** 心愿文本 */
    private String text;
	/** 心愿颜色 */
    private int color;
	/** 心愿背景 */
    private String bgUrl;
	/** 心愿Label */
    private String label;
	/** 评论数 */
    private int commentCount;
	/** 点赞数 */
    private int likeCount;
	/** 地理位置 */
    private String location;
	/** 心愿拥有者 */
    private UserBrief user;
    /** 语音路径 */
    private String voiceUrl;

    /** 语音长度 */
    private int voiceLength;
    
    // 是否已点赞
    private boolean isParise;
    
    
    /**
     * Leaves every object field null and every number zero or false until the setters fill them.
     */
    public Wish() {
		super();
	}
    
    /**
     * Sets every field except comments, which stays null until setComments is called. The likes
     * list is stored as the same reference that was passed in.
     */
    public Wish (Long createTime, int type,
			Long id, String text, int color, String bgUrl, String label,
			int commentCount, int likeCount, String location,
			UserBrief user, String voiceUrl, int voiceLength,boolean isParise,List<LikerBean> likes){
    	super();
    	this.createTime = createTime;
    	this.type = type ;
    	this.id=id ;
    	this.text=text ;
    	this.color=color;
    	this.bgUrl=bgUrl;
    	this.label = label;
    	this.commentCount = commentCount;
    	this.likeCount = likeCount ;
    	this.location = location ;
    	this.user = user;
    	this.voiceUrl = voiceUrl;
    	this.voiceLength=voiceLength ;
    	this.isParise =isParise ;
    	this.likes = likes ;
    }
   
	// 赞的数据
	private List<LikerBean> likes;
	
	// 评论的数据
	private List<CommentBean> comments;

	/**
	 * Returns null unless setComments has been called; neither constructor fills it.
	 */
	public List<CommentBean> getComments() {
		return comments;
	}

	public void setComments(List<CommentBean> comments) {
		this.comments = comments;
	}

	public List<LikerBean> getLikes() {
		return likes;
	}

	public void setLikes(List<LikerBean> likes) {
		this.likes = likes;
	}

	/**
	 * Reports the already-liked flag from the constructor or setIsParise; it defaults to false.
	 */
	public boolean isParise() {
		return isParise;
	}

	public void setIsParise(boolean isParise) {
		this.isParise = isParise;
	}

	public int getType() {
	    return type;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * Boxed Long, so it can be null; unboxing a null to long throws NullPointerException, whereas
	 * NWish.formatWishTime accepts a Long and maps null to an empty string.
	 */
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Boxed Long that is null on a wish built with the no-arg constructor until setId is called.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns the same int type field as getType, despite its is prefix.
	 */
	public int isType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public UserBrief getUser() {
		return user;
	}

	public void setUser(UserBrief user) {
		this.user = user;
	}

    /**
     * Leaves out the likes and comments lists. The owner is printed through its own toString, and
     * null strings appear as the text "null".
     */
    @Override
    public String toString() {
        return "Wish{" +
                "createTime=" + createTime +
                ", type=" + type +
                ", id=" + id +
                ", text='" + text + '\'' +
                ", color=" + color +
                ", bgUrl='" + bgUrl + '\'' +
                ", label='" + label + '\'' +
                ", commentCount=" + commentCount +
                ", likeCount=" + likeCount +
                ", location='" + location + '\'' +
                ", user=" + user +
                ", voiceUrl='" + voiceUrl + '\'' +
                ", voiceLength=" + voiceLength +
                ", isParise=" + isParise +
                '}';
    }
}
