/*
 * Walks the number check, registration, login and SMS-verification screens. Each test checks that
 * a screen validates its input locally with a toast, routes to the right next screen for the
 * platform's return code, and leaves SIMID, passWord and the current device in BeldeZaApplication
 * matching the account. The helpers open, type, click and idle keep the steps short, and idle
 * moves Robolectric's main-looper clock so countdowns finish without real waiting.
 * registeredElsewhere creates an account under a different IMEI, so this phone meets it as a new
 * phone.
 */
package com.beldeza.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.beldeza.PlatformTest;
import com.beldeza.R;
import com.cylaria.api.WSAPI;

// 任务2-5：号码验证、注册、登录、短信验证
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends PlatformTest {

	/**
	 * Builds activity c with one int extra; the tests use it for "from" and "operatingType".
	 */
	private static <T extends Activity> T open(Class<T> c, String key, int value) {
		return Robolectric.buildActivity(c, new Intent().putExtra(key, value)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void idle(int seconds) {
		// Advances the paused main looper's clock and runs the messages that fall due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// 号码验证，提交后等待平台结果
	private static void verify(UserVerifyActivity a, String number) {
		// Does not wait, so callers check a local toast at once or wait for the platform result.
		type(a, R.id.x_userverify_phone, number);
		click(a, R.id.x_userverify_sumit);
	}

	// 以另一台手机（IMEI）注册的号码
	private static String registeredElsewhere() {
		// "OTHER" differs from BeldeZaApplication.IMEI, so the number is registered, but not to
		// this phone.
		String n = newNumber(), code = BeldeZaApplication.SecurityCode;
		assertEquals(0, WSAPI.getInstance().getIdentifyingCode(n, "OTHER", code, 0).getRetCode());
		// server.smsCode returns the code the test platform issued for n, the same code a user
		// would receive.
		assertEquals(0, WSAPI.getInstance().useRegister(n, "OTHER", code, "oldpass", server.smsCode(n)).getRetCode());
		return n;
	}

	@Test
	public void numberCheckRoutesByPlatformCode() {
		UserVerifyActivity a = Robolectric.buildActivity(UserVerifyActivity.class).setup().get();
		// Seven digits fail the local length check before any request is made.
		verify(a, "1390000");
		assertEquals("手机号不足11位", lastToast());
		// 10 未注册 → 注册
		String fresh = newNumber();
		// A fresh number gets code 10, which opens registration and stores the number in SIMID.
		verify(a, fresh);
		waitForStart(a, UserRegisterActivity.class);
		assertEquals(fresh, BeldeZaApplication.SIMID);
		// 1 其它手机注册 → 短信验证（新手机）
		verify(a, registeredElsewhere());
		// operatingType 1 marks verification on a new phone.
		assertEquals(1, waitForStart(a, SmsCheckActivity.class).getIntExtra("operatingType", 0));
		// 0 → 登录，号码已填且隐藏
		String known = loggedIn(false);
		verify(a, known);
		Intent login = waitForStart(a, LoginActivity.class);
		assertEquals(0, login.getIntExtra("from", -1));
		// Building the login screen from the started intent shows that the number is carried over
		// and its field is hidden.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		EditText simid = l.findViewById(R.id.x_login_simid);
		assertEquals(known, simid.getText().toString());
		assertEquals(View.GONE, simid.getVisibility());
	}

	@Test
	public void numberCheckRejectsOtherCarriersAndShowsOtherCodes() {
		UserVerifyActivity a = Robolectric.buildActivity(UserVerifyActivity.class).setup().get();
		// This number is rejected locally by its prefix, with no request made.
		verify(a, "13012345678");
		assertEquals("13012345678不是移动号段", lastToast());
		// 平台的其它错误码：显示其说明（IMEI带引号，参数无效 → 3）
		String imei = BeldeZaApplication.IMEI;
		// The quoted IMEI is in place only while the screen is built and is restored in finally,
		// yet the later request still fails with code 3, so the screen keeps the IMEI it read at
		// creation.
		BeldeZaApplication.IMEI = "bad\"imei";
		try {
			a = Robolectric.buildActivity(UserVerifyActivity.class).setup().get();
		} finally {
			BeldeZaApplication.IMEI = imei;
		}
		verify(a, newNumber());
		waitFor("code 3", () -> "参数错误".equals(lastToast()));
		// Other return codes only show their text and start no screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void registrationCountsDownThenRegistersAndLogsIn() throws Exception {
		String number = newNumber();
		BeldeZaApplication.SIMID = number;
		// timeRemaining is static, so it is set back to 60 in case an earlier run left it lower.
		UserRegisterActivity.timeRemaining = 60;
		UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// The phone field is filled from SIMID and locked.
		assertFalse(a.findViewById(R.id.x_user_register_phone).isEnabled());
		click(a, R.id.x_user_register_sumit);
		// No code has been typed, so the local length check fails.
		assertEquals("验证码不足6位", lastToast());
		Button resend = a.findViewById(R.id.x_user_register_resend);
		resend.performClick();
		waitFor("code sent", () -> ("验证码已发送至" + number).equals(lastToast()));
		// After sending, the resend button becomes a disabled countdown starting at 60.
		assertEquals("60秒", resend.getText().toString());
		assertFalse(resend.isEnabled());
		// 每秒减一（模拟时钟每帧略有延后），约60秒后恢复
		idle(58);
		assertFalse(resend.isEnabled());
		assertTrue(resend.getText().toString().endsWith("秒"));
		// 63 seconds in total leaves room for the slightly late ticks to reach zero.
		idle(5);
		assertEquals("重新发送", resend.getText().toString());
		assertTrue(resend.isEnabled());

		type(a, R.id.x_user_register_code, server.smsCode(number));
		type(a, R.id.x_user_register_pass, "secret9");
		// Mismatched passwords are caught locally before registering.
		type(a, R.id.x_user_register_pass1, "secret8");
		click(a, R.id.x_user_register_sumit);
		assertEquals("两次输入的密码不一致", lastToast());
		type(a, R.id.x_user_register_pass1, "secret9");
		click(a, R.id.x_user_register_sumit);
		// 新账号没有设备 → 绑定提示
		waitForStart(a, DeviceHintActivity.class);
		// retCode 0 shows that the app is now logged in under the new account.
		assertEquals(0, WSAPI.getInstance().queryDevices().getRetCode());

		// 注册请求未回就离开界面：结果不再处理（不提示、不登录）
		String other = newNumber(), imei = BeldeZaApplication.IMEI, code = BeldeZaApplication.SecurityCode;
		BeldeZaApplication.SIMID = other;
		ActivityController<UserRegisterActivity> c = Robolectric.buildActivity(UserRegisterActivity.class).setup();
		// The code is requested directly because this screen was not asked to send one.
		assertEquals(0, WSAPI.getInstance().getIdentifyingCode(other, imei, code, 0).getRetCode());
		type(c.get(), R.id.x_user_register_code, server.smsCode(other));
		type(c.get(), R.id.x_user_register_pass, "secret9");
		type(c.get(), R.id.x_user_register_pass1, "secret9");
		// Clearing toasts lets the final check prove that nothing was shown after the screen was
		// destroyed.
		ShadowToast.reset();
		click(c.get(), R.id.x_user_register_sumit);
		// The screen is destroyed straight after submitting, before the platform's reply can be
		// handled.
		c.pause().stop().destroy();
		// Polls the platform until the registration exists, so the reply has been sent by this
		// point.
		waitFor("registered", () -> WSAPI.getInstance().useAuthentication(other, imei, code).getRetCode() == 0);
		// The sleep and one second of looper time give a late result the chance to post a toast
		// before the check.
		Thread.sleep(300);
		idle(1);
		assertNull(lastToast());
	}

	@Test
	public void loginChecksPasswordThenOpensHomeOrBindHint() {
		// Runs once with a device and once without, with a new account each time.
		for (boolean withDevice : new boolean[] { true, false }) {
			String number = loggedIn(withDevice);
			// Cleared so the last check proves that a successful login stores the password.
			BeldeZaApplication.passWord = null;
			LoginActivity a = open(LoginActivity.class, "from", 0);
			// Five characters fail the local length check.
			type(a, R.id.x_login_pass, "12345");
			click(a, R.id.x_login_sumit);
			assertEquals("密码为空或者不足6位", lastToast());
			// wrong12 passes the local check and reaches the platform, which rejects it.
			type(a, R.id.x_login_pass, "wrong12");
			click(a, R.id.x_login_sumit);
			waitFor("wrong password", () -> "密码错误".equals(lastToast()));
			type(a, R.id.x_login_pass, "secret1");
			click(a, R.id.x_login_sumit);
			if (withDevice) {
				waitForStart(a, MainActivity.class);
				assertEquals("IMEI" + number, BeldeZaApplication.DEVICE.getChildPhoneIMEI());
			} else {
				waitForStart(a, DeviceHintActivity.class);
			}
			assertEquals("secret1", BeldeZaApplication.passWord);
		}
	}

	@Test
	public void loginLinksOpenPasswordResetAndRegistration() {
		BeldeZaApplication.SIMID = loggedIn(false);
		LoginActivity a = open(LoginActivity.class, "from", 0);
		click(a, R.id.x_login_forget_pass);
		Intent reset = shadowOf(a).getNextStartedActivity();
		assertEquals(SmsCheckActivity.class.getName(), reset.getComponent().getClassName());
		// Forgotten password opens SMS verification with operatingType 2.
		assertEquals(2, reset.getIntExtra("operatingType", 0));
		click(a, R.id.x_login_register);
		assertEquals(UserRegisterActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// 短信验证：打开即发送验证码，倒计时后可重发；验证码+新密码 → 登录 → 只打开一个界面
	private static void smsCheck(int type, String number, Class<?> expected) {
		// SIMID is the number the screen sends its code to.
		BeldeZaApplication.SIMID = number;
		SmsCheckActivity.timeRemaining = 60;
		// Opening the screen sends the code by itself, with no button pressed before the toast.
		SmsCheckActivity a = open(SmsCheckActivity.class, "operatingType", type);
		waitFor("code sent", () -> ("验证码已发送至" + number).equals(lastToast()));
		Button resend = a.findViewById(R.id.x_sms_check_resend);
		assertFalse(resend.isEnabled());
		// 63 seconds covers the 60-second countdown and its late ticks.
		idle(63);
		assertTrue(resend.isEnabled());
		resend.performClick();
		// The button turns disabled again once the second code is sent.
		waitFor("code sent again", () -> !resend.isEnabled());
		type(a, R.id.x_sms_check_code, server.smsCode(number));
		// new12 has five characters and fails locally.
		type(a, R.id.x_sms_check_pass, "new12");
		click(a, R.id.x_sms_check_sumit);
		assertEquals("新密码不足6位", lastToast());
		// Adding type to the password makes it different for each call of this helper.
		type(a, R.id.x_sms_check_pass, "newpass" + type);
		click(a, R.id.x_sms_check_sumit);
		waitForStart(a, expected);
		// A successful submit starts exactly one screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("newpass" + type, BeldeZaApplication.passWord);
		// 平台已存新密码和本机IMEI
		assertEquals(0, WSAPI.getInstance().userLogin("newpass" + type, BeldeZaApplication.appver, number,
				BeldeZaApplication.IMEI, BeldeZaApplication.SecurityCode).getRetCode());
	}

	@Test
	public void smsCheckNewPhoneAndPasswordResetLogIn() {
		String number = loggedIn(true);
		// Type 2 is password reset; this account has a device, so home opens.
		smsCheck(2, number, MainActivity.class);
		assertEquals("IMEI" + number, BeldeZaApplication.DEVICE.getChildPhoneIMEI());
		// 没有设备的账号 → 绑定提示，不留上一个账号的设备
		smsCheck(1, registeredElsewhere(), DeviceHintActivity.class);
		assertTrue(BeldeZaApplication.DEVICE == null && BeldeZaApplication.deviceID == -1);
	}
}
