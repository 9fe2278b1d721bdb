/*
 * Converts between Date and fixed text patterns (server datetimes, days, clock times, chat labels)
 * and measures gaps between dates. All public methods go through the private format and parse
 * helpers. Formatting null yields an empty string, parsing empty or unmatched text yields null,
 * and each call builds its own SimpleDateFormat.
 */
package me.onehome.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.text.TextUtils;

/**
 * 日期工具类
 */
public class DateUtil {

	private static final String FORMAT_DATE = "yyyy-MM-dd";
	private static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_TIME = "HH:mm";

	private static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	private static Date parse(String str, String pattern) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// into the next year.
		sdf.setLenient(false);
		try {
			return sdf.parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 服务器日期时间 yyyy-MM-dd HH:mm:ss (只有日期时按 yyyy-MM-dd) */
	public static Date strToDate1(String str) {
		Date date = parse(str, FORMAT_DATETIME);
		// Text without a time part fails the datetime pattern and is retried as a bare date, which
		// parses to midnight.
		return date != null ? date : parse(str, FORMAT_DATE);
	}

	/** 日期 yyyy-MM-dd */
	public static Date strToDate2(String str) {
		return parse(str, FORMAT_DATE);
	}

	/** 时间 HH:mm */
	public static Date strToDate3(String str) {
		return parse(str, FORMAT_TIME);
	}

	/** 日历日期 yyyy-MM-dd */
	public static Date strToDate5(String str) {
		return parse(str, FORMAT_DATE);
	}

	/** yyyy-MM-dd */
	public static String dateToString1(Date date) {
		return format(date, FORMAT_DATE);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String dateToString2(Date date) {
		return format(date, FORMAT_DATETIME);
	}

	/** yyyy-MM-dd */
	public static String dateToString5(Date date) {
		return format(date, FORMAT_DATE);
	}

	/** HH:mm */
	public static String dateToString6(Date date) {
		return format(date, FORMAT_TIME);
	}

	/** yyyy年MM月 */
	public static String dateToString7(Date date) {
		return format(date, "yyyy年MM月");
	}

	/** yyyy-MM-dd */
	public static String dateToString8(Date date) {
		return format(date, FORMAT_DATE);
	}

	/** yyyy-MM-dd HH:mm */
	public static String dateToString9(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	/**
	 * 聊天时间: 今天 HH:mm, 昨天 HH:mm, 今年 MM-dd HH:mm, 其它 yyyy-MM-dd HH:mm
	 */
	public static String getFriendTimeToChat(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (cal.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return format(date, "yyyy-MM-dd HH:mm");
		}
		// Both dates share a year here, so today gives 0 and yesterday gives 1. The day before
		// across a new year already took the full-date branch above, and a later day this year
		// gives a negative count that lands on MM-dd HH:mm.
		int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return format(date, FORMAT_TIME);
		} else if (days == 1) {
			return "昨天 " + format(date, FORMAT_TIME);
		}
		return format(date, "MM-dd HH:mm");
	}

	/** 两个时间相隔的分钟数 */
	public static long getDateIntervalMinute(Date start, Date end) {
		return (end.getTime() - start.getTime()) / (60 * 1000);
	}

	/** 两个 yyyy-MM-dd 日期相隔的天数 */
	public static int getDateStrIntervalDay(String start, String end) {
		long ms = strToDate2(end).getTime() - strToDate2(start).getTime();
		// Both strings must parse, or strToDate2 returns null and this call throws. Rounding
		// absorbs a day lengthened or shortened by a clock shift: 23 hours gives 0.958, which
		// rounds to 1.
		return (int) Math.round(ms / (24 * 60 * 60 * 1000.0));
	}
}
