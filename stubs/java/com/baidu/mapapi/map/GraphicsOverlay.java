// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** 图形覆盖物：保存图形，不绘制 */
public class GraphicsOverlay extends Overlay {
	private MapView mapView;
	private List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Only stores the graphic; the real overlay also draws it.
	 */
	public void setData(Graphic graphic) { graphics.add(graphic); }

	public void removeAll() { graphics.clear(); }

	// 供测试读取
	public List<Graphic> getAllGraphics() { return graphics; }
}
