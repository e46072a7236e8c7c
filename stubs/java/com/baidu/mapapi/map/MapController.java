// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** 地图控制器：中心点和缩放级别存在MapView里 */
public class MapController {
	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * These setters only store the value and do not redraw the view, whereas the SDK moves the
	 * shown map.
	 */
	public void setCenter(GeoPoint center) { mapView.center = center; }

	public void setZoom(float zoom) { mapView.zoom = zoom; }
}
