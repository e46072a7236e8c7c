// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi;

/** 网络与授权状态回调 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
