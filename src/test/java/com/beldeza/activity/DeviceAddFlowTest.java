/*
 * Drives the bind-hint, scan and add/edit device screens under Robolectric against the test
 * platform. Each test checks which activity starts next, which toast appears and which devices the
 * platform then reports for the account. Small helpers build a DeviceAddActivity from an Intent,
 * fill the name and phone fields and press submit, and read the device list back through WSAPI.
 * Tests set the BeldeZaApplication statics they depend on, such as isFromDeviceManager, deviceIMEI
 * and the current device, before building any activity.
 */
package com.beldeza.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.beldeza.PlatformTest;
import com.beldeza.R;
import com.beldeza.beans.UserInfo;
import com.cylaria.api.Device;
import com.cylaria.api.WSAPI;
import com.cylaria.api.socket.Activesession;

// 任务6-8：绑定提示、扫描终端、添加/编辑设备
@RunWith(RobolectricTestRunner.class)
public class DeviceAddFlowTest extends PlatformTest {

	/**
	 * setup() runs create through resume, so the screen has handled its intent extras before the
	 * test inspects its fields.
	 */
	private static DeviceAddActivity add(Intent intent) {
		return Robolectric.buildActivity(DeviceAddActivity.class, intent).setup().get();
	}

	/**
	 * As these tests use it, flag 0 comes from the bind hint, 1 edits the device passed as the
	 * info extra, and 2 adds from the device list.
	 */
	private static Intent flag(int flag) {
		return new Intent().putExtra("flag", flag);
	}

	private static EditText field(Activity a, int id) {
		return a.findViewById(id);
	}

	/**
	 * Leaves the IMEI field untouched, so a caller must set it first when the screen has not
	 * prefilled it.
	 */
	private static void submit(DeviceAddActivity a, String name, String phone) {
		field(a, R.id.x_device_add_name).setText(name);
		field(a, R.id.x_device_add_phone).setText(phone);
		a.findViewById(R.id.x_device_add_submit).performClick();
	}

	/**
	 * Asks the platform on every call, so assertions see the server's state after a submit.
	 */
	private static List<Device> devices() {
		return WSAPI.getInstance().queryDevices().getDevices();
	}

	@Test
	public void bindHintScansOrSkips() {
		// Starts as true so the test can show that the scan button clears it.
		BeldeZaApplication.isFromDeviceManager = true;
		DeviceHintActivity a = Robolectric.buildActivity(DeviceHintActivity.class).setup().get();
		a.findViewById(R.id.x_device_hint_bt).performClick();
		// getNextStartedActivity consumes the recorded intent, so the later check sees only the
		// skip button's start.
		assertEquals(DeviceScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(BeldeZaApplication.isFromDeviceManager);
		a.findViewById(R.id.x_device_hint_jump).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scanLocksImeiManualLeavesItOpen() {
		DeviceScanActivity a = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		a.findViewById(R.id.x_device_scan_bt).performClick();
		IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// Returns a scanner result with RESULT_OK, as the scan app would; the screen then starts
		// DeviceAddActivity carrying that code.
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "860000000000001"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DeviceAddActivity.class.getName(), next.getComponent().getClassName());
		// Building the add screen from the intent the scan screen started shows that the scanned
		// IMEI arrives filled in and locked.
		EditText imei = field(add(next), R.id.x_device_add_imei);
		assertEquals("860000000000001", imei.getText().toString());
		assertFalse(imei.isEnabled());

		// Manual entry starts the same add screen without an IMEI, so the field is empty and
		// editable.
		a.findViewById(R.id.x_device_scan_manual).performClick();
		imei = field(add(shadowOf(a).getNextStartedActivity()), R.id.x_device_add_imei);
		assertEquals("", imei.getText().toString());
		assertTrue(imei.isEnabled());
	}

	@Test
	public void addFromBindHintBindsAndOpensHome() {
		String number = loggedIn(false);
		BeldeZaApplication.isFromDeviceManager = false;
		// The IMEI field is never typed in this path, yet the saved device carries "A" + number,
		// so the bind-hint add submits deviceIMEI; the prefix keeps it different for each account.
		BeldeZaApplication.deviceIMEI = "A" + number;
		DeviceAddActivity a = add(flag(0));
		submit(a, "小明", "13500000001");
		// Waiting for MainActivity to start means the asynchronous add has finished before the
		// toast and finish state are checked.
		waitForStart(a, MainActivity.class);
		assertEquals("设备添加成功", lastToast());
		assertTrue(a.isFinishing());
		// The account began with no device, so index 0 is the device just added, and its id
		// becomes the current deviceID.
		Device d = devices().get(0);
		assertEquals("A" + number, d.getChildPhoneIMEI());
		assertEquals("小明", d.getChildPhoneDescrib());
		assertEquals(d.getDeviceID(), BeldeZaApplication.deviceID);
	}

	@Test
	public void addFromDeviceListClosesItselfAndScan() {
		// loggedIn(true) gives the account one device already, which is why two are expected at
		// the end.
		String number = loggedIn(true);
		BeldeZaApplication.isFromDeviceManager = true;
		// A live scan screen lets the test check that adding from the device manager also finishes
		// the scanner.
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		DeviceAddActivity a = add(flag(2));
		field(a, R.id.x_device_add_imei).setText("B" + number);
		submit(a, "小红", "13500000002");
		waitFor("closed", a::isFinishing);
		assertTrue(scan.isFinishing());
		// From the device list nothing new starts; the add screen goes back by finishing itself.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(2, devices().size());
	}

	@Test
	public void editUpdatesNameAndNumber() {
		loggedIn(true);
		Device d = BeldeZaApplication.DEVICE;
		// Edit mode reads the device from the info extra, so the current device's fields are
		// copied into a UserInfo.
		UserInfo info = new UserInfo();
		info.setDeviceID(d.getDeviceID());
		info.setChildPhoneIMEI(d.getChildPhoneIMEI());
		info.setChildPhoneDescrib(d.getChildPhoneDescrib());
		info.setChildPhoneSIMID(d.getChildPhoneSIMID());
		DeviceAddActivity a = add(flag(1).putExtra("info", info));
		// 宝贝 is the description of the device that loggedIn(true) creates.
		assertEquals("宝贝", field(a, R.id.x_device_add_name).getText().toString());
		assertFalse(field(a, R.id.x_device_add_imei).isEnabled());
		submit(a, "大宝", "13500000003");
		waitFor("closed", a::isFinishing);
		assertEquals("设备信息已成功更新", lastToast());
		List<Device> list = devices();
		// Still one device, so editing changes the existing entry in place and adds none.
		assertEquals(1, list.size());
		assertEquals("大宝", list.get(0).getChildPhoneDescrib());
		assertEquals("13500000003", list.get(0).getChildPhoneSIMID());
	}

	@Test
	public void addShowsErrorsAndLogsInAgainOnExpiredSession() {
		String number = loggedIn(false);
		// Flag 2 leaves the IMEI empty, so the first submit fails the local empty-IMEI check.
		DeviceAddActivity a = add(flag(2));
		submit(a, "小刚", "13500000004");
		waitFor("empty IMEI", () -> "设备IMEI不能为空".equals(lastToast()));
		// 另一次登录使应用的会话失效 → 100 → 重新登录
		Activesession old = WSAPI.activesession;
		// The second login through WSAPI gives the platform a new session for the same number and
		// password.
		WSAPI.getInstance().userLogin("secret1", BeldeZaApplication.appver, number, BeldeZaApplication.IMEI,
				BeldeZaApplication.SecurityCode);
		// Restoring the earlier session object keeps the app sending the token that the second
		// login made stale.
		WSAPI.activesession = old;
		field(a, R.id.x_device_add_imei).setText("C" + number);
		submit(a, "小刚", "13500000004");
		waitFor("relogin", () -> "登录成功，请重新发起操作".equals(lastToast()));
		// After the automatic re-login the screen stays open and nothing was added, so the user
		// has to submit again.
		assertFalse(a.isFinishing());
		assertTrue(devices().isEmpty());
	}
}
