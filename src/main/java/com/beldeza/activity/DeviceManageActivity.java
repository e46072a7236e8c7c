/*
 * Lists the account's bound devices and opens the add flow. Each onResume shows the progress
 * dialog and queries the list again on a new thread. On success the handler dismisses the dialog
 * and builds a DeviceListAdapter with two Boolean lists, one entry per device, which the
 * long-click and click listeners flip to pick which row shows its extra views. The add button sets
 * isFromDeviceManager to true, so DeviceAddActivity closes back to this page after binding. The
 * handler also reports unbind results sent as what 1.
 */
package com.beldeza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldeza.R;
import com.beldeza.adapter.DeviceListAdapter;
import com.beldeza.ui.MessageBox;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ActivityJumpController;
import com.beldeza.utils.ErrorExplain;
import com.cylaria.api.Device;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;

import java.util.ArrayList;
import java.util.List;

//设备管理 页面
public class DeviceManageActivity extends Activity implements View.OnClickListener {

	private ListView deviceList;
	private ProgressDialog pd;
	/**
	 * posi is the last tapped row (-1 before any tap), and count is 1 while that row's showCh flag
	 * is on.
	 */
	private int count = 0;
	private int posi = -1;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_device_manage);

		bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}

		BeldeZaApplication.getInstance().addActivity(this);
		UiController.setTitle(this, "终端管理");
		UiController.showBackBt(this);
		UiController.showAddBt(this, this);
		deviceList = (ListView) findViewById(R.id.x_device_list);

		deviceList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapter,
							View view, int position, long id) {
						// A long press turns on showBt for the pressed row only and clears every
						// showCh flag, so at most one row shows its buttons.
						DeviceListAdapter ad = (DeviceListAdapter) adapter
								.getAdapter();
						int size = ad.getShowBt().size();
						for (int i = 0; i < size; i++) {
							ad.getShowCh().set(i, false);
							if (i == position) {
								ad.getShowBt().set(i, true);
							} else {
								ad.getShowBt().set(i, false);
							}
						}
						ad.notifyDataSetChanged();
						return true;
					}
				});

		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				DeviceListAdapter ad = (DeviceListAdapter) adapter.getAdapter();
				int size = ad.getShowCh().size();

				// Example: the first tap on row 2 sets posi to 2 and, with count 0, turns on
				// showCh[2] and sets count to 1. A second tap on row 2 clears all flags and resets
				// count. A tap on row 3 instead moves posi and starts again from count 0.
				if (posi == -1) {
					posi = position;
				}

				if (posi != position) {
					posi = position;
					count = 0;
				}

				if (count == 0) {
					count++;
					for (int i = 0; i < size; i++) {
						ad.getShowBt().set(i, false);
						if (i == position) {
							ad.getShowCh().set(i, true);
						} else {
							ad.getShowCh().set(i, false);
						}
					}
				} else {
					count = 0;
					for (int i = 0; i < size; i++) {
						ad.getShowBt().set(i, false);
						ad.getShowCh().set(i, false);
					}
				}
				ad.notifyDataSetChanged();
			}
		});
		pd = new ProgressDialog(this);
		pd.setMessage("设备列表查询中...");

	}

	// 设备添加
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.x_tile_add:

			// 在添加设备过程中，如果扫描成功且绑定成功则关闭扫描界面
			BeldeZaApplication.isFromDeviceManager = true;
			ActivityJumpController.activityJump(this,
					DeviceScanActivity.class, bundle, false);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the add or scan pages, so the list is
		// refreshed after any change there.
		pd.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				WSReturn wr = WSAPI.getInstance().queryDevices();
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = wr;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pd.isShowing()) {
				pd.dismiss();
			}
			WSReturn wr = (WSReturn) msg.obj;
			switch (msg.what) {
			case 0:
				switch (wr.getRetCode()) {
				case 0:
					List<Device> devices = wr.getDevices();
					// Both flag lists need one entry per device because the listeners loop over
					// them by row position; clone gives showCh its own list, which also starts all
					// false.
					ArrayList<Boolean> showBt = new ArrayList<Boolean>();
					if (devices != null && devices.size() > 0) {
						for (int i = 0; i < devices.size(); i++) {
							showBt.add(false);
						}
						deviceList.setAdapter(new DeviceListAdapter(
								DeviceManageActivity.this, devices, showBt,
								(List<Boolean>) showBt.clone(), bundle, pd));
						deviceList.setVisibility(View.VISIBLE);
						// Resets tap counting for the new adapter; posi keeps its old value.
						count = 0;
					} else {
						MessageBox.showToast(DeviceManageActivity.this,
								"设备列表为空,请点右上角添加", true);
						// An empty list clears the current device and uses -1 as the no-device ID.
						BeldeZaApplication.DEVICE = null;
						BeldeZaApplication.deviceID = -1;
					}
					break;
				case 100:
					BeldeZaApplication.getInstance().reLogin();
					break;
				default:
					MessageBox.showToast(DeviceManageActivity.this,
							ErrorExplain.getErrorExplain(wr.getRetCode()), true);
					break;
				}
				break;

			// 解绑
			case 1:
				switch (wr.getRetCode()) {
				case 0:
					MessageBox.showToast(DeviceManageActivity.this, "设备解绑成功",
							true);
					break;
				default:
					MessageBox.showToast(DeviceManageActivity.this,
							ErrorExplain.getErrorExplain(wr.getRetCode()), true);
					break;
				}
				break;
			default:
				break;
			}
		}
	};
}
