/*
 * Drives the terminal configuration screen for the current device, with the positioning mode and
 * interval on the first list row and the listening settings on the second. The helpers open the
 * screen, set radio buttons and inputs, press submit and return the latest toast. Each assertion
 * therefore compares the result text the user would see.
 */
package com.beldeza.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.beldeza.PlatformTest;
import com.beldeza.R;

// 任务13 配置管理
@RunWith(RobolectricTestRunner.class)
public class ConfigurationManageActivityTest extends PlatformTest {

	static ConfigurationManageActivity open(int row) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ConfigurationManageActivity.class);
		in.putExtra("deviceId", BeldeZaApplication.deviceID);
		ConfigurationManageActivity act = Robolectric.buildActivity(ConfigurationManageActivity.class, in).setup().get();
		ListView lv = act.findViewById(R.id.x_configuration_list);
		// Drains pending main-thread work so the list has child views before one is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking a row opens its editing panel; the tests use row 0 for positioning and row 1
		// for listening.
		lv.performItemClick(lv.getChildAt(row), row, row);
		return act;
	}

	// 设置定位方式和间隔后提交，等结果提示
	static String position(ConfigurationManageActivity act, int mode, String interval) {
		ListView lv = act.findViewById(R.id.x_configuration_list);
		// A successful submit closes the panel, as the test checks, so it is reopened before the
		// next submit.
		if (act.findViewById(R.id.x_configuration_content).getVisibility() != View.VISIBLE)
			lv.performItemClick(lv.getChildAt(0), 0, 0);
		((RadioGroup) act.findViewById(R.id.x_con_location_type_check)).check(mode);
		if (interval != null) ((EditText) act.findViewById(R.id.x_con_frequency_input)).setText(interval);
		// Cleared so that the wait below can only be met by this submit's result, which arrives
		// from a background call.
		ShadowToast.reset();
		act.findViewById(R.id.x_configuration_submit).performClick();
		waitFor("result", () -> lastToast() != null);
		return lastToast();
	}

	static String listen(ConfigurationManageActivity act, int type, String value) {
		((RadioGroup) act.findViewById(R.id.x_con_listen_type_check)).check(type);
		((EditText) act.findViewById(R.id.x_con_listen_input)).setText(value);
		act.findViewById(R.id.x_con_listen_submit).performClick();
		// Read right after the click with no wait, so this result has to be shown synchronously.
		return lastToast();
	}

	static String shownListen(ConfigurationManageActivity act) {
		return ((EditText) act.findViewById(R.id.x_con_listen_input)).getText().toString();
	}

	@Test
	public void positioningModesAreSentAndListeningNumberIsKept() {
		loggedIn(true);
		ConfigurationManageActivity act = open(0);
		// An empty interval is rejected on the screen before anything is sent.
		assertEquals("时间或者距离间隔为空", position(act, R.id.x_con_location_type_timing, ""));
		assertEquals("配置更新成功", position(act, R.id.x_con_location_type_timing, "600"));
		assertEquals(View.GONE, act.findViewById(R.id.x_configuration_content).getVisibility());
		assertEquals("配置更新成功", position(act, R.id.x_con_location_type_distance, "200"));
		// Station mode passes no interval; afterwards the field shows 30 and is disabled.
		assertEquals("配置更新成功", position(act, R.id.x_con_location_type_station, null));
		EditText in = act.findViewById(R.id.x_con_frequency_input);
		assertEquals("30", in.getText().toString());
		assertFalse(in.isEnabled());
		// 定时间隔超出范围 → 平台拒绝
		assertEquals("定时间隔须为180-1800秒", position(act, R.id.x_con_location_type_timing, "100"));

		// Reopening shows the saved listening type and number, so the saved values outlive the
		// activity instance.
		act = open(1);
		assertEquals("配置保存成功", listen(act, R.id.x_con_listen_type_direct, "13912345678"));
		act = open(1);
		assertEquals(R.id.x_con_listen_type_direct,
				((RadioGroup) act.findViewById(R.id.x_con_listen_type_check)).getCheckedRadioButtonId());
		assertEquals("13912345678", shownListen(act));
	}

	@Test
	public void listeningChecksAndRecordingLengthKept() {
		ConfigurationManageActivity act = open(1);
		// A number outside the mobile prefixes is rejected, as is a 20-second or empty recording
		// length, while 15 and 30 are saved.
		assertEquals("请出入正确的中国移动手机号码", listen(act, R.id.x_con_listen_type_direct, "13012345678"));
		assertEquals("请出入正确的录音时长", listen(act, R.id.x_con_listen_type_record, "20"));
		assertEquals("请出入正确的录音时长", listen(act, R.id.x_con_listen_type_record, ""));
		assertEquals("配置保存成功", listen(act, R.id.x_con_listen_type_record, "15"));
		assertEquals("配置保存成功", listen(act, R.id.x_con_listen_type_record, "30"));
		act = open(1);
		assertEquals(R.id.x_con_listen_type_record,
				((RadioGroup) act.findViewById(R.id.x_con_listen_type_check)).getCheckedRadioButtonId());
		// Reopening shows the last saved length, 30.
		assertEquals("30", shownListen(act));
	}
}
