/*
 * Gives a user with no bound device two ways on: scan a terminal to bind it through
 * DeviceScanActivity, or skip straight to MainActivity.
 */
package com.beldeza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldeza.R;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ActivityJumpController;

// 首页提示绑定终端页面
public class DeviceHintActivity extends Activity implements View.OnClickListener {

	private Button scan;
	private TextView jump;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_device_hint);
		BeldeZaApplication.getInstance().addActivity(this);
		
		UiController.setTitle(this, "绑定终端");
		UiController.showBackBt(this);
		scan = (Button) findViewById(R.id.x_device_hint_bt);
		jump = (TextView) findViewById(R.id.x_device_hint_jump);
		scan.setOnClickListener(this);
		jump.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.x_device_hint_bt: // 扫描终端
			BeldeZaApplication.isFromDeviceManager = false; //标识非从设备管理进入扫描
			// Because isFromDeviceManager is false, a successful add in DeviceAddActivity queries
			// devices and routes to MainActivity or DeviceHintActivity instead of just closing.
			ActivityJumpController.activityJump(this, DeviceScanActivity.class,
					null,false);
			break;
		case R.id.x_device_hint_jump: //跳过
			ActivityJumpController
					.activityJump(this, MainActivity.class, null,false);
			break;
		default:
			break;
		}
	}
}
