// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

/** 图形 = 形状 + 样式 */
public class Graphic {
	private Geometry geometry;
	private Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}
}
