/*
 * Baidu map overlay of tappable items with a default marker drawable. Both tap overrides pass
 * straight to the superclass, so taps behave as ItemizedOverlay defines.
 */
package com.beldeza.ui;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ChildHistoryOverLay extends ItemizedOverlay<OverlayItem>{

	public ChildHistoryOverLay(Drawable marker, MapView mapView) {
		super(marker, mapView);
	}
	
	@Override
	public boolean onTap(GeoPoint p,MapView mapview){
		return super.onTap(p, mapview);
	}
	
	@Override
	protected boolean onTap(int index) {
		return super.onTap(index);
	}
}
