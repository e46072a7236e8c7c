package com.cylaria.api.socket;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.beldeza.PlatformTest;
import com.beldeza.activity.BeldeZaApplication;
import com.cylaria.api.WSAPI;

// 任务20：登录后发登录帧和链路帧，推送（含重连4001）解析后到达监听者
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest extends PlatformTest {
	@Test
	public void loginLinkAndPositionPushesReachListener() throws Exception {
		String number = loggedIn(true);
		int id = BeldeZaApplication.deviceID;
		List<String> got = new CopyOnWriteArrayList<>();
		MsgRecive.MsgListener l = e -> got.add(e.getMsgType() + " " + e.getMsgObject());
		MsgRecive.getInstance().setMsgListener(l);
		try {
			// 断开客户端的连接（绕过先前测试积压的帧）：重连后监听者收到4001
			Field f = SocketClient.class.getDeclaredField("socket");
			f.setAccessible(true);
			((Socket) f.get(SocketClient.getInstance())).close();
			waitFor("4001", () -> got.contains("4001 ConnMsg [isConnect=true]"));
			assertEquals(0, WSAPI.getInstance().userLogin("secret1", "1.0.1", number, BeldeZaApplication.IMEI, BeldeZaApplication.SecurityCode).getRetCode());
			int sid = WSAPI.activesession.sessionID;
			waitFor("8001", () -> got.contains("8001 LoginMsg [retCode=0, sessionID=" + sid + "]"));
			waitFor("8002", () -> has(got, "8002 LinkMsg \\[sessionID=" + sid + ", time=\\d{12}\\]"));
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

	static boolean has(List<String> got, String regex) {
		return got.stream().anyMatch(s -> s.matches(regex));
	}
}
