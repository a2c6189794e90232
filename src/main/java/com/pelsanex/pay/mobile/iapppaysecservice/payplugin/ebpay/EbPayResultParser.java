package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.ebpay;

import android.text.TextUtils;

/**
 * Reads the pay state out of a wallet result string "statecode={N};order_no=...;notify=...".
 * The wallet sends state 0 once its notify has arrived (paid) and 1 while the payment is still
 * being confirmed.
 */
public class EbPayResultParser {

	public static final int STATE_FAILED = 0;
	public static final int STATE_PENDING = 1;
	public static final int STATE_PAID = 2;

	public static int getPayState(String result) {
		String code = getValue(result, "statecode=");
		if ("0".equals(code) && !TextUtils.isEmpty(getValue(result, "notify="))) {
			return STATE_PAID;
		}
		if ("0".equals(code) || "1".equals(code)) {
			return STATE_PENDING;
		}
		return STATE_FAILED;
	}

	/**
	 * The text after key up to the next ";" (or the end), without the surrounding braces.
	 */
	private static String getValue(String result, String key) {
		if (result == null) {
			return null;
		}
		int start = result.indexOf(key);
		if (start < 0) {
			return null;
		}
		start += key.length();
		int end = result.indexOf(';', start);
		String value = end < 0 ? result.substring(start) : result.substring(start, end);
		if (value.startsWith("{") && value.endsWith("}")) {
			value = value.substring(1, value.length() - 1);
		}
		return value.trim();
	}
}
