package com.caldanor.gsp.imp.frameworkhd.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class CheckFormat {
	private static final String PORT = "(:([1-9]\\d{0,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5]))?";
	private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
	private static final Pattern IP = Pattern.compile("^" + OCTET + "(\\." + OCTET + "){3}" + PORT + "$");
	private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?";
	private static final Pattern HOST = Pattern.compile("^" + LABEL + "(\\." + LABEL + ")*" + PORT + "$");
	private static final Pattern NUMERIC_HOST = Pattern.compile("^[\\d.]+(:\\d*)?$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 服务器地址：IP或主机名，可带端口，如 10.1.1.2、10.1.1.2:8080、demo-server.example
	 */
	public static boolean isIPAddress(String address) {
		if (address == null) {
			return false;
		}
		// 全是数字的按IP校验，否则按主机名
		if (NUMERIC_HOST.matcher(address).matches()) {
			return IP.matcher(address).matches();
		}
		return HOST.matcher(address).matches();
	}

	/**
	 * 手机号码
	 */
	public static boolean isMobileNum(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 电子邮箱
	 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
