/*
 * Exercises the device management list and the home screen against the test platform. addDevice
 * binds extra devices straight through WSAPI, and list waits until the ListView has an adapter and
 * exactly the expected number of laid-out rows. row idles the main looper before fetching a view,
 * and tap, longPress and shown act on or inspect that row. The tests cover reloading on resume,
 * the two-click delete, edit, switch and add actions, the rule that one row's buttons are open at
 * a time, and the home screen's sliding menu.
 */
package com.beldeza.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.beldeza.PlatformTest;
import com.beldeza.R;
import com.beldeza.beans.UserInfo;
import com.cylaria.api.Device;
import com.cylaria.api.WSAPI;

// 任务9 设备列表，任务10 首页
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends PlatformTest {

	/**
	 * Binds a device outside the screen, so the list shows it only after it reloads; joining name
	 * and number in the IMEI keeps it unique across accounts, and retCode 0 marks success.
	 */
	static void addDevice(String number, String name) {
		assertEquals(0, WSAPI.getInstance().addDevice(number, BeldeZaApplication.IMEI,
				BeldeZaApplication.SecurityCode, 0, name, "13800000001", "IMEI" + name + number).getRetCode());
	}

	static ListView list(ActivityController<DeviceManageActivity> c, int rows) {
		ListView lv = c.get().findViewById(R.id.x_device_list);
		// getChildCount counts only laid-out rows, so waiting for an exact value also catches a
		// list that has not refreshed yet.
		waitFor(rows + " rows", () -> lv.getAdapter() != null && lv.getChildCount() == rows);
		return lv;
	}

	static View row(ListView lv, int i) {
		// Idling first runs any queued relayout, so the returned row shows the latest open or
		// closed button state.
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(i);
	}

	static void tap(ListView lv, int i) {
		// Goes through the list's OnItemClickListener, with position and id both set to the row
		// index.
		lv.performItemClick(row(lv, i), i, i);
	}

	static void longPress(ListView lv, int i) {
		// Calls the long-click listener directly, which requires the activity to have installed
		// one.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, i), i, i);
	}

	static boolean shown(ListView lv, int i, int id) {
		return row(lv, i).findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void deviceListSwitchesEditsDeletesAndAdds() {
		String number = loggedIn(true);
		addDevice(number, "二宝");
		ActivityController<DeviceManageActivity> c = Robolectric.buildActivity(DeviceManageActivity.class).setup();
		DeviceManageActivity act = c.get();
		list(c, 2);
		// 每次显示都重新加载
		addDevice(number, "三宝");
		// Pausing and resuming shows that the list reloads on resume and picks up the device added
		// after setup.
		ListView lv = list(c.pause().resume(), 3);
		assertEquals("三宝", ((TextView) row(lv, 2).findViewById(R.id.x_device_title)).getText().toString());

		// 长按 → 删除，第二次点击才解绑
		longPress(lv, 0);
		View del = row(lv, 0).findViewById(R.id.x_device_delete_bt);
		// The first click only warns; the platform still reports three devices.
		del.performClick();
		assertTrue(lastToast().startsWith("再次点击确认删除设备：宝贝"));
		assertEquals(3, WSAPI.getInstance().queryDevices().getDevices().size());
		del.performClick();
		waitFor("unbind", () -> "设备解绑成功".equals(lastToast()));
		assertEquals(2, WSAPI.getInstance().queryDevices().getDevices().size());
		// After 宝贝 is deleted the rows are 二宝 and 三宝, so row 1 is 三宝 for the edit and switch steps
		// below.
		list(c, 2);

		// 点击 → 编辑
		tap(lv, 1);
		row(lv, 1).findViewById(R.id.x_device_edit_bt).performClick();
		// Edit starts the add screen with flag 1 and the chosen device as the info extra.
		Intent edit = waitForStart(act, DeviceAddActivity.class);
		assertEquals(1, edit.getIntExtra("flag", 0));
		assertEquals("三宝", ((UserInfo) edit.getSerializableExtra("info")).getChildPhoneDescrib());

		// "+" → 扫描
		BeldeZaApplication.isFromDeviceManager = false;
		act.findViewById(R.id.x_tile_add).performClick();
		waitForStart(act, DeviceScanActivity.class);
		assertTrue(BeldeZaApplication.isFromDeviceManager);

		// 切换 → 当前设备
		row(lv, 1).findViewById(R.id.x_device_change_bt).performClick();
		assertEquals("三宝", BeldeZaApplication.DEVICE.getChildPhoneDescrib());
		assertEquals(BeldeZaApplication.DEVICE.getDeviceID(), BeldeZaApplication.deviceID);
		assertTrue(act.isFinishing());
	}

	@Test
	public void rowTogglesMoveAndLongPressShowsDelete() {
		String number = loggedIn(true);
		addDevice(number, "二宝");
		ListView lv = list(Robolectric.buildActivity(DeviceManageActivity.class).setup(), 2);
		tap(lv, 0);
		// A tap opens change and edit on that row only, and delete stays hidden.
		assertTrue(shown(lv, 0, R.id.x_device_change_bt) && shown(lv, 0, R.id.x_device_edit_bt));
		assertFalse(shown(lv, 1, R.id.x_device_edit_bt) || shown(lv, 0, R.id.x_device_delete_bt));
		tap(lv, 1); // 移到另一行
		assertTrue(shown(lv, 1, R.id.x_device_edit_bt));
		assertFalse(shown(lv, 0, R.id.x_device_edit_bt));
		tap(lv, 1); // 同一行再点 → 收起
		assertFalse(shown(lv, 1, R.id.x_device_edit_bt));
		// A long press shows delete and closes the buttons that the taps opened.
		longPress(lv, 1);
		assertTrue(shown(lv, 1, R.id.x_device_delete_bt));
		assertFalse(shown(lv, 1, R.id.x_device_edit_bt) || shown(lv, 0, R.id.x_device_delete_bt));
	}

	@Test
	public void singleDeviceCannotSwitchAndDeletingItClearsCurrent() {
		loggedIn(true);
		ActivityController<DeviceManageActivity> c = Robolectric.buildActivity(DeviceManageActivity.class).setup();
		ListView lv = list(c, 1);
		tap(lv, 0);
		assertTrue(shown(lv, 0, R.id.x_device_edit_bt));
		// With a single device there is nothing to switch to, so change stays hidden.
		assertFalse(shown(lv, 0, R.id.x_device_change_bt));
		longPress(lv, 0);
		View del = row(lv, 0).findViewById(R.id.x_device_delete_bt);
		del.performClick();
		del.performClick();
		// Deleting the current device clears DEVICE, resets deviceID to -1 and hides the list.
		waitFor("unbind", () -> BeldeZaApplication.DEVICE == null);
		assertEquals(-1, BeldeZaApplication.deviceID);
		assertEquals(View.GONE, lv.getVisibility());
		// On the next resume the empty list produces the toast instead of rows.
		c.pause().resume();
		waitFor("empty toast", () -> "设备列表为空,请点右上角添加".equals(lastToast()));
	}

	@Test
	public void homeShowsCurrentDeviceAndMenuOpensScreens() {
		loggedIn(true);
		Device d = BeldeZaApplication.DEVICE;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		String text = ((TextView) main.findViewById(R.id.x_main_device)).getText().toString();
		// The home label shows the default device's description and number.
		assertTrue(text.contains("宝贝") && text.contains("13800000000"));
		View menu = main.findViewById(R.id.x_menu_device);
		main.findViewById(R.id.x_main_menu_bt).performClick();
		// isShown is true only when the menu view and all its parents are visible.
		assertTrue(main.getSlidingMenu().isMenuShowing() && menu.isShown());
		main.findViewById(R.id.x_main_menu_bt).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());

		// ids and to are parallel arrays: the menu entry at index i must start the activity at
		// index i.
		int[] ids = { R.id.x_menu_device, R.id.x_menu_zone, R.id.x_menu_configuration, R.id.x_menu_message, R.id.x_menu_options };
		Class<?>[] to = { DeviceManageActivity.class, ZoneListActivity.class, ConfigurationManageActivity.class,
				MessageCenterActivity.class, MoreOptionsActivity.class };
		for (int i = 0; i < ids.length; i++) {
			// Each click closes the menu, as asserted below, so it is opened again before every
			// entry.
			main.toggle();
			main.findViewById(ids[i]).performClick();
			Intent in = waitForStart(main, to[i]);
			assertFalse(main.getSlidingMenu().isMenuShowing());
			// Index 2 is the configuration screen, which must receive the current device's id as
			// deviceId.
			if (i == 2) assertEquals(d.getDeviceID(), in.getIntExtra("deviceId", -1));
		}
		// 另一个没有设备的账号注册登录后，首页不显示上一个账号的设备
		registeredOnScreen("secret7");
		// The new account has no device, so the login has reset deviceID to -1.
		assertEquals(-1, BeldeZaApplication.deviceID);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((TextView) main.findViewById(R.id.x_main_device)).getText().toString().startsWith("尚未绑定设备"));
	}
}
