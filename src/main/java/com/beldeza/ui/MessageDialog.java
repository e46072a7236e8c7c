/*
 * Themed dialog showing a title and a message from its own layout, closed by the layout's cancel
 * view. The views are looked up in onCreate, which runs on the first show(), so setTitle and
 * setMessage only work after show(); before that the view fields are null.
 */
package com.beldeza.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldeza.R;

public class MessageDialog extends Dialog implements View.OnClickListener{
	
	private TextView titleView;
	private TextView messageView;
	private RelativeLayout layout;
	private Context context;

	public MessageDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.x_message_dialog, null);
		setContentView(layout);
		titleView = (TextView) layout.findViewById(R.id.x_message_dialog_title);
		messageView = (TextView) layout.findViewById(R.id.x_message_dialog_content);
		layout.findViewById(R.id.x_message_diaog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel view is registered with this listener, so every click here closes the
		// dialog.
		dismiss();
	}
	
	/**
	 * A String argument picks this overload over Dialog.setTitle(CharSequence), so the text goes
	 * to the layout's title view rather than the window title.
	 */
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public void setMessage(String message){
		messageView.setText(message);
	}
	
	
	

}
