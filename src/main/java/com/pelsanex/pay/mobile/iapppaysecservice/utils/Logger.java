package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.util.Log;

import com.pelsanex.pay.mobile.iapppaysecservice.DebugFlags;

/**
 * 日志工具。调试日志只在 DebugFlags.DEBUG 打开时输出，error 总是输出。
 */
public class Logger {

	private static final String TAG = "PaySecService";

	public static void e(String msg) {
		if (DebugFlags.DEBUG) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void debug(String msg) {
		if (DebugFlags.DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String method, String msg) {
		if (DebugFlags.DEBUG) {
			Log.d(tag, method + " " + msg);
		}
	}

	public static void log(String tag, String method, String msg) {
		if (DebugFlags.DEBUG) {
			Log.i(tag, method + " " + msg);
		}
	}

	public static void logMethod(String tag, String method, String msg) {
		log(tag, method, msg);
	}

	public static void trace(String tag, String method, String msg) {
		if (DebugFlags.DEBUG) {
			Log.v(tag, method + " " + msg);
		}
	}

	public static void o(String tag, String method, String msg) {
		log(tag, method, msg);
	}

	public static void error(String tag, String method, String msg) {
		Log.e(tag, method + " " + msg);
	}

	/**
	 * 只保留前 visible 个字符，其余用 * 代替；不长于 visible 的字符串全部遮住。
	 */
	public static String mask(String text, int visible) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(i < visible && text.length() > visible ? text.charAt(i) : '*');
		}
		return sb.toString();
	}
}
