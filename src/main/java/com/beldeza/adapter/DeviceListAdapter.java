/*
 * Shows the user's bound devices in a list, with delete, switch and edit buttons on each row.
 * Whether those buttons show comes from two Boolean lists indexed like the device list. Delete
 * needs a second tap, then calls the web service to cancel the binding on a worker thread and
 * hands the result to the handler. The handler removes the row from all three lists and picks a
 * new current device in BeldeZaApplication's static fields. Switch writes the chosen device into
 * those same fields and finishes the activity. Edit opens DeviceAddActivity with the device's
 * details.
 */
package com.beldeza.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.beldeza.R;
import com.beldeza.activity.BeldeZaApplication;
import com.beldeza.activity.DeviceAddActivity;
import com.beldeza.beans.UserInfo;
import com.beldeza.ui.MessageBox;
import com.beldeza.utils.ActivityJumpController;
import com.beldeza.utils.ErrorExplain;
import com.cylaria.api.Device;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;

import java.util.List;

/**
 **	  <p>类的功能描述 : 设备列表适配器
 **/
public class DeviceListAdapter extends BaseAdapter {
	
	private List<Device> list = null;
	private Activity context = null;
	private LayoutInflater li = null;
	/**
	 * One flag per device position; getView reads showBt.get(position), so it must be at least as
	 * long as list, and it shrinks together with list after a deletion.
	 */
	private List<Boolean> showBt = null;       //控制显示删除按钮
	/**
	 * Indexed the same way as showBt, but gates the switch and edit buttons instead of delete.
	 */
	private List<Boolean> showCh = null;
	/**
	 * Reused for every edit jump and created on first use, so earlier extras stay in it unless the
	 * "info" and "flag" keys overwrite them.
	 */
	private Bundle bundle = null;
	private ProgressDialog pd = null;
	/**
	 * Position of the row whose deletion is in progress; written on the confirming tap and read by
	 * the handler to remove that index from the three lists.
	 */
	private int item;                            //点击项下表

	public DeviceListAdapter(Activity context, List<Device> list, List<Boolean> showBt, List<Boolean> showCh, Bundle bundle, ProgressDialog pd ) {
		this.context = context;
		this.list = list;
		this.showBt = showBt;
		this.showCh = showCh;
		this.bundle = bundle;
		this.pd = pd;
	}

	public List<Device> getList() {
		return list;
	}

	public void setList(List<Device> list) {
		this.list = list;
	}

	public List<Boolean> getShowBt() {
		return showBt;
	}

	public void setShowBt(List<Boolean> showBt) {
		this.showBt = showBt;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final so the click listeners and the worker thread built here can capture it.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if( li== null )
			li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.x_device_item, null);
		
		((TextView)view.findViewById(R.id.x_device_title)).setText(list.get(position).getChildPhoneDescrib());
		((TextView)view.findViewById(R.id.x_device_describe)).setText("ID:"+list.get(position).getDeviceID()+" 电话:"+list.get(position).getChildPhoneSIMID());
		
		Button edit = (Button) view.findViewById(R.id.x_device_edit_bt);
		final Button delete = (Button) view.findViewById(R.id.x_device_delete_bt);
		Button change = (Button) view.findViewById(R.id.x_device_change_bt);
		
		//显示删除按钮
		if(showBt.get(position)){
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				// The counter lives in this listener, which is created anew each time the row is
				// built, so a redrawn row starts again at the first tap; the first tap only shows
				// a toast, the second deletes and resets it to 0.
				private int de_count = 0;
				public void onClick(View v) {
					if( de_count == 0){
						MessageBox.showToast(context, "再次点击确认删除设备："+list.get(position).getChildPhoneDescrib(), true);
						de_count ++;
					}else{
						// Stored before the thread starts so the handler knows which row to drop
						// when the result arrives.
						item = position;
						DeviceListAdapter.this.pd.setMessage("设备删除中,请稍后...");
						de_count = 0;
						pd.show();
						// The web service call runs off the calling thread; its WSReturn goes back
						// through handler with what = 1, and only the handler touches the lists
						// and views.
						new Thread(new Runnable(){
							public void run() {
								WSReturn wr = WSAPI.getInstance().cancelDeviceBinds(list.get(position).getDeviceID(), BeldeZaApplication.SIMID, "");
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = wr;
								System.out.println("解除设备绑定结果："+wr);
								handler.sendMessage(msg);
							}
						}).start();
					}
				}
			});
		}else{
			delete.setVisibility(View.GONE);
		}
		//显示切换跟编辑按钮
		if(showCh.get(position)){
			// Switch is only made visible when another device exists to switch to; with a single
			// device it keeps the layout's own visibility, though its listener is still set.
			if(list.size() > 1){
				change.setVisibility(View.VISIBLE);
			}
			
			change.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MessageBox.showToast(context, "切换至:"+list.get(position).getChildPhoneDescrib(), true);
					// The chosen device and its id become the application-wide current device
					// before the activity closes.
					BeldeZaApplication.DEVICE = list.get(position);
					BeldeZaApplication.deviceID = list.get(position).getDeviceID();
					context.finish();
				}
			});
			edit.setVisibility(View.VISIBLE);
			edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(bundle == null){
						bundle = new Bundle();
					}
					UserInfo info = new UserInfo();
					info.setDeviceID(list.get(position).getDeviceID());
					info.setChildPhoneSIMID(list.get(position).getChildPhoneSIMID());
					info.setChildPhoneIMEI(list.get(position).getChildPhoneIMEI());
					info.setChildPhoneDescrib(list.get(position).getChildPhoneDescrib());
					// The device's details go under "info" and flag 1 is added before the jump to
					// DeviceAddActivity.
					bundle.putSerializable("info", info);
					bundle.putInt("flag", 1);
					ActivityJumpController.activityJump(context, DeviceAddActivity.class, bundle, false);
				}
			});
		}else{
			edit.setVisibility(View.GONE);
			change.setVisibility(View.GONE);
		}
		
		
		return view;
	}
	
	public List<Boolean> getShowCh() {
		return showCh;
	}

	public void setShowCh(List<Boolean> showCh) {
		this.showCh = showCh;
	}

	//消息接收处理
	private Handler handler = new Handler(){
		// The progress dialog is dismissed before the result is checked, so it closes on success
		// and on failure alike.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WSReturn wr = (WSReturn) msg.obj;
			if(pd.isShowing()){
				pd.dismiss();
			}
			switch( msg.what ){
			case 1:
				// Return code 0 is success; any other code is turned into text by ErrorExplain and
				// shown, leaving the lists untouched.
				switch( wr.getRetCode() ){
				case 0:
					MessageBox.showToast(context, "设备解绑成功", true);
					// Removing the same index from list, showBt and showCh keeps the three lists
					// aligned by position before the list view redraws.
					list.remove(item);
					showBt.remove(item);
					showCh.remove(item);
					DeviceListAdapter.this.notifyDataSetChanged();
					// With no devices left, the list view is hidden and the current device is
					// cleared to null with id -1. Otherwise the first remaining device becomes
					// current: deleting row 0 of three makes the old second device current.
					if(list.size() == 0){
						context.findViewById(R.id.x_device_list).setVisibility(View.GONE);
						BeldeZaApplication.DEVICE = null;
						BeldeZaApplication.deviceID = -1;
					}else{
						BeldeZaApplication.DEVICE = list.get(0);
						BeldeZaApplication.deviceID = list.get(0).getDeviceID();
					}
					break;
				default:
					MessageBox.showToast(context, ErrorExplain.getErrorExplain(wr.getRetCode()), true);
					break;
				}
				break;
			}
		}		
	};

}
