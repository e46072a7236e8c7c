/*
 * Shows a toast with the given text, picking the long or short system duration from the flag.
 */
package com.beldeza.ui;

import android.content.Context;
import android.widget.Toast;

public class MessageBox {

	/**
	 * 显示提示信息
	 * @param isLong 是否长时间显示
	 */
	public static void showToast(Context context, String message, boolean isLong) {
		Toast.makeText(context, message,
				isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
