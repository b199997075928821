/*
 * Formats durations as text: milliseconds2Time keeps only minutes and seconds, and
 * getStayTimeFormat turns a count of seconds into Chinese unit text with at most two units.
 */
package com.dy.rcp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具类
 */
public class DateUtil {
	/**
	 * Only minutes and seconds of the duration are kept: 3725000 ms gives "02:05".
	 */
	public static String milliseconds2Time(long milliseconds){
		Date date = new Date();
		date.setTime(milliseconds);
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);
		// UTC keeps a zone with a non-whole-hour offset from shifting the minutes.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String timeFormat = sdf.format(date);
		return timeFormat;
	}
	
	/**
	 * stayTime is in seconds. 3725 gives hour 1, min 2 and s 5 and prints "1小时2分钟", dropping the
	 * seconds; 0 gives "0秒".
	 */
	public static String getStayTimeFormat(long stayTime) {
		String stayTimeFormat = "";
		long milliseconds = stayTime * 1000;
		long day = milliseconds / (24 * 60 * 60 * 1000);
		long hour = (milliseconds / (60 * 60 * 1000) - day * 24);
		long min = ((milliseconds / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (milliseconds / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		if(day > 0){
			stayTimeFormat += (day + "天");
			if(hour > 0){
				stayTimeFormat += (hour + "小时");
			}
		}else if(hour > 0){
			stayTimeFormat += (hour + "小时");
			if(min > 0){
				stayTimeFormat += (min + "分钟");
			}
		}else if(min > 0){
			stayTimeFormat += (min + "分钟");
			if(stayTime > 0){
				stayTimeFormat += (s + "秒");
			}
		}else{
			stayTimeFormat += (s + "秒");
		}
		return stayTimeFormat;
	}
	
	
}
