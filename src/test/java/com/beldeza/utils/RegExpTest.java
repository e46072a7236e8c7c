/*
 * Checks RegExp.isChinaMobileNumber by adding eight digits to every prefix in an accepted and a
 * rejected list. It then checks that ten or twelve digits, a trailing letter, a leading space, an
 * empty string and null all give false.
 */
package com.beldeza.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// 中国移动号段：各段的边界、位数、非数字、null
public class RegExpTest {
	@Test
	public void chinaMobilePrefixes() {
		String yes = "134 139 147 150 152 157 159 178 182 184 187 188 198";
		String no = "133 140 146 148 149 153 156 160 177 179 181 185 186 189 197 199";
		for (String p : yes.split(" "))
			assertEquals(p, true, RegExp.isChinaMobileNumber(p + "12345678"));
		for (String p : no.split(" "))
			assertEquals(p, false, RegExp.isChinaMobileNumber(p + "12345678"));
		for (String n : new String[] { "1341234567", "134123456789", "1341234567a", " 13412345678", "", null })
			assertEquals(n, false, RegExp.isChinaMobileNumber(n));
	}
}
