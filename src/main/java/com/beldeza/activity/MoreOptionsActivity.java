/*
 * Shows a fixed option list read from a string array plus a logout button, and registers itself in
 * the application's activity list. Tapping the first option reads the installed version name and
 * asks the web service for the latest version on a worker thread; the handler compares the two and
 * either marks the row as current or opens an UpdateDialog. The second option opens
 * SmsCheckActivity with operatingType 2 added to the extras this screen was started with. Logout
 * closes the registered activities, flags the user as changed and jumps to UserVerifyActivity.
 */
package com.beldeza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldeza.R;
import com.beldeza.adapter.OptionsListAdapter;
import com.beldeza.ui.MessageBox;
import com.beldeza.ui.UiController;
import com.beldeza.ui.UpdateDialog;
import com.beldeza.utils.ActivityJumpController;
import com.beldeza.utils.ErrorExplain;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;

public class MoreOptionsActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	private ListView optionList;
	private String version;
	private Activity context;
	private TextView verTv;
	private ImageView verAr;
	private ProgressDialog pd;
	private Bundle bundle;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(pd.isShowing()){
				pd.dismiss();
			}
			UpdateDialog ud;
			WSReturn wr = (WSReturn)msg.obj;
			// msg.what tags which request answered; only 0, the version query, is handled and
			// other values are ignored.
			switch(msg.what){
			case 0:	//版本信息
				switch(wr.getRetCode()){
				case 0:	//查询成功
					// Only the text before the first '#' is compared with the installed version,
					// while the dialog shows the whole string; with no '#', index 0 is the full
					// value, e.g. "1.2" stays "1.2".
					String lastVersion = wr.getLastVison().split("#", -1)[0];
					if(version.equals(lastVersion)){
						verAr.setVisibility(View.GONE);
						verTv.setText("已是最新版本");
						verTv.setVisibility(View.VISIBLE);
					}else{
						ud = new UpdateDialog(MoreOptionsActivity.this, R.style.myDialogTheme);
						ud.show();
						ud.setMessage("发现新版本：V_"+wr.getLastVison());
					}
					break;
					
				case 100:	//需要重新登录
					BeldeZaApplication.getInstance().reLogin();
					break;
					
				default:
					MessageBox.showToast(context, ErrorExplain.getErrorExplain(wr.getRetCode()), false);
					break;
				}
				break;
				
			default:
				break;
			}
		}
		
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_more_options);
		BeldeZaApplication.getInstance().addActivity(this);
		context = this;
		bundle = this.getIntent().getExtras();
		UiController.setTitle(this, "更多功能");
		UiController.showBackBt(this);
		optionList = (ListView)findViewById(R.id.x_options_list);
		String[] options = getResources().getStringArray(R.array.x_option_list);
		optionList.setAdapter(new OptionsListAdapter(this, options));
		optionList.setOnItemClickListener(this);
		pd = new ProgressDialog(this);
		findViewById(R.id.x_more_logout).setOnClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch(position){
		
		case 0:
			// The label and arrow are taken from the tapped row and kept in fields so the handler
			// can update that same row once the reply arrives.
			verTv = (TextView)view.findViewById(R.id.x_option_version);
			verAr = (ImageView)view.findViewById(R.id.x_option_arrow);
			pd.setMessage("版本查询中,请稍后...");
			pd.show();
			new Thread(new Runnable(){

				public void run() {
					PackageManager pm = context.getPackageManager();
					try {
						PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
						// If the package lookup fails, version keeps whatever value it held before
						// this tap.
						version = info.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					WSReturn wr = WSAPI.getInstance().queryLastVison();
					Message msg = handler.obtainMessage();
					msg.what=0;
					msg.obj=wr;
					handler.sendMessage(msg);
				}
				
			}).start();
			break;
		case 1:
			// Extras are absent when this screen was started without a bundle; the same bundle is
			// then reused and updated on every tap.
			if(bundle == null){
				bundle = new Bundle();
			}
			bundle.putInt("operatingType", 2);
			ActivityJumpController.activityJump(this, SmsCheckActivity.class, bundle, false);
			break;
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.x_more_logout:
			// Registered activities are finished before the jump, so the verification screen is
			// opened from a cleared stack.
			BeldeZaApplication.getInstance().finishAll();
			BeldeZaApplication.isUserChanged = true;
			ActivityJumpController.activityJump(this, UserVerifyActivity.class, null, true);
			break;
		}
	}
	
}
