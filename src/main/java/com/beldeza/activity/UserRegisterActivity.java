/*
 * Registers a new phone number and then signs the user in. Tapping resend asks the server for an
 * SMS code, and tapping submit checks the code and passwords and sends the registration, each on a
 * worker thread. Every worker passes its WSReturn to the shared static handler, with the message's
 * what value naming the step: 0 code, 1 register, 2 login, 3 device list. The handler starts each
 * next step only on success, so register, login and device query run in that order. The handler,
 * the countDown runnable and the static fields are shared by every instance.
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
 * 新用户注册界面 包含注册验证码请求和注册相关操作
 */
public class UserRegisterActivity extends Activity implements View.OnClickListener
{

	private EditText simid;
	private EditText sms_code;
	private EditText pass_first;
	private EditText pass_second;
	private Button submit;

	/**
	 * These fields are static so the static handler and countDown can reach them. Each onCreate
	 * overwrites them with the newest instance's views and values, and its onDestroy clears them.
	 */
	static ProgressDialog pd;
	static Context context;
	private static Button resend;
	static String SIMID;
	static String IMEI;
	static String passWord;
	private String sms_Code;
	private static TextView guide;

	/**
	 * Delay in milliseconds between countdown ticks, so each tick is one second.
	 */
	private static final int duration = 1000;
	/**
	 * Seconds shown on the resend button; every path that stops the countdown puts it back to 60,
	 * so the next run starts full.
	 */
	static int timeRemaining = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_user_register);
		// 将当前Activity加入应用的Activity列表
		BeldeZaApplication.getInstance().addActivity(this);
		// Marks this instance as the current one. The handler ignores results while this is null,
		// and onDestroy clears the statics only when it still points here.
		context = this;
		UiController.setTitle(this, "新用户注册");
		UiController.showBackBt(this);
		simid = (EditText) findViewById(R.id.x_user_register_phone);
		sms_code = (EditText) findViewById(R.id.x_user_register_code);
		pass_first = (EditText) findViewById(R.id.x_user_register_pass);
		pass_second = (EditText) findViewById(R.id.x_user_register_pass1);
		resend = (Button) findViewById(R.id.x_user_register_resend);
		submit = (Button) findViewById(R.id.x_user_register_sumit);
		guide = (TextView) findViewById(R.id.x_user_register_guide);
		pd = new ProgressDialog(this);
		// UserVerifyActivity stores the checked number in BeldeZaApplication.SIMID. When that is
		// non-null, the phone field is filled and locked.
		SIMID = BeldeZaApplication.SIMID;
		IMEI = BeldeZaApplication.IMEI;

		if (SIMID != null)
		{
			simid.setText(SIMID);
			simid.setEnabled(false);
			guide.setText("手机号码【" + SIMID + "】" + "未注册,请完善以下信息完成注册:");
		}
		resend.setOnClickListener(this);
		submit.setOnClickListener(this);
		pass_first.setKeyListener(new PassWordInputListener());
		pass_second.setKeyListener(new PassWordInputListener());
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		// 验证码重发
		case R.id.x_user_register_resend:
			pd.setMessage("验证码下发中,请稍后...");
			// Overwrites the static SIMID with the field text; the register and login requests
			// later send this value.
			SIMID = simid.getText().toString().trim();
			if (SIMID != null && RegExp.isChinaMobileNumber(SIMID))
			{
				pd.show();
				// The request runs off the main thread, and its result comes back to the handler
				// as message 0 with the WSReturn in obj.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						WSAPI api = WSAPI.getInstance();
						WSReturn wr = api.getIdentifyingCode(SIMID, IMEI,
								BeldeZaApplication.SecurityCode, 0);
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = wr;
						handler.sendMessage(msg);
					}
				}).start();
			}
			else
			{
				MessageBox.showToast(context, "手机号为空或者不是移动号段", false);
			}
			break;
		// 完成注册提交
		case R.id.x_user_register_sumit:
			pd.setMessage("注册中,请稍后...");
			String pass1 = pass_first.getText().toString().trim();
			sms_Code = sms_code.getText().toString().trim();
			// The code needs at least 6 characters, the first password at least 6 and the second
			// the same. Only pass_first is sent.
			boolean isCodeLongEnough = (sms_Code != null) & (sms_Code.length() >= 6);
			if (isCodeLongEnough)
			{
				if (pass1.length() >= 6)
				{
					if (!pass1.equals(pass_second.getText().toString().trim()))
					{
						MessageBox.showToast(context, "两次输入的密码不一致", false);
						break;
					}
					// Kept in a static so the login step, started from the handler, can send the
					// same password without reading the views.
					passWord = pass1;
					pd.show();
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							WSAPI api = WSAPI.getInstance();
							WSReturn wr = api.useRegister(SIMID, IMEI,
									BeldeZaApplication.SecurityCode, passWord, sms_Code);
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = wr;
							handler.sendMessage(msg);
						}
					}).start();
				}
				else
				{
					MessageBox.showToast(context, "密码长度过短", false);
				}
			}
			else
			{
				MessageBox.showToast(context, "验证码不足6位", false);
			}
			break;
		}
	}

	// 离开界面：停止倒计时，放开静态字段里的界面，之后到达的结果不再处理
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Instances share the statics, so an older instance destroyed after a newer one was
		// created must not clear the newer one's dialog and views.
		if (context == this)
		{
			handler.removeCallbacks(countDown);
			timeRemaining = 60;
			pd.dismiss();
			context = null;
			pd = null;
			resend = null;
			guide = null;
		}
	}

    // 按返回键时停止倒计时并重置
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            handler.removeCallbacks(countDown);
            timeRemaining = 60;
        }
        return super.onKeyUp(keyCode, event);
    }

	/**
	 * Chains the steps as results arrive: a sent code starts the countdown, registration success
	 * starts login, login success starts the device query, and the device list picks the next
	 * screen. Any non-zero return code only shows its explanation, and the chain stops there.
	 */
	static Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (context == null)
				return;
			if (pd.isShowing())
				pd.dismiss();
			WSReturn wr = (WSReturn) msg.obj;
			int result = wr.getRetCode();
			switch (msg.what)
			{

			// The countdown starts at once and disables the resend button, so no new code can be
			// requested until it ends.
			case 0:
				switch (result)
				{
				case 0:
					handler.post(countDown);
					MessageBox.showToast(context, "验证码已发送至" + SIMID, false);
					break;
				default:
					MessageBox.showToast(context, ErrorExplain.getErrorExplain(result), false);
					break;
				}
				break;
			case 1:
				switch (result)
				{
				// The new account logs in with the same static SIMID, IMEI and password; its
				// result arrives as message 2.
				case 0:
					MessageBox.showToast(context, "注册成功,即将登录", false);
					pd.setMessage("登录中，请稍后...");
					pd.show();
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							WSAPI api = WSAPI.getInstance();
							WSReturn wr = api.userLogin(passWord, BeldeZaApplication.appver,
									SIMID, IMEI, BeldeZaApplication.SecurityCode);

							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = wr;
							handler.sendMessage(msg);
						}
					}).start();

					break;
				default:

					MessageBox.showToast(context, ErrorExplain.getErrorExplain(result), false);
					break;
				}
				break;
			case 2:
				switch (result)
				{
				// The password is copied to BeldeZaApplication only after a successful login. The
				// device list is then fetched as message 3.
				case 0:
					BeldeZaApplication.passWord = passWord; //登录成功密码赋值
					pd.setMessage("设备列表获取中...");
					pd.show();
					queryDevices();
					break;
				default:
					MessageBox.showToast(context, ErrorExplain.getErrorExplain(result), false);
					break;
				}
				break;
			case 3:
				switch (result)
				{
				case 0:
					List<Device> devices = wr.getDevices();
					// With at least one device, the first in the list becomes the current device
					// and MainActivity opens. With none, the current device is cleared to null and
					// -1, and DeviceHintActivity opens instead.
					if (devices != null && devices.size() != 0) {
						BeldeZaApplication.deviceID = devices.get(0).getDeviceID();
						BeldeZaApplication.DEVICE = devices.get(0);
						ActivityJumpController.activityJump(
								(Activity) context, MainActivity.class, null,
								false);
						handler.removeCallbacks(countDown);
						timeRemaining = 60;
					} else {
						BeldeZaApplication.DEVICE = null;
						BeldeZaApplication.deviceID = -1;
						ActivityJumpController.activityJump(
								(Activity) context,
								DeviceHintActivity.class, null, false);
						handler.removeCallbacks(countDown);
						timeRemaining = 60;
					}
					break;
				default:
					MessageBox.showToast(context, ErrorExplain.getErrorExplain(result), false);
					break;
				}
				break;
			}
		}
	};

	/**
	 * Each run shows the remaining seconds, then counts down and reposts itself one second later
	 * while the value is zero or more. From 60, the runs show 60 down to 0 over 61 seconds. The
	 * next run finds -1, re-enables the button, resets to 60 and replaces the text, so -1 is never
	 * left on screen.
	 */
	static Runnable countDown = new Runnable()
	{
		@Override
		public void run()
		{
			resend.setText(timeRemaining + "秒");
			if (timeRemaining >= 0)
			{
				if (resend.isEnabled())
				{
					resend.setEnabled(false);
				}
				timeRemaining--;
				handler.postDelayed(countDown, duration);
			}
			else
			{
				resend.setEnabled(true);
				timeRemaining = 60;
				resend.setText("重新发送");
				handler.removeCallbacks(countDown);
			}

		}
	};

	// 获取设备列表
	static void queryDevices()
	{
		// Static so the static handler can call it; the device list arrives as message 3.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				WSAPI api = WSAPI.getInstance();
				WSReturn wr = api.queryDevices();
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = wr;
				handler.sendMessage(msg);
			}
		}).start();
	}

}
