/*
 * Lists zones with their index, type, radius and centre coordinates, and lets a row be deleted
 * with two taps. The confirming tap sends the zone to the web service with mode 2 on a worker
 * thread. The handler then drops the row from the zone list and the parallel showDelBt list and
 * updates BeldeZaApplication.zoneIndex. The adapter builds its own progress dialog from the
 * context it is given.
 */
package com.beldeza.adapter;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.beldeza.activity.ZoneListActivity;
import com.beldeza.ui.MessageBox;
import com.beldeza.utils.ErrorExplain;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;
import com.cylaria.api.Zone;

import java.util.List;

/**
 **	  <p>区域列表适配器
 **/
public class ZoneListAdapter extends BaseAdapter {

	private List<Zone> list = null;   //区域数据集合
	private Context context = null;
	private LayoutInflater li = null;
	/**
	 * Indexed like list; getView reads it by position, and the handler removes the same index
	 * after a deletion.
	 */
	private List<Boolean> showDelBt = null; //控制删除按钮是否显示
	private ProgressDialog pd = null;
	/**
	 * Set on every delete tap, including the warning tap; the worker thread and handler both read
	 * it, so it names the row of the latest tap.
	 */
	private int item;//行数
	/**
	 * Written by the worker thread before the service call and copied to
	 * BeldeZaApplication.zoneIndex when the deletion succeeds.
	 */
	private int zoneIndex;
	/**
	 * Scratch value for the row's type label; it holds whatever the most recently built row set.
	 */
	private String zoneMode = "";//区域类型
	
	//消息接收处理
	private Handler handler = new Handler(){
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        // Dismissed before the result is read, so the dialog closes whether the call succeeded
	        // or not.
	        if(pd.isShowing()){
	            pd.dismiss();
	        }
	        WSReturn wr = (WSReturn) msg.obj;
	        switch( msg.what ){
	        case 1:
	            switch( wr.getRetCode() ){
	            case 0://成功
	                MessageBox.showToast(context, "删除区域成功", true);
	                list.remove(item);
	                showDelBt.remove(item);
	                ZoneListAdapter.this.notifyDataSetChanged();
	                // After a successful delete, the application's zoneIndex becomes the deleted
	                // zone's index, unless the list is now empty, in which case it is set to 1.
	                BeldeZaApplication.zoneIndex = zoneIndex;
	                if(list.size() == 0){
	                    ((ZoneListActivity)context).findViewById(R.id.x_zone_list).setVisibility(View.INVISIBLE);
						BeldeZaApplication.zoneIndex = 1;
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
	
	public ZoneListAdapter( List<Zone> list , Context context, List<Boolean> showDelBt) {
		this.list = list;
		this.context = context;
		this.showDelBt = showDelBt;
		// The dialog is built from the constructor's context, so that context must be able to show
		// a dialog.
		pd = new ProgressDialog(context);
	}

	public List<Boolean> getShowDelBt() {
		return showDelBt;
	}

	public void setShowDelBt(List<Boolean> showDelBt) {
		this.showDelBt = showDelBt;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		if( li == null )
			li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.x_zone_item, null);
		
		TextView index = (TextView) view.findViewById(R.id.x_zone_index);
		TextView radius = (TextView) view.findViewById(R.id.x_zone_radius);
		TextView lat = (TextView) view.findViewById(R.id.x_zone_lat);
		
		index.setText(String.valueOf(list.get(position).getZoneIndex()));
		
		// Mode 0 is labelled as a safe zone and every other value as a danger zone.
		if(list.get(position).getZoneMode() == 0){
			zoneMode = "安全区域";
		} else {
			zoneMode = "危险区域";
		}
			
		radius.setText("类型:"+zoneMode+"    半径:"+list.get(position).getRadius()+"米");
		
		String longitude = String.valueOf(list.get(position).getLongitude());
		String latitude = String.valueOf(list.get(position).getLatitude());
		// Coordinates are cut by string length, not rounded: longitude 113.9512345 shows as
		// "113.951" (7 chars), and latitude 22.54319 shows as "22.543" (6 chars).
		if(longitude.length() > 7){
			longitude = longitude.substring(0, 7);
		}
		if(latitude.length() > 6){
			latitude = latitude.substring(0, 6);
		}
		lat.setText("中心经度:"+longitude+"    纬度:"+latitude);
		
		Button delBt = (Button) view.findViewById(R.id.x_zone_delete_bt);
		if(showDelBt.get(position)){
			delBt.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the button's space in the row, and the listener
			// below is attached either way.
			delBt.setVisibility(View.INVISIBLE);
		}
		
		delBt.setOnClickListener(new View.OnClickListener() {
			// This counter belongs to the listener made for this row build; the first tap warns,
			// the second deletes and resets it to 0.
			private int de_count = 0;
			public void onClick(View v) {
				item = position;
				if( de_count == 0){
					String mode = list.get(position).getZoneMode() == 0 ? "安全区域" : "危险区域";
					MessageBox.showToast(context, "再次点击确认删除："+mode+" "+list.get(position).getZoneIndex(), true);
					de_count ++;
				}else{
					ZoneListAdapter.this.pd.setMessage("区域删除中,请稍后...");
					de_count = 0;
					pd.show();
					new Thread(new Runnable(){
						public void run() {
							// The zone is looked up by item when the thread runs, not by the
							// captured position.
							Zone zone = list.get(item);
							zoneIndex = zone.getZoneIndex();
							int mode = zone.getZoneMode();
							// Mode 2 is set on the same Zone object held in list. If the return
							// code is not 0, the old mode is restored so the row keeps its type.
							zone.setZoneMode(2);                //模式 2 表示删除该区域
							WSReturn rs = WSAPI.getInstance().setZone(zone);
							if (rs.getRetCode() != 0) zone.setZoneMode(mode); // 删除失败，区域保留原模式
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = rs;
							System.out.println("删除区域结果："+rs);
							handler.sendMessage(msg);
						}			
					}).start();
				}
			}
		});
		
		return view;
	}

}
