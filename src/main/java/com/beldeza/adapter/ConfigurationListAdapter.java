/*
 * Backs a list view with a fixed array of strings, one row per entry whose single text view shows
 * that string; position also serves as the item id.
 */
package com.beldeza.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldeza.R;

/**
 **	  <p>设置选项列表适配器
 **/
public class ConfigurationListAdapter extends BaseAdapter {
	
	private Activity context = null;
	
	private String[] configList = null;
	
	private LayoutInflater li = null;

	public ConfigurationListAdapter( Activity context,
			String[] configList) {
		this.context = context;
		this.configList = configList;
	}

	public int getCount() {
		return configList.length;
	}

	public Object getItem(int position) {
		return configList[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The inflater is obtained from the activity on the first row request and kept for every
		// later row.
		if( li == null)
		{
			li = LayoutInflater.from(context);
		}
		
		// Each call inflates a new row and leaves convertView unused, so every call returns its
		// own view.
		View view =  li.inflate(R.layout.x_configuaration_item, null);
		TextView tv = (TextView) view.findViewById(R.id.x_configuration_item);
		
		tv.setText(configList[position]);
		
		return view;
	}

}
