/*
 * Supplies ListView rows for a list of LastMessage items, each row showing the message title and
 * time from the x_message_item layout. The list is held by reference, so the count and rows follow
 * the caller's list. Per BaseAdapter's contract, the caller must call notifyDataSetChanged after
 * changing it.
 */
package com.beldeza.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldeza.R;
import com.cylaria.api.LastMessage;

import java.util.List;

/**
 **	  <p>消息列表适配器
 **/
public class MessageListAdapter extends BaseAdapter {

	private Activity context = null;

	private List<LastMessage> messages = null;

	/**
	 * Created on the first getView call, from the activity given to the constructor.
	 */
	private LayoutInflater li = null;

	public MessageListAdapter(Activity context, List<LastMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	/**
	 * Positions double as ids, so an id changes when items are inserted or removed before it.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (li == null) {
			li = LayoutInflater.from(context);
		}

		// Each call inflates its own row and fills it from the item at position.
		View view = li.inflate(R.layout.x_message_item, null);
		TextView title = (TextView) view.findViewById(R.id.x_message_item_title);
		TextView time = (TextView) view.findViewById(R.id.x_message_item_time);

		title.setText(messages.get(position).getTitle());
		time.setText(messages.get(position).getTime());

		return view;
	}

}
