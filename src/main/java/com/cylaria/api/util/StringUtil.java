package com.cylaria.api.util;

public class StringUtil {
	/**
	 * 左补空格至指定长度，null按空串处理，超长原样返回
	 * @param s 原字符串
	 * @param width 补齐后的长度
	 * @return
	 */
	public static String leftFill(String s, int width) {
		StringBuilder sb = new StringBuilder();
		if (s == null) s = "";
		for (int i = s.length(); i < width; i++) {
			sb.append(' ');
		}
		return sb.append(s).toString();
	}
}
