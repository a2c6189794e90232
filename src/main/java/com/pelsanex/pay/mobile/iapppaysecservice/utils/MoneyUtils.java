package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import java.math.BigDecimal;

public class MoneyUtils {

	/**
	 * 把以分为单位的金额转成元，保留两位小数并加上单位，例如 (150, "元") 为 "1.50元"。
	 */
	public static String formatPrice(int fen, String unit) {
		return new BigDecimal(fen).movePointLeft(2).toPlainString() + unit;
	}
}
