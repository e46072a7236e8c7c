/*
 * Lets the user get a terminal's IMEI, either from an external barcode scanner started through an
 * implicit intent or by going straight to DeviceAddActivity to type it. A scan result comes back
 * through onActivityResult, is stored in the static BeldeZaApplication.deviceIMEI, and then
 * DeviceAddActivity is opened. The activity itself stays open.
 */
package com.beldeza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beldeza.R;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ActivityJumpController;

// 扫描终端IMEI条码，或手动输入
public class DeviceScanActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code matched in onActivityResult so only the scanner's reply is handled.
	 */
	private static final int REQUEST_SCAN = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_device_scan);
		// 加入列表，设备添加成功后由DeviceAddActivity关闭
		BeldeZaApplication.getInstance().addActivity(this);
		UiController.setTitle(this, "扫描终端");
		UiController.showBackBt(this);
		findViewById(R.id.x_device_scan_bt).setOnClickListener(this);
		findViewById(R.id.x_device_scan_manual).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.x_device_scan_bt: // 调用手机上的条码扫描程序
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			startActivityForResult(intent, REQUEST_SCAN);
			break;
		case R.id.x_device_scan_manual: // 手动输入IMEI
			Bundle bundle = new Bundle();
			// The flag tells DeviceAddActivity which path it came from: 2 here for manual entry, 0
			// after a scan. No IMEI is stored on this path.
			bundle.putInt("flag", 2);
			ActivityJumpController.activityJump(this, DeviceAddActivity.class, bundle, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan, another request code or missing data leaves the stored IMEI unchanged
		// and stays on this screen.
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
			// 扫描结果即终端IMEI，设备添加界面锁定该值
			BeldeZaApplication.deviceIMEI = data.getStringExtra("SCAN_RESULT");
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 0);
			ActivityJumpController.activityJump(this, DeviceAddActivity.class, bundle, false);
		}
	}
}
