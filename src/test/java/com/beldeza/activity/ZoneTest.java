/*
 * Tests the zone list screen and the zone editor against the web service, using WSAPI calls to
 * seed and read back zones for the logged-in device. The static helpers write a zone with a fixed
 * centre, query the device's zones, wait until a list shows a given row count, and read a drawn
 * circle's colour by reflection. The tests also check BeldeZaApplication.zoneIndex, which the list
 * screen sets to the number a new zone should take. That is the lowest free number, or 1 when
 * numbers 1 to 5 are all taken: {1,2} gives 3, {1} gives 2, none gives 1.
 */
package com.beldeza.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.beldeza.PlatformTest;
import com.beldeza.R;
import com.cylaria.api.WSAPI;
import com.cylaria.api.Zone;

// 任务11 区域列表，任务12 区域设置
@RunWith(RobolectricTestRunner.class)
public class ZoneTest extends PlatformTest {

	/**
	 * Every seeded zone has the centre 104.1, 30.6 that the row text check expects. The return
	 * code must be 0, so a failed write stops the test at the seeding step.
	 */
	static void zone(int index, int mode, int radius) {
		Zone z = new Zone();
		z.setDeviceID(BeldeZaApplication.deviceID);
		z.setZoneIndex(index);
		z.setZoneMode(mode);
		z.setRadius(radius);
		z.setLongitude(104.1);
		z.setLatitude(30.6);
		assertEquals(0, WSAPI.getInstance().setZone(z).getRetCode());
	}

	static List<Zone> zones() {
		return WSAPI.getInstance().queryZones(BeldeZaApplication.deviceID).getZones();
	}

	/**
	 * Both the adapter count and the number of laid-out child views must equal rows, so callers
	 * can read rows with getChildAt as soon as this returns.
	 */
	static ListView open(ActivityController<ZoneListActivity> c, int rows) {
		ListView lv = c.get().findViewById(R.id.x_zone_list);
		waitFor(rows + " zones", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows
				&& lv.getChildCount() == rows);
		return lv;
	}

	// 圆的填充色（替身无读取方法）
	static int[] rgb(Graphic g) throws Exception {
		// Reads the private symbol field of Graphic, then that symbol's color field, and returns
		// its public red and green fields. Blue is left out because the tests only tell green
		// {0,255} from red {255,0}.
		Field f = Graphic.class.getDeclaredField("symbol");
		f.setAccessible(true);
		Object s = f.get(g);
		f = s.getClass().getDeclaredField("color");
		f.setAccessible(true);
		Object c = f.get(s);
		return new int[] { c.getClass().getField("red").getInt(c), c.getClass().getField("green").getInt(c) };
	}

	@Test
	public void zoneListShowsZonesDeletesOnSecondTapAndReloads() {
		loggedIn(true);
		zone(1, 0, 500);
		zone(2, 1, 800);
		// Set to a number that is already taken, so the assertion below shows the screen
		// recomputes it: with zones 1 and 2 present it becomes 3.
		BeldeZaApplication.zoneIndex = 1;
		ActivityController<ZoneListActivity> c = Robolectric.buildActivity(ZoneListActivity.class).setup();
		ListView lv = open(c, 2);
		assertEquals(3, BeldeZaApplication.zoneIndex);
		View r = lv.getChildAt(1);
		assertEquals("2", ((TextView) r.findViewById(R.id.x_zone_index)).getText().toString());
		assertEquals("类型:危险区域    半径:800米", ((TextView) r.findViewById(R.id.x_zone_radius)).getText().toString());
		assertEquals("中心经度:104.1    纬度:30.6", ((TextView) r.findViewById(R.id.x_zone_lat)).getText().toString());

		// The first tap on a row shows only that row's delete button. The first press of delete
		// only asks for confirmation by toast and leaves both zones on the server.
		lv.performItemClick(r, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		View del = lv.getChildAt(1).findViewById(R.id.x_zone_delete_bt);
		assertEquals(View.VISIBLE, del.getVisibility());
		assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.x_zone_delete_bt).getVisibility());
		del.performClick();
		assertEquals("再次点击确认删除：危险区域 2", lastToast());
		assertEquals(2, zones().size());
		// 删除失败（会话失效）：区域保留原模式
		int sid = WSAPI.activesession.sessionID;
		WSAPI.activesession.sessionID = -5;
		del.performClick();
		waitFor("delete failed", () -> "会话已失效，请重新登录".equals(lastToast()));
		WSAPI.activesession.sessionID = sid;
		assertEquals(1, ((Zone) lv.getAdapter().getItem(1)).getZoneMode());
		// After the failed delete, two presses are again needed, one to confirm and one to delete.
		del.performClick();
		del.performClick();
		waitFor("delete", () -> "删除区域成功".equals(lastToast()));
		assertEquals(1, zones().size());
		assertEquals(2, BeldeZaApplication.zoneIndex); // 删除的编号留给新区域

		// "+" → 区域设置，返回后重新加载
		c.get().findViewById(R.id.x_tile_add).performClick();
		waitForStart(c.get(), SetZoneActivity.class);
		zone(2, 0, 300);
		zone(3, 0, 300);
		// Zones written through WSAPI while the editor was open appear only after pause and resume
		// reload the list. With zones 1, 2 and 3 present it shows 3 rows, and zoneIndex becomes 4.
		open(c.pause().resume(), 3);
		assertEquals(4, BeldeZaApplication.zoneIndex);
	}

	@Test
	public void nextZoneNumberWhenAllTakenOrNone() {
		loggedIn(true);
		// Starting from 3 shows that the value is reset. An empty list gives 1 and a toast
		// pointing to the add button.
		BeldeZaApplication.zoneIndex = 3;
		Robolectric.buildActivity(ZoneListActivity.class).setup();
		waitFor("empty toast", () -> "区域列表为空,请点击右上角添加".equals(lastToast()));
		assertEquals(1, BeldeZaApplication.zoneIndex);
		// Numbers 1 to 5, with radii 100 to 500, fill every slot.
		for (int i = 1; i <= 5; i++) zone(i, 0, 100 * i);
		BeldeZaApplication.zoneIndex = 3;
		open(Robolectric.buildActivity(ZoneListActivity.class).setup(), 5);
		assertEquals(1, BeldeZaApplication.zoneIndex); // 全满：新区域覆盖1号
	}

	@Test
	public void setZoneLongPressRadiusCircleAndSubmit() throws Exception {
		loggedIn(true);
		BeldeZaApplication.zoneIndex = 3;
		SetZoneActivity act = Robolectric.buildActivity(SetZoneActivity.class).setup().get();
		// Submitting before a centre is chosen only shows a toast and saves nothing.
		act.findViewById(R.id.x_setzone_bt).performClick();
		assertEquals("请先长按地图选择区域中心点", lastToast());

		// 长按地图中心右侧 → 中心点
		MapView map = act.findViewById(R.id.x_setzone_map);
		GeoPoint before = map.getMapCenter();
		long t = SystemClock.uptimeMillis();
		// The touch lands 40 pixels right of the view centre at the same height. The new map
		// centre must therefore have a larger longitude and the same latitude.
		float x = map.getWidth() / 2f + 40, y = map.getHeight() / 2f;
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper past the long-press timeout while the finger is still down lets the
		// long press fire before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		GeoPoint center = map.getMapCenter();
		assertTrue(center.getLongitudeE6() > before.getLongitudeE6());
		assertEquals(before.getLatitudeE6(), center.getLatitudeE6());

		SeekBar bar = act.findViewById(R.id.x_setzone_seekbar);
		TextView label = act.findViewById(R.id.x_zone_radius_show);
		// Resetting to 0 first makes the change to 1200 a real change even if the bar already held
		// that value. Progress 1200 is shown as 1250 metres, and the maximum as 5000.
		bar.setProgress(0);
		bar.setProgress(1200);
		assertEquals("1250米", label.getText().toString());
		GraphicsOverlay circles = (GraphicsOverlay) map.getOverlays().stream()
				.filter(o -> o instanceof GraphicsOverlay).findFirst().get();
		// Exactly one circle must remain after each change, so a redraw replaces the old circle
		// and does not add another.
		assertEquals(1, circles.getAllGraphics().size());
		assertArrayEquals(new int[] { 0, 255 }, rgb(circles.getAllGraphics().get(0))); // 安全：绿
		// Choosing danger and then moving the bar turns the circle red at the new radius.
		act.findViewById(R.id.x_setzone_danger).performClick();
		bar.setProgress(bar.getMax());
		assertEquals("5000米", label.getText().toString());
		assertEquals(1, circles.getAllGraphics().size());
		assertArrayEquals(new int[] { 255, 0 }, rgb(circles.getAllGraphics().get(0))); // 危险：红

		// The saved zone must take zoneIndex 3 as set above, mode 1 from the danger choice and
		// radius 5000. Its centre is the long-pressed point converted from micro-degrees (E6) to
		// degrees.
		act.findViewById(R.id.x_setzone_bt).performClick();
		waitFor("saved", act::isFinishing);
		assertEquals("区域添加成功", lastToast());
		Zone z = zones().get(0);
		assertEquals(3, z.getZoneIndex());
		assertEquals(1, z.getZoneMode());
		assertEquals(5000, z.getRadius());
		assertEquals(center.getLongitudeE6() / 1e6, z.getLongitude(), 1e-6);
		assertEquals(center.getLatitudeE6() / 1e6, z.getLatitude(), 1e-6);
	}
}
