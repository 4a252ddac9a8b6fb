package com.zenvidor.qjcl.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 读取 SIM 卡与运营商信息
 */
public class PhoneInfo {
	private TelephonyManager telephonyManager;

	public PhoneInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 运营商名称，由 SIM 卡的运营商代码得出
	 */
	public String getProvidersName() {
		// getSimOperator returns the SIM's MCC+MNC digits; a null value returns null before any
		// prefix test.
		String operator = telephonyManager.getSimOperator();
		if (operator == null) {
			return null;
		}
		// Three prefixes map to one name and two others each map to their own; any other code
		// gives null.
		if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
			return "中国移动";
		} else if (operator.startsWith("46001")) {
			return "中国联通";
		} else if (operator.startsWith("46003")) {
			return "中国电信";
		}
		return null;
	}

	/**
	 * 本机号码；没有读取电话状态的权限时为 null
	 */
	public String getNativePhoneNumber() {
		// getLine1Number throws SecurityException without the phone-state permission, and that is
		// turned into null here; the number itself can also come back null or empty when the SIM
		// does not store it.
		try {
			return telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getPhoneInfo() {
		// Each entry begins with a newline, so the result starts with "\n"; PhoneType and SimState
		// appear as their int constants.
		StringBuilder sb = new StringBuilder();
		sb.append("\nLine1Number = " + getNativePhoneNumber());
		sb.append("\nNetworkCountryIso = " + telephonyManager.getNetworkCountryIso());
		sb.append("\nNetworkOperator = " + telephonyManager.getNetworkOperator());
		sb.append("\nNetworkOperatorName = " + telephonyManager.getNetworkOperatorName());
		sb.append("\nPhoneType = " + telephonyManager.getPhoneType());
		sb.append("\nSimCountryIso = " + telephonyManager.getSimCountryIso());
		sb.append("\nSimOperator = " + telephonyManager.getSimOperator());
		sb.append("\nSimOperatorName = " + telephonyManager.getSimOperatorName());
		sb.append("\nSimState = " + telephonyManager.getSimState());
		return sb.toString();
	}
}
