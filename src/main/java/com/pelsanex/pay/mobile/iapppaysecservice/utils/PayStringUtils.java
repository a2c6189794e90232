package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * isEmpty 等字符串判断继承自 StringUtils。
 */
public class PayStringUtils extends StringUtils {

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss（统计模块按此格式解析）。
	 */
	public static String getCurrentTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String getCurrentTime() {
		return getCurrentTimeString();
	}

	/**
	 * 当前时间，格式 yyyyMMddHHmmss，与服务器的 EndTime 相同。
	 */
	public static String currentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/**
	 * 去掉小数末尾的 0 和多余的小数点，例如 "12.50" 为 "12.5"，"12.0" 为 "12"。
	 */
	public static String formatNumber(String number) {
		if (number == null || number.indexOf('.') < 0) {
			return number;
		}
		int end = number.length();
		while (number.charAt(end - 1) == '0') {
			end--;
		}
		if (number.charAt(end - 1) == '.') {
			end--;
		}
		return number.substring(0, end);
	}
}
