/*
 * Key listener for password fields: only the 62 ASCII letters and digits can be typed, and the
 * declared input type masks the text.
 */
package com.beldeza.utils;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * 密码输入框：只允许字母和数字，以密码方式输入
 */
public class PassWordInputListener extends NumberKeyListener {

	private static final char[] ACCEPTED = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	@Override
	protected char[] getAcceptedChars() {
		return ACCEPTED;
	}

	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
	}
}
