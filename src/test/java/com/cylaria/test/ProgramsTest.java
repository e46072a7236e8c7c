/*
 * Runs the three command-line programs WSTest, SocketTest and Test against the platform server and
 * checks their printed output. account gives the fixed account N a password, registering N first
 * if needed. run calls a program's main on a thread while System.out goes to a buffer, and printed
 * tells whether every expected substring has appeared. Each test first sets the account to the
 * password its program logs in with.
 */
package com.cylaria.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.beldeza.PlatformTest;
import com.cylaria.api.Device;
import com.cylaria.api.WSAPI;
import com.cylaria.api.socket.MsgRecive;

// 任务19-21：三个命令行程序对着平台替身运行，输出各调用的结果
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest extends PlatformTest {
	static final String N = "13000000000", IMEI = "98462012873651212134", CODE = "e10adc3949ba59abbe56e057f20f883e";

	// 程序用的账号设为该密码（未注册则注册）
	static void account(String pass) {
		WSAPI api = WSAPI.getInstance();
		// Asks for a code of kind 2 first; a return of 10 means N is not registered yet, and the
		// request is repeated with kind 0. useRegister then sets the password using the code the
		// server issued for N.
		int rc = api.getIdentifyingCode(N, IMEI, CODE, 2).getRetCode();
		assertEquals(0, rc == 10 ? api.getIdentifyingCode(N, IMEI, CODE, 0).getRetCode() : rc);
		assertEquals(0, api.useRegister(N, IMEI, CODE, pass, server.smsCode(N)).getRetCode());
	}

	// 在线程中运行main，直到它结束或输出了所有expect，再中断它、去掉它留下的监听者
	static String run(Class<?> program, String... expect) throws Exception {
		// The listener list is copied first so that retainAll afterwards drops only the listeners
		// the program added.
		Field f = MsgRecive.class.getDeclaredField("listeners");
		f.setAccessible(true);
		List<?> listeners = (List<?>) f.get(MsgRecive.getInstance());
		List<?> before = new ArrayList<>(listeners);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// main is called by reflection with an empty argument array; casting it to Object passes
		// it as one argument and not as the varargs array.
		Thread t = new Thread(() -> {
			try {
				program.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// System.out is global to all threads, so it is swapped just before start and restored in
		// finally.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			t.start();
			// Waiting ends when main returns or when all expected text is out. A thread still
			// running is then interrupted and given up to five seconds to stop.
			waitFor(program.getSimpleName(), () -> !t.isAlive() || printed(buf, expect));
		} finally {
			t.interrupt();
			t.join(5000);
			System.setOut(out);
			listeners.retainAll(before);
		}
		// The whole output is the failure message, so a failure shows everything the program
		// printed.
		assertTrue(buf.toString("UTF-8"), printed(buf, expect));
		return buf.toString("UTF-8");
	}

	static boolean printed(ByteArrayOutputStream buf, String... expect) {
		String s = buf.toString(StandardCharsets.UTF_8);
		for (String e : expect)
			if (!s.contains(e)) return false;
		return true;
	}

	@Test
	public void wsTestPrintsEachCall() throws Exception {
		account("123456qwe");
		WSAPI api = WSAPI.getInstance();
		assertEquals(0, api.userLogin("123456qwe", "1.0.1", N, IMEI, CODE).getRetCode());
		assertEquals(0, api.addDevice(N, IMEI, CODE, 0, "宝贝", "13800000000", "WSTEST" + N).getRetCode());
		int id = api.queryDevices().getDevices().get(0).getDeviceID();
		String ok = "WSReturn [retCode=0, desc=true";
		String out = run(WSTest.class, "账号登录：" + ok + "]", "查询设备列表：[Device [deviceID=" + id + ",",
				"发送短信验证码：WSReturn [retCode=13, desc=false]", "账号注册：WSReturn [retCode=12, desc=false]",
				"账号验证：" + ok + "]", "编辑设备：" + ok + ", deviceID=" + id + "]", "终端监听：" + ok + "]",
				" 设备参数配置：WSReturn [retCode=17, desc=false]", "立即定位：" + ok + "]", "查询最新版本：1.0.1", "查询历史轨迹：[]",
				"查询设备绑定的账户列表：[13000000000]", "解除账号对设备的绑定：WSReturn [retCode=14, desc=false]",
				"拉取的最新消息：" + ok + ", lastPostions=[], lastMessages=[]]", "添加设备：" + ok + ", deviceID=", "区域查询：[]");
		// 固定的设备1000002：不是此账号的为14，是则围栏号0为16
		boolean own = false;
		// Whether this account owns device 1000002 decides which code the zone-setting line must
		// show.
		for (Device d : api.queryDevices().getDevices())
			own |= d.getDeviceID() == 1000002;
		assertTrue(out.contains(" 区域设置：WSReturn [retCode=" + (own ? 16 : 14) + ", desc=false]"));
	}

	@Test
	public void socketTestLogsInAndPrintsPushes() throws Exception {
		account("123456");
		run(SocketTest.class, "账号登录：WSReturn [retCode=0, desc=true]", "LoginMsg [retCode=0, sessionID=");
	}

	@Test
	public void authTestPrintsAnswer() throws Exception {
		account("123456");
		run(com.cylaria.test.Test.class, "账号验证：WSReturn [retCode=0, desc=true]");
	}
}
