/*
 * Logs a user in with a phone number and password, then picks the first page from the account's
 * devices. The "from" extra decides whether the number comes from the application with its field
 * hidden (0) or is typed in (1). Submit checks the input, calls WSAPI.userLogin on a new thread
 * and posts the result as what 0. On code 0 the static handler saves the password, keeps the
 * progress dialog up and starts queryDevices, whose what 1 result opens MainActivity with the
 * first device or DeviceHintActivity. Views, input and dialog are static so that handler can reach
 * them.
 */
package com.beldeza.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldeza.R;
import com.beldeza.ui.MessageBox;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ActivityJumpController;
import com.beldeza.utils.ErrorExplain;
import com.beldeza.utils.RegExp;
import com.cylaria.api.Device;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;

import java.util.List;

//用户登录
public class LoginActivity extends Activity implements View.OnClickListener {

	private static Context context;
	private static TextView forgetPass;
	private static Button login;
	private static EditText password;
	private static EditText simid;
	private static String passWord;
	private static String SIMID;
	private static String IMEI;
	private static TextView guide;
	private static ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_login);
		context = this;
		BeldeZaApplication.getInstance().addActivity(this);
		UiController.setTitle(this,
				getResources().getString(R.string.x_login_title));
		UiController.showBackBt(this);
		simid = (EditText) findViewById(R.id.x_login_simid);
		password = (EditText) findViewById(R.id.x_login_pass);
		guide = (TextView) findViewById(R.id.x_login_guide);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when "from" is missing, so such a bundle takes the
			// registered-number path.
			int from = bundle.getInt("from");
			switch (from) {
			case 0: // 已注册号码，输入密码登录
				SIMID = BeldeZaApplication.SIMID;
				// With no stored number, the field stays visible and the guide text is unchanged.
				if (SIMID != null) {
					simid.setText(SIMID);
					simid.setVisibility(View.GONE);
					guide.setText("手机号码【" + SIMID + "】已注册，请输入密码完成登录：");
				}
				break;
			case 1: // 登录界面，输入SIMID
				simid.setVisibility(View.VISIBLE);
				break;
			}
		}

		// IMEI is read from the application on every create and sent with the login request.
		IMEI = BeldeZaApplication.IMEI;
		pd = new ProgressDialog(this);
		login = (Button) findViewById(R.id.x_login_sumit);
		forgetPass = (TextView) findViewById(R.id.x_login_forget_pass);
		login.setOnClickListener(this);
		forgetPass.setOnClickListener(this);
		findViewById(R.id.x_login_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.x_login_sumit: // 登陆
			passWord = password.getText().toString().trim();
			SIMID = simid.getText().toString().trim();

			// Checks run in order: exactly 11 digits, then isChinaMobileNumber, then a password of
			// at least 6 characters. Only the first failure is shown.
			if (SIMID.length() == 11) {
				if (RegExp.isChinaMobileNumber(SIMID)) {
					if (password != null && (passWord.length() >= 6)) {
						pd.setMessage("登录中，请稍后...");
						pd.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								WSReturn wr = WSAPI.getInstance().userLogin(
										passWord,
										BeldeZaApplication.appver, SIMID,
										IMEI,
										BeldeZaApplication.SecurityCode);
								System.out.println(wr);
								Message msg = new Message();
								msg.what = 0;
								msg.obj = wr;
								handler.sendMessage(msg);
							}
						}).start();
					} else {
						MessageBox.showToast(context, "密码为空或者不足6位", false);
					}
				} else {
					MessageBox.showToast(context, SIMID + "不是中国移动号码",
							false);
				}
			} else {
				MessageBox.showToast(context, "手机号不足11位", false);
			}

			break;
		case R.id.x_login_forget_pass: // 忘记密码
			// Only the number is checked here; the bundle carries operatingType 2 but not the
			// number.
			SIMID = simid.getText().toString().trim();
			if (SIMID.length() == 11) {
				if (RegExp.isChinaMobileNumber(SIMID)) {
					Bundle bundle = new Bundle();
					bundle.putInt("operatingType", 2);
					ActivityJumpController.activityJump(this,
							SmsCheckActivity.class, bundle, false);
				} else {
					MessageBox.showToast(context, SIMID + "不是中国移动号码",
							false);
				}
			} else {
				MessageBox.showToast(context, "手机号不足11位", false);
			}
			break;
		case R.id.x_login_register: // 手机注册
			ActivityJumpController.activityJump((Activity) context,
					UserRegisterActivity.class, null, false);
			break;
		default:
			break;
		}
	}

	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pd.isShowing()) {
				pd.dismiss();
			}
			WSReturn wr = (WSReturn) msg.obj;
			// Both message kinds carry a WSReturn, so the code is read before branching on what.
			int result = wr.getRetCode();		//获取返回结果
			switch (msg.what) {

			// userLogin解析
			case 0:
				switch (result) {
				case 0:
					// The password is stored in the application only after the server accepts it.
					BeldeZaApplication.passWord = passWord; //登录成功密码赋值
					pd.setMessage("设备列表获取中...");
					// The dialog was dismissed at the top of the handler; showing it again keeps
					// it up through the delayed device query.
					pd.show();
					queryDevices();
					break;
				// Any non-zero code, including 100, is shown as a toast through ErrorExplain.
				default:
					MessageBox.showToast(context,
							ErrorExplain.getErrorExplain(result), false);
					break;
				}
				break;

			// queryDevices解析--》查看有没有设备
			case 1:
				switch (result) {
				case 0:
					List<Device> devices = wr.getDevices();
					// The first returned device becomes current; a null or empty list clears it to
					// null and -1 and opens the binding hint instead.
					if (devices != null && (devices.size() != 0)) {// 查询设备成功
						BeldeZaApplication.deviceID = devices.get(0).getDeviceID();
						BeldeZaApplication.DEVICE = devices.get(0);
						ActivityJumpController.activityJump((Activity) context,
								MainActivity.class, null, false);
					} else { // 没有设备
						BeldeZaApplication.DEVICE = null;
						BeldeZaApplication.deviceID = -1;
						ActivityJumpController.activityJump((Activity) context,
								DeviceHintActivity.class, null, false); // 绑定提示
					}

					break;
				default:
					MessageBox.showToast(context,
							ErrorExplain.getErrorExplain(result), false);
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	private static void queryDevices() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits 3 seconds before querying; if the wait is interrupted, the stack trace
					// is printed and the query still runs.
					Thread.sleep(3*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				WSReturn wr = WSAPI.getInstance().queryDevices();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = wr;
				System.out.println(wr+"-------------------");
				handler.sendMessage(msg);
			}
		}).start();
	}
}
