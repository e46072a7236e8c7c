/*
 * Starts another activity from the given one, attaching the extras when present, and finishes the
 * caller afterwards if asked to.
 */
package com.beldeza.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityJumpController {

	/**
	 * 界面跳转
	 * @param extras 传递的参数，可为空
	 * @param finish 是否关闭当前界面
	 */
	public static void activityJump(Activity from, Class<?> to, Bundle extras, boolean finish) {
		Intent intent = new Intent(from, to);
		if (extras != null) {
			intent.putExtras(extras);
		}
		from.startActivity(intent);
		if (finish) {
			from.finish();
		}
	}
}
