// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** 地图触摸回调（替身只调用onMapLongClick） */
public interface MKMapTouchListener {
	void onMapClick(GeoPoint gp);

	void onMapDoubleClick(GeoPoint gp);

	void onMapLongClick(GeoPoint gp);
}
