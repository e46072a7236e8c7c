// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/** 标注覆盖物：保存标注项，不绘制 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable marker;
	private MapView mapView;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
		this.mapView = mapView;
	}

	public void addItem(Item item) { items.add(item); }

	public void removeAll() { items.clear(); }

	/**
	 * Never called here, since the map view passes no taps to overlays; the SDK calls it when a
	 * marker is tapped.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) { return false; }

	protected boolean onTap(int index) { return false; }
}
