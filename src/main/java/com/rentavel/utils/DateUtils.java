/*
 * Converts between fourteen-digit timestamp text, epoch milliseconds and formatted text, in the
 * device's default time zone.
 */
package com.rentavel.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与毫秒数的转换
 */
public class DateUtils {

	/**
	 * yyyyMMddHHmmss 形式的时间转为毫秒数；格式不对返回 0
	 */
	public static long getMillis(String time) {
		try {
			// The parser is lenient by default, so out-of-range fields roll over instead of
			// failing; only ParseException is caught, so a null time throws.
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
		} catch (ParseException e) {
			Log.e("DateUtils", "时间格式不对: " + time);
			return 0;
		}
	}

	/**
	 * 毫秒数（文字）按指定格式显示；不是数字返回 ""
	 */
	public static String getStrTime(String millis, String pattern) {
		try {
			// The text is trimmed before parsing; only NumberFormatException gives "", so a null
			// argument throws.
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis.trim())));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
