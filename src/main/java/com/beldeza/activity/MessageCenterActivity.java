/*
 * Loads the latest messages from the web service on a worker thread while a progress dialog shows,
 * then passes the WSReturn to a main-thread Handler. The handler closes the dialog and branches on
 * the return code: on 0 it keeps the message list, binds it to the list view and shows it; on 100
 * it asks the application to log in again; any other code becomes a toast from ErrorExplain.
 * Tapping a row opens one MessageDialog, reused for every row and filled from the kept list.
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
import com.beldeza.adapter.MessageListAdapter;
import com.beldeza.ui.MessageBox;
import com.beldeza.ui.MessageDialog;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ErrorExplain;
import com.cylaria.api.LastMessage;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;

import java.util.List;

public class MessageCenterActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private ListView mesList;
	private ProgressDialog pd;
	private List<LastMessage> messages;
	private MessageDialog md;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(pd.isShowing()){
				pd.dismiss();
			}
			WSReturn wr = (WSReturn)msg.obj;
			int resCode = wr.getRetCode();
			switch(resCode){
			
			case 0: //消息更新成功
				MessageBox.showToast(MessageCenterActivity.this, "消息更新成功", false);
				messages = wr.getLastMessages();
				// A null or empty list leaves the list view as it was, so the list is shown only
				// when at least one message arrived.
				if(messages!=null&&messages.size()>0){
					MessageListAdapter adapter = new MessageListAdapter(MessageCenterActivity.this, messages);
					mesList.setAdapter(adapter);
					mesList.setVisibility(View.VISIBLE);
				}
				break;
			case 100: //需要重新登录
				BeldeZaApplication.getInstance().reLogin();
				break;
				
			default:
				MessageBox.showToast(MessageCenterActivity.this, ErrorExplain.getErrorExplain(resCode), false);
				break;
			}
		}
		
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_message_center);
		UiController.setTitle(this, "消息中心");
		UiController.showBackBt(this);
		mesList = (ListView)findViewById(R.id.x_message_list);
		mesList.setOnItemClickListener(this);
		md = new MessageDialog(this, R.style.myDialogTheme);
		pd = new ProgressDialog(this);
		pd.setMessage("消息更新中,请稍后...");
		pd.show();
		new Thread(new Runnable(){

			public void run() {
				// The call blocks, so it runs off the UI thread; its result goes back through
				// handler so views are touched only on the main thread.
				WSReturn wr = WSAPI.getInstance().getLastMessages("2014-04-01 00:00:00", 1);
				Message msg = new Message();
				msg.obj = wr;
				handler.sendMessage(msg);
			}
			
		}).start();
		
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		md.show();
		// The position indexes the same list the adapter was built from; the time string must have
		// at least ten characters, and only its first ten are shown after the title.
		md.setTitle(messages.get(position).getTitle()+" "+messages.get(position).getTime().substring(0, 10));
		md.setMessage(messages.get(position).getContent());
	}

	
}
