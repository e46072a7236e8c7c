/*
 * Checks phone numbers against a fixed set of mobile prefixes using one precompiled pattern.
 */
package com.beldeza.utils;

import java.util.regex.Pattern;

public class RegExp {

	// 中国移动号段：134-139、147、150-152、157-159、178、182-184、187、188、198
	private static final Pattern CHINA_MOBILE = Pattern
			.compile("^(13[4-9]|147|15[0-2]|15[7-9]|178|18[2-4]|18[78]|198)\\d{8}$");

	/**
	 * 是否是11位的中国移动号码
	 */
	public static boolean isChinaMobileNumber(String number) {
		// Matches the whole string: 13912345678 passes, 13012345678 fails on its prefix, and null
		// or a 12-digit string fails.
		return number != null && CHINA_MOBILE.matcher(number).matches();
	}
}
