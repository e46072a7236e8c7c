/*
 * Shared base for Robolectric tests that talk to a local PlatformServer over loopback. The static
 * @BeforeClass points the app's web-service URL and push host at 127.0.0.1. It starts the server
 * only once per test process, because the static field keeps it across subclasses. The helpers
 * hand out unique phone numbers, pump the main looper until background results arrive, and capture
 * launched activities and toasts. They also create accounts, either through the registration
 * screen or directly through WSAPI.
 */
package com.beldeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.beldeza.activity.BeldeZaApplication;
import com.beldeza.activity.DeviceHintActivity;
import com.beldeza.activity.UserRegisterActivity;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;

import platform.PlatformServer;

/**
 * 测试公用：在本机启动平台替身（整个测试进程一个），等待后台线程的结果，准备账号和设备。
 * 继承它的测试都用 RobolectricTestRunner，共用同一个沙箱和同一个平台替身。
 */
public abstract class PlatformTest {
	protected static PlatformServer server;
	private static int numbers = 0;

	@BeforeClass
	public static void startPlatform() {
		// Set before the server starts; the URL's port 8099 is the first port passed to the
		// server.
		System.setProperty("cylaria.ws.url", "http://127.0.0.1:8099/ClientService");
		System.setProperty("cylaria.push.host", "127.0.0.1");
		if (server == null) {
			server = PlatformServer.start(8099, 9099, "1.0.1", null);
		}
	}

	/** 每次一个新的移动号码 */
	protected static synchronized String newNumber() {
		// Gives 11-digit numbers such as 13900000001, which pass the mobile-prefix check.
		// synchronized keeps the counter unique across threads.
		return String.format("1390%07d", ++numbers);
	}

	/** 运行主线程消息，直到条件成立（后台线程的网络调用经 Handler 回到主线程） */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Background calls post their results to the main looper, so it is drained on each
			// pass or those callbacks never run. Polling every 20 ms, the wait fails after 15
			// seconds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** 等待界面打开下一个界面，返回其Intent */
	protected static Intent waitForStart(Activity from, Class<?> to) {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the Intent it polled. getNextStartedActivity
		// consumes each launch, so every call sees the next one.
		waitFor(to.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(to.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 经注册界面注册一个新号码并登录（应用自己记下密码），新账号没有设备 → 绑定提示 */
	protected static String registeredOnScreen(String passWord) {
		String number = newNumber();
		// Set before the screen is built; the expected toast below names this number, so the code
		// request uses it.
		BeldeZaApplication.SIMID = number;
		UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		a.findViewById(R.id.x_user_register_resend).performClick();
		waitFor("code sent", () -> ("验证码已发送至" + number).equals(lastToast()));
		((EditText) a.findViewById(R.id.x_user_register_code)).setText(server.smsCode(number));
		((EditText) a.findViewById(R.id.x_user_register_pass)).setText(passWord);
		((EditText) a.findViewById(R.id.x_user_register_pass1)).setText(passWord);
		a.findViewById(R.id.x_user_register_sumit).performClick();
		waitForStart(a, DeviceHintActivity.class);
		return number;
	}

	/** 用平台接口注册并登录一个账号（应用记下号码和密码），withDevice 时再绑定一台设备作为当前设备 */
	protected static String loggedIn(boolean withDevice) {
		String number = newNumber();
		String imei = BeldeZaApplication.IMEI;
		String code = BeldeZaApplication.SecurityCode;
		WSAPI api = WSAPI.getInstance();
		assertEquals(0, api.getIdentifyingCode(number, imei, code, 0).getRetCode());
		assertEquals(0, api.useRegister(number, imei, code, "secret1", server.smsCode(number)).getRetCode());
		assertEquals(0, api.userLogin("secret1", BeldeZaApplication.appver, number, imei, code).getRetCode());
		BeldeZaApplication.SIMID = number;
		BeldeZaApplication.passWord = "secret1";
		// Cleared so that a device from an earlier test does not stay current when withDevice is
		// false.
		BeldeZaApplication.DEVICE = null;
		BeldeZaApplication.deviceID = -1;
		if (withDevice) {
			// The IMEI is built from the account number, so each test's device is distinct.
			assertEquals(0, api.addDevice(number, imei, code, 0, "宝贝", "13800000000", "IMEI" + number).getRetCode());
			WSReturn wr = api.queryDevices();
			BeldeZaApplication.DEVICE = wr.getDevices().get(0);
			BeldeZaApplication.deviceID = BeldeZaApplication.DEVICE.getDeviceID();
		}
		return number;
	}
}
