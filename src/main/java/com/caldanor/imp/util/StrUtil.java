/*
 * Static string helpers for an empty check, Han character detection and URL encoding.
 */
package com.caldanor.imp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class StrUtil {

	// 判断是否为null或者""
	public static boolean strIsNotNull(String str) {
		return str != null && !"".equals(str);
	}

	// 是否含有中文字符
	public static boolean isChinese(String str) {
		// Only the range U+4E00 to U+9FA5 counts, and find() succeeds on a single such character
		// anywhere in the string.
		return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	// 将含中文或%的文件名编码后上传
	public static String changeUrl(String str) {
		try {
			// Form encoding turns a space into '+' and '%' into '%25'.
			return URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
