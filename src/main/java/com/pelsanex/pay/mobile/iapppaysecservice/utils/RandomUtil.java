package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import java.security.SecureRandom;

public class RandomUtil {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 随机字母数字串，长度在 minLength 到 maxLength 之间（含两端）。
	 */
	public static String randomString(int minLength, int maxLength) {
		int length = minLength + RANDOM.nextInt(maxLength - minLength + 1);
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
