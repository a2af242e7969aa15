/*
 * Turns "yyyy-MM-dd HH:mm:ss" timestamps into relative Chinese labels. Both relative methods parse
 * through filerDate, subtract from the current clock and walk ascending thresholds, returning the
 * first bucket the gap fits. Past the last threshold they show a clock time prefixed by today,
 * yesterday or the day before (via isDaysBefore), otherwise a month-day stamp. No state is shared;
 * each call builds its own formatter.
 */
package com.example.unknowntext.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * Fine-grained buckets up to two hours. For example, a 7-minute gap fails the 5-minute test
	 * and stops at 10, giving 10分钟前, and a 40-second gap gives 1分钟前. A future time has a negative
	 * gap and reads 刚刚.
	 */
	public static String getLastMinTime(String lastTime) {

		String time;
		Long lTime;
		long currentTime;

		lTime = filerDate(lastTime);

		currentTime = System.currentTimeMillis();

		if(currentTime - lTime <= 30 * 1000){
			time = "刚刚";
		} else if (currentTime - lTime <= 1 * 60 * 1000 ) {
			time = "1分钟前";
		} else if (currentTime - lTime <= 2 * 60 * 1000 ) {
			time = "2分钟前";
		} else if (currentTime - lTime <= 3 * 60 * 1000 ) {
			time = "3分钟前";
		} else if (currentTime - lTime <= 5 * 60 * 1000 ) {
			time = "5分钟前";
		} else if (currentTime - lTime <= 10 * 60 * 1000 ) {
			time = "10分钟前";
		} else if (currentTime - lTime <= 15 * 60 * 1000 ) {
			time = "15分钟前";
		}else if (currentTime - lTime <= 20 * 60 * 1000 ) {
			time = "20分钟前";
		}else if (currentTime - lTime <= 25 * 60 * 1000 ) {
			time = "25分钟前";
		}else if (currentTime - lTime <= 30 * 60 * 1000 ) {
			time = "30分钟前";
		}else if (currentTime - lTime <= 60 * 60 * 1000 ) {
			time = "1小时前";
		}else if (currentTime - lTime <= 2 * 60 * 60 * 1000 ) {
			time = "2小时前";
		} else {
			// Reached only when the gap exceeds two hours, so 今天 here means earlier today beyond
			// that window; offsets 0, 1 and 2 days are tried in turn.
			String pattern = "";
			if (isDaysBefore(currentTime, lTime, 0)) {
				pattern = "今天 HH:mm";
			} else if (isDaysBefore(currentTime, lTime, 1)) {
				pattern = "昨天 HH:mm";
			} else if (isDaysBefore(currentTime, lTime, 2)) {
				pattern = "前天 HH:mm";
			} else {
				pattern = "MM-dd HH:mm";
			}
			Date date = new Date(lTime);
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			time = dateFormat.format(date);
		}
		return time;
	}

	/**
	 * Current time as month-day with seconds, without the year.
	 */
	public static String getDates() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Coarser variant: under 10 minutes reads 刚刚, and hourly buckets run to six hours, so a
	 * 2.5-hour gap gives 3小时前.
	 */
	public static String getLastTime(String lastTime) {
		
		String time;
		Long lTime;
		long currentTime;
		
		lTime = filerDate(lastTime);
		
		currentTime = System.currentTimeMillis();
		
		if(currentTime - lTime <= 10 * 60 * 1000){
			time = "刚刚";
		} else if (currentTime - lTime <= 30 * 60 * 1000 ) {
			time = "30分钟前";
		} else if (currentTime - lTime <= 1 * 60 * 60 * 1000 ) {
			time = "1小时前";
		} else if (currentTime - lTime <= 2 * 60 * 60 * 1000 ) {
			time = "2小时前";
			} else if (currentTime - lTime <= 3 * 60 * 60 * 1000 ) {
				time = "3小时前";
			} else if (currentTime - lTime <= 4 * 60 * 60 * 1000 ) {
				time = "4小时前";
			} else if (currentTime - lTime <= 5 * 60 * 60 * 1000 ) {
				time = "5小时前";
			} else if (currentTime - lTime <= 6 * 60 * 60 * 1000 ) {
				time = "6小时前";
		}else {
			String pattern = "";
			if (isDaysBefore(currentTime, lTime, 0)) {
				pattern = "今天 HH:mm";
			} else if (isDaysBefore(currentTime, lTime, 1)) {
				pattern = "昨天 HH:mm";
			} else if (isDaysBefore(currentTime, lTime, 2)) {
				pattern = "前天 HH:mm";
			} else {
				pattern = "MM-dd HH:mm";
			}
			Date date = new Date(lTime);
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			time = dateFormat.format(date);
		}
		return time;
	}

	/**
	 * Parsed in the device's default time zone and returned as epoch milliseconds. A time that
	 * does not parse (none yet, or another format) counts as now.
	 */
	public static long filerDate(String date) {
		Date d = null;
		try{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing.
			d = format.parse(date);
		}catch(Exception e){

		}
		return d == null ? System.currentTimeMillis() : d.getTime();
	}

	/**
	 * True only when last falls exactly `days` days before current in the same calendar year, so a
	 * date in the previous year never matches.
	 */
	private static boolean isDaysBefore(long current,long last, int days) {
		Date currentDate = new Date(current);
		Date lastDate = new Date(last);
		Calendar clCurrent = Calendar.getInstance();
		Calendar clLast= Calendar.getInstance();
		clCurrent.setTime(currentDate);
		clLast.setTime(lastDate);
		// For example, with current on day-of-year 45, days = 1 matches only day 44.
		return  clCurrent.get(Calendar.YEAR) == clLast.get(Calendar.YEAR) && (clCurrent.get(Calendar.DAY_OF_YEAR) - days) == clLast.get(Calendar.DAY_OF_YEAR);
	}
}
