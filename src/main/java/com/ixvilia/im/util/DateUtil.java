/*
 * Turns epoch times (milliseconds or seconds) into strings and date strings into Date, and derives
 * a zodiac sign or an age from a birth date. Two shared SimpleDateFormat instances and one shared
 * Calendar sit in static fields. Every use of them in this class is wrapped in a synchronized
 * block on that object, because these classes keep mutable state between calls. Methods that take
 * a pattern build a fresh formatter on each call instead.
 */
package com.ixvilia.im.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具类
 */

public class DateUtil
{
	public static final long ONE_SECOND = 1000L;
	public static final long ONE_MINUTE = ONE_SECOND * 60;
	public static final long ONE_HOUR = ONE_MINUTE * 60;
	public static final long ONE_DAY = 24 * ONE_HOUR ;
	/**
	 * These are fixed lengths rather than calendar lengths: a month is always 30 days and a year
	 * is 360 days, which is twelve such months.
	 */
	public static final long ONE_MONTH = 30 * ONE_DAY ;
	public static final long ONE_YEAR = 360 * ONE_DAY;
	
	public static Calendar calendar = Calendar.getInstance();
	
	public static SimpleDateFormat FORMATER_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static SimpleDateFormat FORMATER_DATE = new SimpleDateFormat("yyyy-MM-dd");
	
	
	/**
	 * 毫秒转换为默认格式的字符串
	 * @param timeMillis
	 * @return
	 */
	public static String format(long timeMillis){
		Date date = new Date(timeMillis);
		synchronized (FORMATER_DATETIME) {
			return FORMATER_DATETIME.format(date);
		}
	}
	
	/**
	 * 秒转换为默认格式的字符串
	 * @param timeSeconds
	 * @return
	 */
	public static String format(int timeSeconds)
	{
		// Multiplying by 1000L widens to long first, so large second counts do not overflow int.
		// For example, 3,000,000 s becomes 3,000,000,000 ms, which is above Integer.MAX_VALUE.
		long timeMillis = timeSeconds * 1000L;
		return format(timeMillis);
	}
	
	/**
	 * 时间秒数, 格式化输出
	 * @param timeSeconds
	 * @param format
	 * @return
	 */
	public static String format(int timeSeconds,String format)
	{
		long timeMillis = timeSeconds * 1000L;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = new Date(timeMillis);
		return formatter.format(date);
	}
	
	/**
	 * 
	 * 转成指定字符串
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String format(Date date, String pattern)
	{
		// A null date gives an empty string, not null.
		if(date == null)
		{
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(date);
	}
	
	/**
	 * 将字符串转date
	 * @param s
	 * @return
	 */
	public static Date parseDate(String s){
		Date date = null;
		try {
			// Empty input skips parsing and returns null. An unparseable string is caught and also
			// gives null.
			if(!StringUtil.isEmpty(s))
				synchronized (FORMATER_DATE) {
					date = FORMATER_DATE.parse(s);
				}
		} catch (ParseException e) {
		}
		return date;
	}
	
	/**
	 * 转换为指定格式
	 * @param s
	 * @return
	 */
	public static Date parseDate(String s,String pattern){
		Date date = null;
		try {
			SimpleDateFormat dateFormat=new SimpleDateFormat(pattern);
			date = dateFormat.parse(s);
		} catch (ParseException e) {
		}
		return date;
	}
	
	/**
	 * 时间毫秒数, 格式化输出
	 * @param timeMillis
	 * @param format
	 * @return
	 */
	public static String format(long timeMillis,String format)
	{
		Date date = new Date(timeMillis);
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}
	
	/**
	 * 根据出生日期,计算星座 
	 * @param time fmt例如：1990-01-01
	 * @return String
	 */
	public static String date2Constellation(String time)
	{
		if (StringUtil.isBlank(time))
		{
			return null;
		}
		String[] constellationArr = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
				"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座","魔羯座"};
		
		// Holds the day each sign starts, indexed by the 0-based Calendar month. A date before
		// that day belongs to the previous month's sign.
		int[] constellationEdgeDay = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
		Calendar cal = Calendar.getInstance();
		Date date = DateUtil.parseDate(time);
		if (date == null)
		{
			return null;
		}
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Example: 1990-03-25 gives month 2 and day 25, which is not below 21, so index 2.
		// 1990-01-10 gives month 0 and day 10, which is below 20, so month becomes -1 and falls
		// through to index 11.
		if (day < constellationEdgeDay[month])
		{
			month = month - 1;
		}
		
		if (month >= 0)
		{
			return constellationArr[month];
		}
		
		return constellationArr[11];
	}
	
	/**
	 * Whole days since 1970 in the local time zone, so days of different years are as far apart
	 * as they are.
	 */
	public static long localDay(long timeMillis)
	{
		// Adding the zone offset at that instant, DST included, moves UTC to local wall time
		// before dividing. For example, at UTC+8, 16:00 UTC on day 0 is 57,600,000 + 28,800,000 =
		// 86,400,000 ms, which is day 1.
		return (timeMillis + TimeZone.getDefault().getOffset(timeMillis)) / ONE_DAY;
	}
	
	public static int getCurrentHour()
	{
		Date curDate = new Date();
		synchronized (calendar) {
			calendar.setTime(curDate);
			
			return calendar.get(Calendar.HOUR_OF_DAY);
		}
	}
	
	
	/**
	 * 根据生日计算年龄
	 */
	public static int getCurrentAgeByBirthdate(String birthdayStr)
	{
		Date birthday = DateUtil.parseDate(birthdayStr);
		int age = 0;
		if (birthday == null)
		{
			return age;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(birthday);
		int year = cal.get(Calendar.YEAR);
		// Only the years are subtracted; month and day are not compared. So someone born
		// 1990-12-31 gets 30 on 2020-01-01. A birth year in the future clamps to 0.
		age = year;
		Date now = new Date();
		cal.setTime(now);
		age = cal.get(Calendar.YEAR) - age;
		return age > 0 ? age : 0;
	}
}
