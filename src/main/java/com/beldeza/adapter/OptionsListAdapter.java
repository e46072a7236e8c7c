/*
 * Feeds an array of option labels to a list view, one inflated row per label with the label set on
 * its text view; getItem returns the string and getItemId the position.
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
public class OptionsListAdapter extends BaseAdapter {
	
	private Activity context = null;
	
	private String[] optionsList = null;
	
	private LayoutInflater li = null;

	public OptionsListAdapter( Activity context,
			String[] optionsList) {
		this.context = context;
		this.optionsList = optionsList;
	}

	public int getCount() {
		return optionsList.length;
	}

	public Object getItem(int position) {
		return optionsList[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The inflater is created from the activity on first use and reused for all later rows.
		if( li == null)
		{
			li = LayoutInflater.from(context);
		}
		
		// Each call inflates its own row from the option item layout without attaching it to the
		// parent, leaving placement to the list view.
		View view =  li.inflate(R.layout.x_option_item, null);
		TextView tv = (TextView) view.findViewById(R.id.x_option_item);
		
		tv.setText(optionsList[position]);
		
		return view;
	}

}
