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
	
	private TextView Title;
	private TextView Message;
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
		Title = (TextView) layout.findViewById(R.id.x_message_dialog_title);
		Message = (TextView) layout.findViewById(R.id.x_message_dialog_content);
		layout.findViewById(R.id.x_message_diaog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	public void setTile(String title){
		Title.setText(title);
	}
	
	public void setMessage(String message){
		Message.setText(message);
	}
	
	
	

}
