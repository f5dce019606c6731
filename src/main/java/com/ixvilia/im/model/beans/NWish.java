/*
 * Holds one wish (text, background list, type, like count, creation times, location, owner and
 * review status) as a serializable bean, and adds two static helpers that turn a creation
 * timestamp and a like count into display text. The time helper compares whole local day numbers
 * from DateUtil.localDay to choose a relative label. The count helper switches to 万 or 亿 units
 * once the count reaches 10000. The getters and setters keep no shared state with the helpers.
 */
package com.ixvilia.im.model.beans;

import com.ixvilia.im.util.DateUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NWish implements Serializable {
	/** 普通心愿(发表心愿) */
	public static final int TYPE_COMMON = 0;
	/** 红包心愿(发表心愿) */
	public static final int TYPE_REDPACKET = 2;
	/** 心愿审核中 */
	public static final int WISH_STATUS_REVIEWING = 1;
	/** 心愿审核通过 */
	public static final int WISH_STATUS_PASS = 2;
	/** 心愿审核不通过 */
	public static final int WISH_STATUS_REJECT = 3;
	public static final long serialVersionUID = 9527L;
	
	/** 心愿对象标示 */
	private long id;
	/** 心愿文本 */
	private String text;
	/** 心愿背景 */
	private List<Map<String, String>> bgUrl;
	/** 心愿类型, 0 普通心愿, 2 红包心愿 */
	private int type;
	/** 点赞数 */
	private int likeCount;
	/** 创建时间 */
	private long createTime;
	/** 创建时间 V4 */
	private long createTimeV4;
	/** 地理位置 */
	private String location;
	/** 心愿拥有者 */
	private User user;
	/** 心愿状态 1 审核中, 2 审核通过, 3 审核未通过 */
	private int status;
	/** 状态信息 */
	private String statusMsg;
	
	
	public int getStatus() {
	    return status;
    }
	
	public void setStatus(int status) {
	    this.status = status;
    }
	
	public String getStatusMsg() {
	    return statusMsg;
    }
	
	public void setStatusMsg(String statusMsg) {
	    this.statusMsg = statusMsg;
    }
	
	public int getLikeCount() {
		return likeCount;
	}
	
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public User getUser() {
		return user;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public List<Map<String, String>> getBgUrl() {
		return bgUrl;
	}
	
	public void setBgUrl(List<Map<String, String>> bgUrl) {
		this.bgUrl = bgUrl;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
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
	
	public long getCreateTimeV4() {
		return createTimeV4;
	}
	
	public void setCreateTimeV4(long createTimeV4) {
		this.createTimeV4 = createTimeV4;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * 转换心愿创建时间格式
	 * 
	 * @param time
	 * @return
	 */
	public static String formatWishTime(Long time) {
		// A null or zero timestamp means no time is known, so an empty label is shown instead of a
		// 1970 date.
		if (time == null || time.longValue() == 0) return "";
		Date date = new Date(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Whole local days since 1970 are compared, so the year counts as well as the day.
		long day = DateUtil.localDay(calendar.getTimeInMillis());
		calendar.setTime(new Date());
		long dayNow = DateUtil.localDay(calendar.getTimeInMillis());
		// Restoring the wish date here is required: the HH:mm output and DAY_OF_WEEK below read
		// this calendar, and without the reset they would show the current time.
		calendar.setTime(date);
		if (day == dayNow) {
			long currentMillis = System.currentTimeMillis();
			long duration = currentMillis - time;
			// Same-day thresholds are 10 minutes (600000 ms) and 100 minutes (6000000 ms). For
			// example, 25 minutes ago gives 1500000 / 1000 / 60 = 25, so "25分钟以前"; 2 hours ago
			// falls through to the clock time.
			return currentMillis - time < 10 * 60 * 1000 ? "刚刚" : currentMillis - time < 10 * 60 * 1000 * 10 ? String.valueOf(duration / 1000 / 60) + "分钟以前" : DateUtil.format(calendar.getTime(), "HH:mm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} else {
			// One day back gives 昨天 and two days back gives 前天. Gaps of 3 to 5 days show a
			// weekday; larger gaps, and negative ones, fall through to MM/dd HH:mm.
			if (dayNow - day == 1) { return "昨天 " + DateUtil.format(calendar.getTime(), "HH:mm"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (dayNow - day == 2) { return "前天 " + DateUtil.format(calendar.getTime(), "HH:mm"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (dayNow - day > 2 && dayNow - day <= 5) {
				String timeStr = DateUtil.format(calendar.getTime(), "HH:mm"); //$NON-NLS-1$
				// Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, which the chain
				// below maps to 星期天 through 星期六.
				int week = calendar.get(Calendar.DAY_OF_WEEK);
				return 1 == week ? "星期天 " + timeStr : 2 == week ? "星期一 " + timeStr : 3 == week ? "星期二 " + timeStr : 4 == week ? "星期三 " + timeStr : 5 == week ? "星期四 " + timeStr : 6 == week ? "星期五 " + timeStr : 7 == week ? "星期六 " + timeStr : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
			} else return DateUtil.format(calendar.getTime(), "MM/dd HH:mm"); //$NON-NLS-1$
		}
	}
	
	/**
	 * 转换心愿被赞次数
	 * 
	 * @param count
	 *            被赞的次数
	 * @return
	 */
	public static String formatWishZanCount(int count) {
		String str = "";
		// Counts below 10000, including zero and negatives, are shown as plain digits.
		if (count < 10000) str = String.valueOf(count);
		else {
			BigDecimal countDecimal = new BigDecimal(count);
			double rounded = 0;
			// 10000 * 10000 is 100000000, which still fits in an int, so the upper bound does not
			// overflow.
			if (count >= 10000 && count < (10000 * 10000)) {
				BigDecimal wan = new BigDecimal(10000);
				// The division is exact to 5 places and then rounded half up to 2. For example,
				// 12345 gives 1.2345, then 1.23, then "1.23万". Since doubleValue drops trailing
				// zeros, 20000 prints as "2.0万".
				BigDecimal quotient = countDecimal.divide(wan, 5, BigDecimal.ROUND_HALF_UP);
				rounded = quotient.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				str = rounded + "万";
			} else {
				BigDecimal yi = new BigDecimal(10000 * 10000);
				// For example, 123456789 becomes 1.23456789, which rounds to 1.23, giving "1.23亿".
				// The largest int prints as "21.47亿".
				BigDecimal quotient = countDecimal.divide(yi, 9, BigDecimal.ROUND_HALF_UP);
				rounded = quotient.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				str = rounded + "亿";
			}
		}
		return str;
	}
	
}
