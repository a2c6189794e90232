/*
 * Static helpers that convert between byte arrays and lowercase hex strings and that test strings
 * for null, empty or whitespace-only content.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

public class StringUtils {

	private static String CHARSET = "*abcdefghijklmnopqrstuvwxyz0123456789@";

	public static String toHex(byte[] byteArray) {
		String s = null;
		if (null == byteArray) {
			s = null;
		} else {
			StringBuilder sb = new StringBuilder();
			for (byte b : byteArray) {
				// The byte is sign-extended before the OR, so 0x0A gives "ffffff0a" and -1 gives
				// "ffffffff"; dropping the first six characters leaves exactly two digits, "0a" or
				// "ff".
				String temp = Integer.toHexString(0xFFFFFF00 | b).substring(6);
				sb.append(temp);
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * True for null, for an empty string, or for one made only of whitespace such as " \t".
	 */
	public static boolean isBlank(String text) {
		boolean flag = true;
		if (text != null) {
			int strLen = text.length();
			if (strLen != 0) {
				for (int i = 0; i < strLen; i++) {
					if (!Character.isWhitespace(text.charAt(i))) {
						flag = false;
						break;
					}
				}
			}
		}
		return flag;
	}

	public static boolean isEmpty(String text) {
		boolean flag = false;
		flag = (text == null || "".equals(text));
		return flag;
	}

	/**
	 * 把16进制字符串转换成字节数组
	 * 
	 * @param hexString
	 * @return byte[]
	 */
	public static byte[] hexToBytes(String hexString) {
		byte[] result = null;
		// A null or odd-length string returns null rather than throwing; a non-hex pair such as
		// "zz" still throws NumberFormatException.
		if (hexString != null && hexString.length() % 2 == 0) {
			result = new byte[(hexString.length()) / 2];
			for (int i = 0; i < hexString.length(); i = i + 2) {
				String sd = hexString.substring(i, i + 2);
				// Values above 127 wrap on the cast: "ff" parses to 255 and is stored as -1.
				result[i / 2] = (byte) Integer.parseInt(sd, 16);
			}
		}
		return result;
	}
}
