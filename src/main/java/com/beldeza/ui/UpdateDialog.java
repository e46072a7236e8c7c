/*
 * Dialog that downloads an APK to external storage, shows its progress, then starts the package
 * installer and exits the app. Confirming starts a worker thread that streams the file and updates
 * fileSize, downloaded and finished. A runnable on the dialog's handler polls those fields each
 * second, sending message 0 to refresh the bar and, once finished is set, launching the installer.
 * Failures arrive as messages 1 to 3, each showing a toast and re-enabling both buttons.
 */
package com.beldeza.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldeza.R;
import com.beldeza.activity.BeldeZaApplication;
import com.beldeza.utils.NetworkController;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDialog extends Dialog implements View.OnClickListener{

	private TextView desc = null;
	private TextView percentText = null;
	private Button cancel  = null;
	private Button update  = null;
	private ProgressBar pb = null;
	private Context context;
	
	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * Written by the download thread and read by the polling runnable; fileSize comes from
	 * Content-Length and is -1 when the server sends none.
	 */
	private int fileSize = 0;
	private int downloaded = 0;
	private boolean finished = false;
	
	@SuppressLint("SdCardPath")
	private String fileName = Environment.getExternalStorageDirectory() + "/etws/ertongweishi.apk";
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// The first refresh swaps the description for the bar and percentage; the bar's max
			// follows fileSize.
			case 0:
				if(desc.getVisibility()==View.VISIBLE)
					desc.setVisibility(View.INVISIBLE);
				if(pb.getVisibility()==View.INVISIBLE){
					pb.setVisibility(View.VISIBLE);
					percentText.setVisibility(View.VISIBLE);
				}
				if(pb.getMax() != fileSize)
					pb.setMax(fileSize);
				pb.setProgress(downloaded);
				// Example: 512000 of 2048000 bytes gives 0.25 * 100 = 25, shown as 25%; the float
				// cast keeps integer division from giving 0.
				percentText.setText("完成："+(int)((float)downloaded / fileSize * 100)+"%");
				break;
			case 1:
				MessageBox.showToast(context, "SdCard不可用,请检查存储！", false);
				// Stops polling, which was already scheduled once the response was OK.
				handler.removeCallbacks(runnable);
				cancel.setEnabled(true);
				update.setEnabled(true);
				break;
			case 2:
				MessageBox.showToast(context, "更新失败，请重试",false);
				handler.removeCallbacks(runnable);
				cancel.setEnabled(true);
				update.setEnabled(true);
				break;
			case 3:
				MessageBox.showToast(context, "网络连接超时，请重试", false);
				// No removeCallbacks is needed here, as polling is only scheduled after an OK
				// response.
				cancel.setEnabled(true);
				update.setEnabled(true);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_update_dialog);
		desc  = (TextView)findViewById(R.id.x_update_dialog_desc);
		percentText = (TextView)findViewById(R.id.x_update_dialog_progress_show);
		cancel = (Button)findViewById(R.id.x_update_dialog_cancel);
		update = (Button)findViewById(R.id.x_update_dialog_confirm);
		pb     = (ProgressBar)findViewById(R.id.x_update_dialog_progress);
		cancel.setOnClickListener(this);
		update.setOnClickListener(this);
	}

	
	/**
	 * Hides the progress views and shows plain text; call only after show(), once onCreate has set
	 * the views.
	 */
	public void setMessage(String msg){
		percentText.setVisibility(View.INVISIBLE);
		pb.setVisibility(View.INVISIBLE);
		desc.setText(msg);
		desc.setVisibility(View.VISIBLE);
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(!finished){
				handler.sendEmptyMessage(0);
				handler.postDelayed(this, 1000);
			}else{
				// Drops any pending post of this runnable before the app exits.
				handler.removeCallbacks(this);
				Uri uri = Uri.fromFile(new File(fileName));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,"application/vnd.android.package-archive");
				context.startActivity(intent);
				BeldeZaApplication.getInstance().exit();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.x_update_dialog_cancel:
			dismiss();
			break;
		case R.id.x_update_dialog_confirm:
			if(NetworkController.isNetworkAvailable(context)){
				MessageBox.showToast(context, "更新开始,请稍后...", false);
				// Re-enabled only by messages 1 to 3; on success the app exits instead.
				cancel.setEnabled(false);
				update.setEnabled(false);
				new Thread(new Runnable(){
					
					@SuppressLint("SdCardPath")
					@Override
					public void run() {
						try{
							// A system property can override the download address; otherwise the
							// built-in default is used.
							URL url = new URL(System.getProperty("beldeza.update.url", "http://203.0.113.10:8079/ertongweishi.apk"));
							HttpURLConnection con = (HttpURLConnection) url.openConnection();
							// A connect or read timeout throws and is reported as message 2.
							con.setConnectTimeout(5 * 1000);
							con.setReadTimeout(5 * 1000);
							if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
								// Polling starts before any bytes are read, so the first refresh
								// may show 0%.
								handler.postDelayed(runnable, 1000);
								fileSize = con.getContentLength();
								downloaded = 0;
								InputStream inputstream = con.getInputStream();
								// False when storage is not mounted or the folder cannot be made,
								// both reported as message 1.
								Boolean dirExists = UiController.makeDirInSdCard("etws");
								if(dirExists){
									File file = new File(fileName);
									// Deleted so the file starts empty; "rw" mode would otherwise
									// write over an older file and keep its trailing bytes.
									if(file.exists())
										file.delete();
									RandomAccessFile raf = new RandomAccessFile(file, "rw");
									byte[] buf = new byte[1024];
									int length = 0;
									// Reads up to 1024 bytes per pass until end of stream, adding
									// each chunk to downloaded for the poller.
									while((length = inputstream.read(buf,0,buf.length))!=-1){
										raf.write(buf, 0, length);
										downloaded = downloaded + length;
									}
									inputstream.close();
									raf.close();
									// Set only after both streams close, so the installer is
									// launched on the complete file.
									finished = true;
								}
								else{
									handler.sendEmptyMessage(1);
								}
							}
							else{
								handler.sendEmptyMessage(3);
							}
						}catch(Exception e){
							handler.sendEmptyMessage(2);
							e.printStackTrace();
						}
					}
				}).start();
			}
			else{
				MessageBox.showToast(context, "无可用网络,请检查后重试！", false);
			}
			break;
		}
	}
}
