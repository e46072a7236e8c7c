// 百度地图SDK的替身（无任何仓库提供），按本应用的调用写成
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/** 地图视图：什么都不画，记中心点、缩放级别和覆盖物；长按换算成经纬度 */
public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	float zoom = 12;
	private MapController controller = new MapController(this);
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapTouchListener touchListener;
	private GestureDetector detector;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) { return true; }

			@Override
			public void onLongPress(MotionEvent e) {
				if (touchListener != null) touchListener.onMapLongClick(fromPixels(e.getX(), e.getY()));
			}
		});
	}

	public MapController getController() { return controller; }

	public List<Overlay> getOverlays() { return overlays; }

	/**
	 * The argument is ignored here; the SDK shows or hides its on-screen zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() { invalidate(); }

	// 注册后在主线程回调一次加载完成
	public void regMapViewListener(BMapManager manager, final MKMapViewListener listener) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { listener.onMapLoadFinish(); }
		});
	}

	// 释放：丢掉覆盖物和监听器
	public void destroy() {
		overlays.clear();
		touchListener = null;
	}

	public void regMapTouchListner(MKMapTouchListener listener) { touchListener = listener; }

	// 供测试读取
	public GeoPoint getMapCenter() { return center; }

	// 线性换算：每像素度数 = 360 / (256 * 2^zoom)，y向下则纬度减小
	GeoPoint fromPixels(float x, float y) {
		// Latitude here uses the same degrees per pixel as longitude, so away from the equator
		// results differ from the SDK's Mercator projection, which stretches latitude.
		double e6PerPx = 360e6 / (256 * Math.pow(2, zoom));
		int lat = (int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2f) * e6PerPx);
		int lon = (int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2f) * e6PerPx);
		return new GeoPoint(lat, lon);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
