/*
 * Lets the user configure one device through a two-row list whose rows open either a
 * location-reporting panel or a listen panel, with at most one open at a time. The location panel
 * sends the chosen mode and interval to the server with WSAPI.setParameter on a worker thread. A
 * handler then dismisses the progress dialog, collapses the panel on success, and calls
 * BeldeZaApplication.reLogin on code 100. The listen panel only validates the input and saves it
 * to the "beldeza" SharedPreferences, and onCreate reads it back into the panel.
 */
package com.beldeza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldeza.R;
import com.beldeza.adapter.ConfigurationListAdapter;
import com.beldeza.ui.MessageBox;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ErrorExplain;
import com.beldeza.utils.RegExp;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;

/** 
 *配置管理
 */
public class ConfigurationManageActivity extends Activity implements AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener,View.OnClickListener  {
	

	private TextView guide,listen_guide,units;
	private EditText input,listen_input;
	private Button co_submit,listen_submit;
	private ImageView arrow_f,arrow_l;
	private RelativeLayout content,listen;
	private RadioGroup location_type,listen_type;
	private ProgressDialog pd;
	
	/**
	 * 0 while the location panel is collapsed and 1 while it is expanded; flagListen does the same
	 * for the listen panel.
	 */
	private int flagPosition=0;
	private int flagListen=0;
	private int monitoringMode=0; //定位模式 0:定时（默认）1:定距离 2:定签到
	/**
	 * Taken from the "deviceId" extra. It stays 0 when the activity starts without extras.
	 */
	private int deviceId=0;
	/**
	 * -1 until the first submit. It then holds the parsed input that the worker thread sends.
	 */
	private int interval=-1;
	private SharedPreferences spf=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_configuration_manage);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			deviceId=bundle.getInt("deviceId");
		}
		
		UiController.setTitle(this, "配置管理");
		UiController.showBackBt(this);
		
		ListView conList=(ListView)findViewById(R.id.x_configuration_list);
		String[] con_list=getResources().getStringArray(R.array.x_configuration_list);
		// Row 0 toggles the location panel and row 1 the listen panel, as handled in onItemClick.
		conList.setAdapter(new ConfigurationListAdapter(this, con_list));
		conList.setOnItemClickListener(this);
		
		content=(RelativeLayout)findViewById(R.id.x_configuration_content);
		listen=(RelativeLayout)findViewById(R.id.x_configuration_listen);
		
		guide=(TextView)content.findViewById(R.id.x_con_frequency_guide);
		listen_guide=(TextView)listen.findViewById(R.id.x_con_listen_edit_guide);
		units=(TextView)content.findViewById(R.id.x_con_frequency_units);
		input=(EditText)content.findViewById(R.id.x_con_frequency_input);
		listen_input=(EditText)listen.findViewById(R.id.x_con_listen_input);
		
		co_submit=(Button)content.findViewById(R.id.x_configuration_submit);
		listen_submit=(Button)listen.findViewById(R.id.x_con_listen_submit);
		
		location_type=(RadioGroup)content.findViewById(R.id.x_con_location_type_check);
		// The listener is attached before check, so the callback fills in the hint, label and
		// units for the default timing mode.
		location_type.setOnCheckedChangeListener(this);
		location_type.check(R.id.x_con_location_type_timing);
		
		listen_type=(RadioGroup)listen.findViewById(R.id.x_con_listen_type_check);
		listen_type.setOnCheckedChangeListener(this);
		// The same order applies here: the callback for direct mode sets the hint, label and
		// 11-character filter.
		listen_type.check(R.id.x_con_listen_type_direct);
		
		co_submit.setOnClickListener(this);
		listen_submit.setOnClickListener(this);
		
		pd=new ProgressDialog(this);
		// onClick writes the listen settings to this same file.
		spf=getSharedPreferences("beldeza", Context.MODE_PRIVATE);
		
		//监听方式显示
		int listenType=spf.getInt("listenType", 0);
		// A missing key reads as 0, so direct mode is shown by default. Text is set after check
		// because a check that changes the selection runs onCheckedChanged, which empties
		// listen_input.
		if(listenType==0){
			listen_type.check(R.id.x_con_listen_type_direct);
			String calledNum=spf.getString("calledNum", null);
			if(calledNum!=null){
				listen_input.setText(calledNum);
			}
		}else if(listenType==1){
			listen_type.check(R.id.x_con_listen_type_record);
			String recordLength=spf.getString("recordLength", null);
			if(recordLength!=null){
				listen_input.setText(recordLength);
			}
		}
	}
	
	@SuppressLint("CutPasteId")
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		
		switch (position) {
		case 0:
			// Each arrow is taken from the tapped row's view, so the other row's arrow is reset
			// only if that row has been tapped before; until then it is null.
			arrow_f=(ImageView)view.findViewById(R.id.x_configuration_arrow);
			if(arrow_l!=null){
				arrow_l.setImageDrawable(getResources().getDrawable(R.drawable.x_device_item_arrow));
			}
			// A tap on row 0 always hides the listen panel and resets its flag, which keeps at
			// most one panel open.
			flagListen=0;
			listen.setVisibility(View.GONE);
			// First tap: flagPosition 0, so the panel shows, the arrow points down and the flag
			// becomes 1. A second tap hides the panel and sets the flag back to 0.
			if(flagPosition==0){
				content.setVisibility(View.VISIBLE);
				arrow_f.setImageDrawable(getResources().getDrawable(R.drawable.x_list_arrow_down));
				flagPosition=1;
			}else{
				content.setVisibility(View.GONE);
				arrow_f.setImageDrawable(getResources().getDrawable(R.drawable.x_device_item_arrow));
				flagPosition=0;
			}
			break;
		case 1:
			arrow_l=(ImageView)view.findViewById(R.id.x_configuration_arrow);
			// Mirror of case 0: the location panel is hidden and its arrow and flag are reset
			// before the listen panel toggles.
			content.setVisibility(View.GONE);
			if(arrow_f!=null){
				arrow_f.setImageDrawable(getResources().getDrawable(R.drawable.x_device_item_arrow));
			}
			flagPosition=0;
			if(flagListen==0){
				arrow_l.setImageDrawable(getResources().getDrawable(R.drawable.x_list_arrow_down));
				listen.setVisibility(View.VISIBLE);
				flagListen=1;
			}else{
				listen.setVisibility(View.GONE);
				arrow_l.setImageDrawable(getResources().getDrawable(R.drawable.x_device_item_arrow));
				flagListen=0;
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//定位方式
		switch(group.getId()){
		case R.id.x_con_location_type_check:
			// Switching location mode discards any interval typed so far.
			input.setText("");
			switch(checkedId){
			case R.id.x_con_location_type_timing:
				input.setHint("180~1800");
				input.setEnabled(true);
				guide.setText("时间间隔设置：");
				units.setText("秒");
				monitoringMode=0;
				input.setText("");
				
				break;
			case R.id.x_con_location_type_distance:
				input.setHint("距离间隔");
				input.setEnabled(true);
				guide.setText("距离间隔设置：");
				units.setText("米");
				monitoringMode=1;
				input.setText("");
				
				break;
			// Station mode fills the disabled field with 30 and moves focus to the radio group. A
			// submit in this mode therefore sends setParameter(deviceId, 2, 30).
			case R.id.x_con_location_type_station:
				input.setHint("不可用");
				location_type.requestFocus();
				input.setEnabled(false);
				guide.setText("触发间隔设置：");
				units.setText("秒");
				monitoringMode=2;
				input.setText("30");
				
				break;
				default:
					break;
			}
			break;
		case R.id.x_con_listen_type_check:
			//监听方式
			listen_input.setText("");
			switch (checkedId) {
			case R.id.x_con_listen_type_direct:
				listen_input.setHint("被叫手机号码");
				listen_input.setEnabled(true);
				listen_guide.setText("被叫手机号码：");
				//限制字长
				listen_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11)}); 
				break;
			case R.id.x_con_listen_type_record:
				listen_input.setHint("15秒或者30秒");
				listen_input.setEnabled(true);
				listen_guide.setText("录音时长(秒)：");
				//限制字长
				listen_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)}); 
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler was created during activity construction, so it runs on the main thread
			// and can touch the dialog and the views.
			if(pd.isShowing()){
				pd.dismiss();
			}
			// Expects the WSReturn that the submit thread in onClick puts in obj.
			WSReturn wr=(WSReturn)msg.obj;
			int resCode=wr.getRetCode();
			switch (resCode) {
			case 0:
				MessageBox.showToast(ConfigurationManageActivity.this,"配置更新成功", false);
				// The panel is collapsed and flagPosition reset so that the next tap on row 0
				// opens it again.
				content.setVisibility(View.GONE);
				arrow_f.setImageDrawable(getResources().getDrawable(R.drawable.x_device_item_arrow));
				flagPosition=0;
				break;
			case 100:
				// After a re-login the user must submit again, as the success toast in
				// BeldeZaApplication asks.
				BeldeZaApplication.getInstance().reLogin();
				break;
			default:
				// Any code other than 0 and 100 is turned into a message by ErrorExplain.
				MessageBox.showToast(ConfigurationManageActivity.this,ErrorExplain.getErrorExplain(resCode), false);
				break;
			}
		}
	};
	
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.x_configuration_submit:
			String inter=input.getText().toString();		
			// Only an empty field is rejected here. In station mode the field already holds the
			// preset "30".
			if(inter.length()>0){
				// Stored in a field because the Runnable reads it on the worker thread, together
				// with deviceId and monitoringMode.
				interval=Integer.parseInt(inter);
				pd.setMessage("配置提交中，请稍后...");
				pd.show();
				//提交
				new Thread(new Runnable() {
					@Override
					public void run() {
						// monitoringMode follows the radio choice at submit time. For example,
						// distance mode with input 500 sends setParameter(deviceId, 1, 500).
						WSReturn wr=WSAPI.getInstance().setParameter(deviceId, monitoringMode, interval);
						// obtainMessage leaves what at 0; the handler switches only on the return
						// code.
						Message msg=handler.obtainMessage();
						msg.obj=wr;
						handler.sendMessage(msg);
					}
				}).start();
			}else{
				MessageBox.showToast(this, "时间或者距离间隔为空", false);
			}
		
			break;
		case R.id.x_con_listen_submit:
			// The branch follows the radio button checked at submit time, not the type saved in
			// preferences.
			switch (listen_type.getCheckedRadioButtonId()) {
			case R.id.x_con_listen_type_direct:
				//校验输入的手机号码
				String phoneNum=listen_input.getText().toString().trim();
				// Saved only when RegExp.isChinaMobileNumber accepts the trimmed text; nothing is
				// sent to the server.
				if(RegExp.isChinaMobileNumber(phoneNum)){
					SharedPreferences.Editor editor=spf.edit();
					// listenType 0 makes onCreate restore calledNum. The recordLength key is left
					// as it was.
					editor.putInt("listenType", 0);
					editor.putString("calledNum", phoneNum);
					// commit writes synchronously, so the values are stored before the toast
					// appears.
					editor.commit();
					MessageBox.showToast(getApplicationContext(), "配置保存成功", false);
				}else{
					MessageBox.showToast(getApplicationContext(), "请出入正确的中国移动手机号码", false);
				}
				break;
			case R.id.x_con_listen_type_record:
				String recordLength=listen_input.getText().toString().trim();
				int length;
				try{
					length=Integer.parseInt(recordLength);
				}catch(NumberFormatException e){
					// empty or non-numeric input is treated as an invalid length
					length=-1;
				}
				// Only 15 or 30 pass. For example, "030" parses to 30 and is accepted, and the
				// typed text "030" is what gets stored.
				if(length==15||length==30){
					
					SharedPreferences.Editor editor=spf.edit();
					// listenType 1 makes onCreate restore recordLength instead of calledNum.
					editor.putInt("listenType", 1);
					editor.putString("recordLength", recordLength);
					editor.commit();
					MessageBox.showToast(getApplicationContext(),"配置保存成功", false);
				}else{
					MessageBox.showToast(getApplicationContext(), "请出入正确的录音时长", false);
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	
}
