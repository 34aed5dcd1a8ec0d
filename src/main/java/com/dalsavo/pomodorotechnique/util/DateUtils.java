/*
 * Converts between date strings, Date objects and epoch timestamps with SimpleDateFormat, and maps
 * weekday and month numbers to abbreviation strings. parseToMillis calls parseDate and turns its
 * null into -1. The three format methods all delegate to formatTime, which accepts either seconds
 * or milliseconds. Each call builds its own SimpleDateFormat, so no formatter is shared between
 * calls.
 */
package com.dalsavo.pomodorotechnique.util;

import com.dalsavo.pomodorotechnique.GApplication;
import com.dalsavo.pomodorotechnique.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	/**
	 * 时间转换成时间戳（毫秒）,如果转换失败，返回-1
	 * @param datetime 2015-01-03
	 * @param pattern yyyy-MM-dd
	 */
	public static long parseToMillis(String datetime, String pattern) {
		Date date = parseDate(datetime, pattern);
		return date == null ? -1 : date.getTime();
	}
	
	/**
	 * 时间转换为Date,如果转换失败返回null
	 * @param datetime 2015-01-03
	 * @param pattern yyyy-MM-dd
	 */
	public static Date parseDate(String datetime, String pattern) {
		Date date = null;
		// Null or empty input returns null without parsing; only ParseException is caught, and it
		// also yields null.
		if (datetime == null || datetime.equals(""))
			return date;
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			date = format.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 将时间戳(秒)转换为指定格式
	 * @param seconds 时间戳，单位为秒
	 * @param pattern yyyy-MM-dd hh:mm:ss
	 */
	public static String formatSeconds(long seconds, String pattern) {
		return formatTime(seconds, pattern, true);
	}
	
	public static String formatDateTime(long millis) {
		// Uses 24-hour HH and the device's default time zone, unlike formatSeconds.
		return formatTime(millis, "yyyy-MM-dd HH:mm:ss", false);
	}
	
	/**
	 * 将时间戳(毫秒)转换为指定格式
	 * @param millis 时间戳，单位为毫秒
	 * @param pattern yyyy-MM-dd hh:mm:ss
	 */
	public static String formatMillis(long millis, String pattern) {
		return formatTime(millis, pattern, false);
	}
	
	public static String formatTime(long time, String pattern, boolean isSeconds) {
		String result;
		// A negative time or blank pattern returns the literal text "error params" instead of a
		// date, so callers get a String either way.
		if (time < 0 || pattern == null || pattern.trim().equals(""))
			result = "error params";
		else {
			// For example 90 seconds becomes 90000 ms, which the "mm:ss" pattern in UTC prints as
			// "01:30".
			if (isSeconds) time *= 1000;
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			// Every seconds value is a duration ("mm:ss"), so UTC keeps a zone offset out of it.
			if (isSeconds) sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			result = sdf.format(new Date(time));
		}
		return result;
	}
	
	public static String weekdayAbbr(int weekday) {
		String abbr;
		// Takes Calendar.DAY_OF_WEEK constants; any value outside them falls through to Sunday.
		// Strings are read through GApplication.instance.
		switch(weekday) {
		case Calendar.MONDAY:
			abbr = GApplication.instance.getString(R.string.monday_ab);
			break;
		case Calendar.TUESDAY:
			abbr = GApplication.instance.getString(R.string.tuesday_ab);
			break;
		case Calendar.WEDNESDAY:
			abbr = GApplication.instance.getString(R.string.wednesday_ab);
			break;
		case Calendar.THURSDAY:
			abbr = GApplication.instance.getString(R.string.thursday_ab);
			break;
		case Calendar.FRIDAY:
			abbr = GApplication.instance.getString(R.string.friday_ab);
			break;
		case Calendar.SATURDAY:
			abbr = GApplication.instance.getString(R.string.saturday_ab);
			break;
		case Calendar.SUNDAY:
		default:
			abbr = GApplication.instance.getString(R.string.sunday_ab);
			break;
		}
		return abbr;
	}
	
	public static int monthAbbrRes(int month) {
		int abbrRes;
		// Months are 1-based here (1 is January), unlike Calendar.MONTH which starts at 0; any
		// value other than 1 to 11 gives December. Returns the resource id, not the text.
		switch(month) {
		case 1:
			abbrRes = R.string.january_ab;
			break;
		case 2:
			abbrRes = R.string.february_ab;
			break;
		case 3:
			abbrRes = R.string.march_ab;
			break;
		case 4:
			abbrRes = R.string.apri_ab;
			break;
		case 5:
			abbrRes = R.string.may_ab;
			break;
		case 6:
			abbrRes = R.string.june_ab;
			break;
		case 7:
			abbrRes = R.string.july_ab;
			break;
		case 8:
			abbrRes = R.string.august_ab;
			break;
		case 9:
			abbrRes = R.string.september_ab;
			break;
		case 10:
			abbrRes = R.string.october_ab;
			break;
		case 11:
			abbrRes = R.string.november_ab;
			break;
		case 12:
		default:
			abbrRes = R.string.december_ab;
			break;
		}
		return abbrRes;
	}
}
