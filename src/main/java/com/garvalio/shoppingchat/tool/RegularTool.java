/*
 * A valid number has exactly eleven digits, starting with 1 followed by 3 to 9; null is rejected.
 */
package com.garvalio.shoppingchat.tool;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularTool {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为11位大陆手机号
	 */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
