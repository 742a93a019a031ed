/*
 * Checks for a mobile number of exactly eleven digits starting with 1, treating null as not a
 * number. For example, 13900000009 passes and 2390000000 fails.
 */
package com.hs.novasoft.function;

import java.util.regex.Pattern;

/**
 * 正则校验工具
 */
public class PatternMatcherUtils {

	/** 手机号：1开头的11位数字 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

	/**
	 * 是否为手机号码
	 * @param mobile
	 * @return
	 */
	public static boolean isMobileNo(String mobile) {
		if (mobile == null) {
			return false;
		}
		return MOBILE_PATTERN.matcher(mobile).matches();
	}
}
