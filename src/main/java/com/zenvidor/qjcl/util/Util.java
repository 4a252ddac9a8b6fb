/*
 * Two static helpers, one that checks a phone-number pattern and one that formats seconds.
 */
package com.zenvidor.qjcl.util;

public class Util {

	/**
	 * 手机号码：以 1 开头的 11 位数字
	 */
	public static boolean isPhone(String phone) {
		// matches needs the whole string to fit: "12345678901" passes, while a leading "+" or a
		// 12th digit fails; a null argument throws NullPointerException.
		return phone.matches("1\\d{10}");
	}

	/**
	 * 秒数转换为 HH:mm:ss
	 */
	public static String getSecondToStringTime(int seconds) {
		// For 3725 seconds: 3725 / 3600 = 1, 125 / 60 = 2 and 3725 % 60 = 5, giving "01:02:05".
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}
