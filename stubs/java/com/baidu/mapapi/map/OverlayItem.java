// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** 标注项 */
public class OverlayItem {
	private GeoPoint point;
	private String title, snippet;

	/**
	 * This class has no getters, unlike the SDK's OverlayItem, which offers getPoint, getTitle and
	 * getSnippet.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}
}
