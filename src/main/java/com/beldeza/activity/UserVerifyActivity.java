/*
 * Checks a phone number with the server and opens the next screen according to the result. onClick
 * needs 11 characters and a number that RegExp.isChinaMobileNumber accepts. It saves the number in
 * BeldeZaApplication.SIMID and sends the authentication request on a worker thread. The return
 * code comes back as the message's what value, and the handler opens the login, SMS check or
 * registration screen for it.
 */
package com.beldeza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldeza.R;
import com.beldeza.ui.MessageBox;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ActivityJumpController;
import com.beldeza.utils.ErrorExplain;
import com.beldeza.utils.RegExp;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;

/**
 * 登录界面第一个界面-验证手机号 非第一次注册的话是跳转到登录界面
 */
public class UserVerifyActivity extends Activity implements View.OnClickListener {
	private EditText phone;
	private ProgressDialog pd;
	private Context context;
	private String SIMID,IMEI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_userverify);
		// 将当前Activity加入应用的Activity列表
		BeldeZaApplication.getInstance().addActivity(this);
		context = this;
		UiController.setTitle(this,
				getResources().getString(R.string.x_userverify_title));
		IMEI = BeldeZaApplication.IMEI;
		phone = (EditText) findViewById(R.id.x_userverify_phone);
		Button submit = (Button) findViewById(R.id.x_userverify_sumit);
		pd = new ProgressDialog(this);
		// Not cancelable, so the dialog stays up until the handler dismisses it on a result.
		pd.setCancelable(false);
		pd.setMessage("验证中,请稍后");
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The length check is shown before the carrier check. Only an 11-character number that
		// passes isChinaMobileNumber reaches the server.
		SIMID = phone.getText().toString().trim();
		Boolean isChinaMobile = RegExp.isChinaMobileNumber(SIMID);//	是否是移动号段		
		if(SIMID.length()==11){
			if(isChinaMobile){
				pd.show();
				// Saved before the request so UserRegisterActivity can fill in and lock its phone
				// field with it.
				BeldeZaApplication.SIMID = SIMID;
				new Thread(new Runnable() {
					@Override
					public void run() {
						WSAPI api = WSAPI.getInstance();
						WSReturn wr = api.useAuthentication(SIMID, IMEI,
								BeldeZaApplication.SecurityCode);
						System.out.println(wr);
						Message msg = handler.obtainMessage();
						// Only the return code is sent, in what, with no obj; the handler switches
						// on it directly.
						msg.what = wr.getRetCode();
						handler.sendMessage(msg);
					}
				}).start();
			}else{
				MessageBox.showToast(this, SIMID+"不是移动号段", true);
			}
		}else{
			MessageBox.showToast(this, "手机号不足11位", true);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pd.isShowing())
				pd.dismiss();
			Bundle bundle;
			switch (msg.what) {
				// Code 0 means the number is known, so LoginActivity opens with from set to 0.
				case 0:	
					MessageBox.showToast(context, "验证通过,请登录", false);
					bundle = new Bundle();
					bundle.putInt("from", 0);
					ActivityJumpController.activityJump((Activity) context,
							LoginActivity.class, bundle, false);
					break;
				// Codes 1 and 2 show their explanation and go on to SmsCheckActivity with
				// operatingType 1.
				case 1:
				case 2:
					MessageBox.showToast(context, ErrorExplain.getErrorExplain(msg.what), false);
					bundle = new Bundle();
					bundle.putInt("operatingType", 1);
					ActivityJumpController.activityJump((Activity) context,
					SmsCheckActivity.class, bundle, false);
					break;
				// Code 10 means the number is not registered, so the registration screen opens.
				case 10:
					MessageBox.showToast(context, "您的手机号未注册", false);
					ActivityJumpController.activityJump((Activity) context,
							UserRegisterActivity.class, null, false);
					break;
				default:
					MessageBox.showToast(context, ErrorExplain.getErrorExplain(msg.what), true);
					break;
			}
		}
	};
}
