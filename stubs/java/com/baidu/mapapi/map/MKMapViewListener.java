// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** 地图状态回调（替身只调用onMapLoadFinish） */
public interface MKMapViewListener {
	void onClickMapPoi(MapPoi mapPoiInfo);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapLoadFinish();

	void onMapMoveFinish();
}
