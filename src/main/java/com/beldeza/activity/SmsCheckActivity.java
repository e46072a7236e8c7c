/*
 * Verifies a phone number by SMS code and then logs in, either to rebind the phone identity or to
 * reset the password, as chosen by the "operatingType" extra. Each server call runs on a fresh
 * worker thread and posts its WSReturn to the shared static handler with a "what" code: 0 for code
 * sent, 1 for verify-and-register, 2 for login and 3 for device list. The handler chains the
 * steps: success on 1 starts login, and success on 2 starts the device query, which finally opens
 * MainActivity or DeviceHintActivity. A static countdown runnable on the same handler disables the
 * resend button for about a minute after each code is sent.
 */
package com.beldeza.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldeza.R;
import com.beldeza.ui.MessageBox;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ActivityJumpController;
import com.beldeza.utils.ErrorExplain;
import com.beldeza.utils.PassWordInputListener;
import com.beldeza.utils.RegExp;
import com.cylaria.api.Device;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;

import java.util.List;

/**
 * Most state is static so the worker threads, the shared handler and the countdown can reach it.
 * onDestroy stops the countdown and clears the screen's dialog, views and context.
 */
public class SmsCheckActivity extends Activity implements View.OnClickListener {
	private EditText code;
	private EditText password;
	private Button resetAndLogin;
	private static TextView guide;
	private static Button resend;
	/**
	 * Tick length of the countdown in milliseconds.
	 */
	private static final int duration = 1000;
	static String SIMID;
	static String IMEI;
	static String passWord;
	static ProgressDialog pd;
	private String smsCode;
	static Context context;
	/**
	 * Seconds left on the resend countdown; every path that stops the countdown puts it back to 60
	 * so the next send starts fresh.
	 */
	static int timeRemaining = 60;
	/**
	 * Read from the launching intent; 1 and 2 pick the guide text and title here, and the success
	 * toast and progress text later; any other value leaves the defaults.
	 */
	static int operatingType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_sms_check);
		BeldeZaApplication.getInstance().addActivity(this);
		// Published statically so the handler, which outlives any one screen, can show toasts and
		// jumps here, and can tell from null that the screen is gone.
		context = this;
		UiController.showBackBt(this);
		resend = (Button) findViewById(R.id.x_sms_check_resend);
		resend.setOnClickListener(this);
		code = (EditText) findViewById(R.id.x_sms_check_code);
		password = (EditText) findViewById(R.id.x_sms_check_pass);
		guide = (TextView) findViewById(R.id.x_sms_check_guide);
		resetAndLogin = (Button) findViewById(R.id.x_sms_check_sumit);
		resetAndLogin.setOnClickListener(this);
		password.setKeyListener(new PassWordInputListener());
		pd = new ProgressDialog(this);
		SIMID = BeldeZaApplication.SIMID;
		IMEI = BeldeZaApplication.IMEI;
		Bundle bundle = getIntent().getExtras();
		// Without extras no code is requested, and operatingType keeps whatever static value it
		// already had.
		if (bundle != null) {
			operatingType = bundle.getInt("operatingType");
			switch (operatingType) {
			// 1.IMEI重新绑定2.密码重新设置
			case 1:
				guide.setText("手机号码【" + SIMID + "】"
						+ "已注册，您正使用新的手机进行登录，为确认是您本人在操作，请输入短信验证码和新密码完成登录：");
				UiController.setTitle(this, "短信验证");
				resetAndLogin.setText("验证并登录");
				break;
			case 2:
				guide.setText("您正申请修改账户【" + SIMID + "】"
						+ "的密码，请输入短信验证码和新密码完成修改：");
				UiController.setTitle(this, "重新设置登录密码");
				break;
			default:
				break;
			}
			pd.setMessage("验证码下发中,请稍后...");
			// The code is requested only for a non-null number that passes the mobile-range check;
			// otherwise a toast is shown and no request is made.
			if (SIMID != null && RegExp.isChinaMobileNumber(SIMID)) {
				pd.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						WSReturn wr = WSAPI.getInstance().getIdentifyingCode(
								SmsCheckActivity.SIMID, SmsCheckActivity.IMEI,
								BeldeZaApplication.SecurityCode,
								SmsCheckActivity.operatingType);
						// Handing the result to the handler moves it back to the handler's thread,
						// where the dialog and views may be touched.
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = wr;
						handler.sendMessage(msg);
					}
				}).start();
			} else {
				MessageBox.showToast(context, "手机号为空或者不是移动号段", false);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重发短信
		case R.id.x_sms_check_resend:
			pd.setMessage("验证码下发中,请稍后...");
			if (SIMID != null && RegExp.isChinaMobileNumber(SIMID)) {
				pd.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						WSReturn wr = WSAPI.getInstance().getIdentifyingCode(
								SmsCheckActivity.SIMID, SmsCheckActivity.IMEI,
								BeldeZaApplication.SecurityCode,
								SmsCheckActivity.operatingType);
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = wr;
						handler.sendMessage(msg);
					}
				}).start();
			} else {
				MessageBox.showToast(context, "手机号为空或者不是移动号段", false);
			}
			break;
		// 使用验证码
		case R.id.x_sms_check_sumit:
			// Both inputs are trimmed and must be at least 6 characters; the code is checked
			// first, so a short code is reported even when the password is also short.
			smsCode = code.getText().toString().trim();
			passWord = password.getText().toString().trim();
			if (smsCode.length() >= 6) {
				if (password != null && passWord.length() >= 6) {
					if (operatingType == 1) {
						pd.setMessage("IMEI修改中,请稍后...");
					} else {
						pd.setMessage("密码重置中,请稍后...");
					}
					pd.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The runnable reads smsCode from this activity instance, while the
							// password travels through the static passWord field that the later
							// login step reuses.
							WSReturn wr = WSAPI.getInstance().useRegister(
									SmsCheckActivity.SIMID,
									SmsCheckActivity.IMEI,
									BeldeZaApplication.SecurityCode,
									SmsCheckActivity.passWord, smsCode);
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = wr;
							handler.sendMessage(msg);
						}
					}).start();
				} else {
					MessageBox.showToast(context, "新密码不足6位", true);
				}
			} else {
				MessageBox.showToast(context, "短信验证码不足6位", true);
			}
			break;
		default:
			break;
		}
	}

	// 离开界面：停止倒计时，放开静态字段里的界面，之后到达的结果不再处理
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the instance that last set the static context clears the shared state, so a newer
		// copy of this screen keeps its countdown and views.
		if (context == this) {
			handler.removeCallbacks(countDown);
			timeRemaining = 60;
			pd.dismiss();
			context = null;
			pd = null;
			resend = null;
			guide = null;
		}
	}

	// 返回键：取消倒计时并复位
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			handler.removeCallbacks(countDown);
			timeRemaining = 60;
		}
		return super.onKeyUp(keyCode, event);
	}
 
	/**
	 * Created with no Looper argument, so it binds to the thread that initializes this class;
	 * every stage of the chain comes back through it in order.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A result that arrives after onDestroy finds context null and is dropped.
			if (context == null) {
				return;
			}
			if (pd.isShowing()) {
				pd.dismiss();
			}
			WSReturn wr = (WSReturn) msg.obj;
			int result = wr.getRetCode();
			switch (msg.what) {
			// IMEI重新绑定并且登录结果
			case 1:
				switch (result) {
				case 0:
					String mess = "";
					if (operatingType == 1) {
						mess = "短信验证通过";
					} else if (operatingType == 2) {
						mess = "密码重置成功";
					}
					MessageBox.showToast(context, mess, false);
					pd.setMessage("登录中，请稍后...");
					pd.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							WSReturn wr = WSAPI.getInstance().userLogin(
									SmsCheckActivity.passWord,
									BeldeZaApplication.appver, SIMID, IMEI,
									BeldeZaApplication.SecurityCode);
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = wr;
							handler.sendMessage(msg);
						}
					}).start();
					break;
				default:
					MessageBox.showToast(context,
							ErrorExplain.getErrorExplain(result), false);
					break;
				}
				break;
			case 2:
				switch (result) {
				case 0:
					// The password is stored application-wide only after the server accepts the
					// login.
					BeldeZaApplication.passWord = passWord; //登录成功密码赋值
					pd.setMessage("设备列表获取中...");
					pd.show();
					queryDevices();
					break;
				default:
					MessageBox.showToast(context,
							ErrorExplain.getErrorExplain(result), false);
					break;
				}
				break;
			case 3:
				switch (result) {
				case 0:
					List<Device> devices = wr.getDevices();
					// With several devices the first becomes current; an empty or missing list
					// clears the current device and leads to DeviceHintActivity instead, and
					// either way the countdown is stopped and reset.
					if (devices != null && devices.size() != 0) {
						BeldeZaApplication.deviceID = devices.get(0)
								.getDeviceID();
						BeldeZaApplication.DEVICE = devices.get(0);
						ActivityJumpController.activityJump((Activity) context,
								MainActivity.class, null, false);
						handler.removeCallbacks(countDown);
						timeRemaining = 60;
					} else {
						BeldeZaApplication.DEVICE = null;
						BeldeZaApplication.deviceID = -1;
						ActivityJumpController.activityJump((Activity) context,
								DeviceHintActivity.class, null, false);
						handler.removeCallbacks(countDown);
						timeRemaining = 60;
					}
					break;
				default:
					MessageBox.showToast(context,
							ErrorExplain.getErrorExplain(result), false);
					break;
				}
				break;
			case 0:
				switch (result) {
				case 0:
					// The countdown starts only once the server confirms the code was sent.
					handler.post(countDown);
					MessageBox.showToast(context, "验证码已发送至" + SIMID, false);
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
 
	/**
	 * Static so the handler can start the device query after a successful login.
	 */
	static void queryDevices() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				WSReturn wr = WSAPI.getInstance().queryDevices();
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = wr;
				System.out.println(wr + "queryDevices-------------------");
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Shows the count before lowering it, so starting from 60 it shows 60 down to 0, then on the
	 * next tick briefly shows -1 before switching to the resend text: 62 ticks, roughly 61 seconds
	 * at one-second spacing.
	 */
	static Runnable countDown = new Runnable() {
		@Override
		public void run() {
			resend.setText(timeRemaining + "秒");
			if (timeRemaining >= 0) {
				if (resend.isEnabled()) {
					resend.setEnabled(false);
				}
				timeRemaining--;
				handler.postDelayed(countDown, duration);
			} else {
				resend.setEnabled(true);
				timeRemaining = 60;
				resend.setText("重新发送");
				handler.removeCallbacks(countDown);
			}
		}
	};

}
