/*
 * Shows a form for a device's IMEI, name and phone and submits it with WSAPI.addDevice, in a mode
 * set by the "flag" extra: 0 adds using the IMEI preset in the application, 1 edits a device
 * passed as a serialized UserInfo, and 2 adds with an IMEI typed by hand. onClick sends the
 * request on a new thread and posts the WSReturn as what 0 to the static handler. After a plain
 * add, the handler queries devices as what 1 and jumps to MainActivity or DeviceHintActivity; in
 * the other cases it closes the page. The activity, dialog, mode and caller SIMID/IMEI are static
 * because that handler reads them, so onCreate must run before a result arrives.
 */
package com.beldeza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldeza.R;
import com.beldeza.beans.UserInfo;
import com.beldeza.ui.MessageBox;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ActivityJumpController;
import com.beldeza.utils.ErrorExplain;
import com.cylaria.api.Device;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;

import java.util.LinkedList;
import java.util.List;

/**
 * 添加/编辑设备信息
 *  0 设备添加
 *  1 编辑设备
 *  2 手动输入IMEI添加
 */
public class DeviceAddActivity extends Activity implements View.OnClickListener {

	private static Activity context;
	private static ProgressDialog pd;
	private EditText imei;
	private EditText name;
	private EditText phone;
	private static String SIMID;
	private static String IMEI;
	/**
	 * Read by the static handler to tell add results (0, 2) from edit results (1); being static,
	 * it keeps its last value when an Intent carries no extras.
	 */
	private static int flag;
	private int ch_ID;
	private String ch_IMEI;
	private String ch_Phone;
	private String ch_Name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_device_add);
		TextView tv=(TextView) findViewById(R.id.x_device_add_guide);
		context = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so a bundle without "flag" opens in
			// add mode.
			flag = bundle.getInt("flag");
		if (flag ==0) { //设备添加
			ch_IMEI = BeldeZaApplication.deviceIMEI;
			UiController.setTitle(this, "设备添加");
		} else if (flag == 1){ //编辑设备
			UserInfo info = (UserInfo) bundle.getSerializable("info");
			UiController.setTitle(this, "编辑设备");
            tv.setText("提示：设备IMEI不可修改");
			ch_IMEI = info.getChildPhoneIMEI();
			ch_Name = info.getChildPhoneDescrib();
			ch_Phone = info.getChildPhoneSIMID();
			ch_ID = info.getDeviceID();
		}else if (flag == 2) {
			tv.setText("终端设备的IMEI通常是印刷在终端安装电池位置的一串数字：");
			UiController.setTitle(this, "手动输入IMEI添加");
		}
			// 获取IMEI,SIMID
			IMEI = BeldeZaApplication.IMEI;
			SIMID = BeldeZaApplication.SIMID;
		}

		UiController.showBackBt(this);
		imei = (EditText) findViewById(R.id.x_device_add_imei);
		name = (EditText) findViewById(R.id.x_device_add_name);
		phone = (EditText) findViewById(R.id.x_device_add_phone);
		findViewById(R.id.x_device_add_submit).setOnClickListener(this);
		pd = new ProgressDialog(this);

		// A preset IMEI is locked: mode 1 always has one, and mode 0 has one when the application
		// holds it. Mode 2 leaves ch_IMEI null, so the field stays editable.
		if (ch_IMEI != null && !ch_IMEI.equals("")) {
			imei.setText(ch_IMEI); // IMEI
			imei.setEnabled(false); //不可編輯
		}
		name.setText(ch_Name != null ? ch_Name : "");
		phone.setText(ch_Phone != null ? ch_Phone : "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.x_device_add_submit: // 提交
			ch_Phone = phone.getText().toString().trim();
			ch_Name = name.getText().toString().trim();
			// Adds send device ID 0 and edits resend the stored ID; mode 2 never sets ch_ID, so it
			// also sends 0.
			ch_ID = flag == 0 ? 0 : ch_ID; 
			ch_IMEI = imei.getText().toString().trim(); // IMEI
			pd.setMessage("提交中，请稍后...");
			pd.show();

			// 调用添加接口返回结果
			new Thread(new Runnable() {
				@Override
				public void run() {
					// SIMID and IMEI are the caller's values copied from the application in
					// onCreate, while ch_ID and the entered fields describe the device.
					WSReturn wr = WSAPI.getInstance().addDevice(SIMID, IMEI,
							BeldeZaApplication.SecurityCode, ch_ID, ch_Name,
							ch_Phone, ch_IMEI);
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = wr;
					System.out.println("设备添加/编辑结果:" + wr);
					handler.sendMessage(msg);
				}
			}).start();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pd.isShowing()) {
				pd.dismiss();
			}
			WSReturn wr = (WSReturn) msg.obj;
			switch (msg.what) {

			// 设备添加
			case 0:
				switch (wr.getRetCode()) {
				case 0:
					// An add opened from the device manager just closes the page; otherwise the
					// device list is queried so the user lands on the matching home page.
					if (flag == 0 || flag == 2) { //添加
						MessageBox.showToast(context, "设备添加成功", true);
						if (BeldeZaApplication.isFromDeviceManager){
							context.finish();
						}else{
							queryDevices();
							BeldeZaApplication.isFromDeviceManager=false;
						}
						
					} else if (flag == 1){	//编辑
						MessageBox.showToast(context, "设备信息已成功更新", true);
						context.finish();
					}
					
					//从设备管理进入执行添加后 删除扫描界面
					if (BeldeZaApplication.isFromDeviceManager) {
						LinkedList<Activity> list = (LinkedList<Activity>) BeldeZaApplication.getInstance().getActivity_list();
						for (Activity act : list) {
							if (act instanceof DeviceScanActivity) {
								act.finish();
							}
						}
					}
					break;

				// 登录过期重登
				case 100:
					// Code 100 starts a fresh login instead of showing an error toast.
					BeldeZaApplication.getInstance().reLogin();
					break;

				// 返回错误码
				default:
					MessageBox.showToast(context,
							ErrorExplain.getErrorExplain(wr.getRetCode()), true);
					break;
				}
				break;

			// 设备列表查询
			case 1:  
				//查询到设备列表→进入定位首页
				
				List<Device> devices = wr.getDevices();
				// The first returned device becomes the current one for the rest of the app.
				if (devices != null && (devices.size() != 0)) {//查询到设备
					BeldeZaApplication.DEVICE = devices.get(0);
					BeldeZaApplication.deviceID = devices.get(0).getDeviceID();
					ActivityJumpController.activityJump(context, MainActivity.class,
							null, true);
				} else { // 未查询到绑定设备，提示绑定
					ActivityJumpController.activityJump(context, DeviceHintActivity.class,
							null, true);
				}
				break;
			default:
				break;
			}
		}
	};

	// 查询设备
	private static void queryDevices() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				WSReturn wr = WSAPI.getInstance().queryDevices();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = wr;
				handler.sendMessage(msg);

			}
		}).start();
	}
}
