/*
 * Checks the push channel, in which SocketClient holds a socket to the platform and MsgRecive
 * passes each parsed frame to its registered listeners. The listeners here record the type
 * followed by the object's text. One test logs in and follows the login answer (8001), link
 * (8002), position (8008) and status (8003) pushes, and the reconnect notice 4001. Another swaps
 * the client's socket for one to a local ServerSocket and sends it joined and split frames. The
 * last builds a SocketClient while the server is stopped. Because MsgRecive is one shared
 * instance, listeners are removed in finally blocks.
 */
package com.cylaria.api.socket;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.beldeza.PlatformTest;
import com.beldeza.activity.BeldeZaApplication;
import com.cylaria.api.WSAPI;

import platform.PlatformServer;

// 任务20：登录后发登录帧和链路帧，推送（含重连4001）解析后到达监听者
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest extends PlatformTest {
	@Test
	public void loginLinkAndPositionPushesReachListener() throws Exception {
		String number = loggedIn(true);
		int id = BeldeZaApplication.deviceID;
		// A CopyOnWriteArrayList, so frames can be added while the test scans the list.
		List<String> got = new CopyOnWriteArrayList<>();
		MsgRecive.MsgListener l = e -> got.add(e.getMsgType() + " " + e.getMsgObject());
		MsgRecive.getInstance().setMsgListener(l);
		try {
			// 断开客户端的连接（绕过先前测试积压的帧）：重连后监听者收到4001
			Field f = SocketClient.class.getDeclaredField("socket");
			f.setAccessible(true);
			((Socket) f.get(SocketClient.getInstance())).close();
			waitFor("4001", () -> got.contains("4001 ConnMsg [isConnect=true]"));
			// A fresh login after the reconnect; the 8001 and 8002 texts carry the new session id,
			// and the 8002 time is twelve digits.
			assertEquals(0, WSAPI.getInstance().userLogin("secret1", "1.0.1", number, BeldeZaApplication.IMEI, BeldeZaApplication.SecurityCode).getRetCode());
			int sid = WSAPI.activesession.sessionID;
			waitFor("8001", () -> got.contains("8001 LoginMsg [retCode=0, sessionID=" + sid + "]"));
			waitFor("8002", () -> has(got, "8002 LinkMsg \\[sessionID=" + sid + ", time=\\d{12}\\]"));
			// A position report over HTTP for this account's device must come back as an 8008 push
			// with the same coordinates and address, together with an 8003 status with online 1
			// and battery 100.
			new URL("http://127.0.0.1:8099/report?imei=IMEI" + number + "&lon=116.397128&lat=39.916527&addr=" + URLEncoder.encode("天安门", "UTF-8"))
					.openStream().close();
			waitFor("8008", () -> has(got, "8008 PositionMsg \\[childPhoneID=" + id + ", posType=1, time=\\d{12}, longitude=116.397128, latitude=39.916527, .*postionDescrib=天安门\\]"));
			waitFor("8003", () -> has(got, "8003 DeviceStatusMsg \\[childPhoneID=" + id + ", onLineStatus=1, time=\\d{12}, battery=100, .*"));
			// 一个登录只有一个链路定时器（先前登录的定时器已停）
			assertEquals(1, got.stream().filter(s -> s.startsWith("8002 LinkMsg [sessionID=" + sid + ",")).count());
		} finally {
			MsgRecive.getInstance().removeMsgListener(l);
		}
	}

	// 链路回答帧8002，会话号sid（帧内无需转义的字节）
	static byte[] link(int sid) {
		// Builds a 22-byte 8002 frame in ISO-8859-1, where each char becomes one byte. It holds
		// 0x7E, length 0x0012 (18, type plus body), type 0x1F42 (8002), the session id as a
		// four-byte int whose last byte is sid, the twelve-digit time, and a closing 0x7E. The
		// frame needs no escaping only while sid stays below 0x7D.
		return ("~\0\22\37B\0\0\0" + (char) sid + "261217120000~").getBytes(StandardCharsets.ISO_8859_1);
	}

	// 平台一次发来两帧，或一帧分两次到达：每帧各自解析
	@Test
	public void joinedAndSplitFramesAreEachParsed() throws Exception {
		List<String> got = new CopyOnWriteArrayList<>();
		MsgRecive.MsgListener l = e -> got.add(e.getMsgType() + " " + e.getMsgObject());
		MsgRecive.getInstance().setMsgListener(l);
		Field f = SocketClient.class.getDeclaredField("socket");
		f.setAccessible(true);
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			f.set(SocketClient.getInstance(), new Socket(ss.getInetAddress(), ss.getLocalPort()));
			try (Socket platform = ss.accept()) {
				OutputStream out = platform.getOutputStream();
				// 54 bytes: frames 1 and 2 whole (22 bytes each) and the first 10 bytes of frame
				// 3. The remaining 12 bytes are written after a pause, so the reader must keep the
				// partial frame and complete it with the next read.
				byte[] three = link(3), twoAndHalf = new byte[54]; // 一次到达：两帧和第三帧的前10字节
				System.arraycopy(link(1), 0, twoAndHalf, 0, 22);
				System.arraycopy(link(2), 0, twoAndHalf, 22, 22);
				System.arraycopy(three, 0, twoAndHalf, 44, 10);
				out.write(twoAndHalf);
				out.flush();
				// The pause keeps the two writes apart so that they arrive as separate reads.
				Thread.sleep(1200);
				out.write(three, 10, 12);
				out.flush();
				for (int sid = 1; sid <= 3; sid++) {
					String link = "8002 LinkMsg [sessionID=" + sid + ", time=261217120000]";
					waitFor(link, () -> got.contains(link));
				}
			}
		} finally {
			((Socket) f.get(SocketClient.getInstance())).close(); // 重连回平台替身
			MsgRecive.getInstance().removeMsgListener(l);
		}
	}

	// 平台未启动时建立的推送通道：平台起来后自己连上
	@Test
	public void connectsOncePlatformIsUp() throws Exception {
		// The private constructor yields a client separate from the shared instance, created while
		// the server is stopped. Restarting the server in finally keeps it available to later
		// tests even if construction throws.
		Constructor<SocketClient> c = SocketClient.class.getDeclaredConstructor();
		c.setAccessible(true);
		server.stop();
		SocketClient late;
		try {
			late = c.newInstance();
		} finally {
			server = PlatformServer.start(8099, 9099, "1.0.1", null);
		}
		// isConnect is private and read by reflection. The checked IllegalAccessException is
		// rethrown as an AssertionError because the condition lambda cannot throw it.
		Field f = SocketClient.class.getDeclaredField("isConnect");
		f.setAccessible(true);
		waitFor("connect", () -> {
			try {
				return f.getBoolean(late);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	/**
	 * The regex must match the whole of at least one received line.
	 */
	static boolean has(List<String> got, String regex) {
		return got.stream().anyMatch(s -> s.matches(regex));
	}
}
