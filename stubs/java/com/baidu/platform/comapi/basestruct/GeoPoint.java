// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.platform.comapi.basestruct;

/** 经纬度点，单位为百万分之一度 */
public class GeoPoint {
	private int latE6, lonE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}

	public int getLatitudeE6() { return latE6; }

	public int getLongitudeE6() { return lonE6; }
}
