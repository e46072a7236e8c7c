// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** 几何形状：只记圆心和半径（米） */
public class Geometry {
	private GeoPoint center;
	private int radius;

	public void setCircle(GeoPoint center, int radius) {
		this.center = center;
		this.radius = radius;
	}
}
