// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi;

import android.content.Context;

/** 地图引擎：没有key，授权检查总是失败 */
public class BMapManager {
	/** 授权失败的错误码（非0） */
	public static final int KEY_REFUSED = 300;

	public BMapManager(Context context) {
	}

	/** 引擎本身启动成功；授权结果经监听器报告 */
	public boolean init(MKGeneralListener listener) {
		// Refusal is fixed here; the real SDK reports its actual key check.
		if (listener != null) listener.onGetPermissionState(KEY_REFUSED);
		return true;
	}

	public void destroy() {
	}
}
