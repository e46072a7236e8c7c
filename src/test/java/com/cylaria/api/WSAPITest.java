/*
 * Runs WSAPI against the local platform server and checks how each kind of answer is read into
 * objects, then how failed calls are reported. The first test adds devices, reports positions and
 * a notice over HTTP on port 8099, and reads back device lists, zones, history, last messages and
 * bindings. The second points the cylaria.ws.url system property at a closed port and at a small
 * HttpServer that returns malformed SOAP. It expects -2 when there is no connection and -1 when
 * the Result is unusable, and restores the property afterwards.
 */
package com.cylaria.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.beldeza.PlatformTest;
import com.beldeza.activity.BeldeZaApplication;

// 任务19：WSAPI读取各种回答（列表、最后位置、围栏、轨迹、绑定、消息），及-1、-2
@RunWith(RobolectricTestRunner.class)
public class WSAPITest extends PlatformTest {
	static final String IMEI = BeldeZaApplication.IMEI, CODE = BeldeZaApplication.SecurityCode;

	// 设备替身：位置上报、平台消息
	static void get(String path) throws Exception {
		// Sends a GET to the server's HTTP side and discards the body; only the effect on the
		// server matters.
		new URL("http://127.0.0.1:8099/" + path).openStream().close();
	}

	@Test
	public void readsEachAnswerShape() throws Exception {
		// The report calls address this account's device by IMEI followed by the account number.
		String a = loggedIn(true), imei = "IMEI" + a;
		int id = BeldeZaApplication.deviceID;
		WSAPI api = WSAPI.getInstance();
		// The description for the second device holds an apostrophe and double quotes, to check
		// that they come back unchanged.
		assertEquals(0, api.addDevice(a, IMEI, CODE, 0, "二宝's \"pad\"", "13800000001", "IMEI2" + a).getRetCode());
		get("report?imei=" + imei + "&lon=116.3&lat=39.9&addr=x");
		get("report?imei=" + imei + "&lon=116.397128&lat=39.916527&addr=" + URLEncoder.encode("天安门,长安街", "UTF-8"));
		get("notice?number=" + a + "&title=t&content=c");
		List<Device> ds = api.queryDevices().getDevices();
		// The later of the two reports becomes the last position; the coordinates and the address,
		// comma included, must come back whole.
		Postion p = ds.get(0).lastpostion;
		assertEquals("116.397128,39.916527,天安门,长安街", p.longitude + "," + p.latitude + "," + p.adress);
		assertEquals("二宝's \"pad\"", ds.get(1).childPhoneDescrib); // 引号原样保存
		assertTrue(Math.abs(System.currentTimeMillis() - p.time) < 60000);
		// The second device has never reported, so its last position is null.
		assertNull(ds.get(1).lastpostion);

		Zone z = new Zone();
		z.setDeviceID(id);
		z.setZoneIndex(3);
		z.setZoneMode(1);
		z.setRadius(800);
		z.setLongitude(116.4);
		z.setLatitude(39.9);
		assertEquals(0, api.setZone(z).getRetCode());
		// Reusing the Zone object writes zone 1 after zone 3. The query still lists 1 before 3,
		// and toString shows every field.
		z.setZoneIndex(1);
		z.setZoneMode(0);
		assertEquals(0, api.setZone(z).getRetCode());
		assertEquals("[Zone [deviceID=" + id + ", zoneIndex=1, zoneMode=0, radius=800, longitude=116.4, latitude=39.9], Zone [deviceID="
				+ id + ", zoneIndex=3, zoneMode=1, radius=800, longitude=116.4, latitude=39.9]]", api.queryZones(id).getZones().toString());

		// The window runs one hour either side of now, so both reports from moments ago fall
		// inside it, in the order they were sent.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		List<Postion> h = api.queryHistoryData(id, f.format(now - 3600000), f.format(now + 3600000)).getHistoryData();
		assertEquals(2, h.size());
		assertEquals(116.3, h.get(0).longitude, 0);
		assertEquals(39.916527, h.get(1).latitude, 0);

		// Asking from a date long past returns the notice, plus one last position for this device
		// at the later longitude.
		WSReturn m = api.getLastMessages("2000-01-01 00:00:00", 1);
		assertEquals("t c", m.getLastMessages().get(0).getTitle() + " " + m.getLastMessages().get(0).getContent());
		assertEquals(1, m.lastPostions.size());
		assertEquals(id, m.lastPostions.get(0).deviceID);
		assertEquals(116.397128, m.lastPostions.get(0).lon, 0);

		// A second account binds to the same device by passing its IMEI as the last argument. The
		// bind list then names both accounts, the first account first.
		String b = loggedIn(false);
		assertEquals(0, api.addDevice(b, IMEI, CODE, 0, "宝贝", "", imei).getRetCode());
		assertEquals(Arrays.asList(a, b), api.queryDeviceBinds(id).getAccountList());
	}

	@Test
	public void failedCallsGiveMinusOneOrTwo() throws Exception {
		// Kept so that the finally block can restore it for other tests.
		String url = System.getProperty("cylaria.ws.url");
		HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hs.createContext("/", x -> {
			// 没有Result元素，或Result不是JSON
			byte[] b = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
					+ (x.getRequestURI().getPath().equals("/none") ? "<X>{}</X>" : "<QueryDevicesResult>oops</QueryDevicesResult>")
					+ "</s:Body></s:Envelope>").getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		hs.start();
		WSAPI api = WSAPI.getInstance();
		String base = "http://127.0.0.1:" + hs.getAddress().getPort();
		try {
			// Nothing is expected to listen on port 1, so both calls fail to connect and report
			// -2.
			System.setProperty("cylaria.ws.url", "http://127.0.0.1:1/ClientService");
			assertEquals(-2, api.userLogin("secret1", "1.0.1", newNumber(), IMEI, CODE).getRetCode());
			assertEquals(-2, api.queryDevices().getRetCode());
			System.setProperty("cylaria.ws.url", base + "/none");
			// A missing Result gives -1 for both login and device query. With /bad the element is
			// there but does not parse, which also gives -1.
			assertEquals(-1, api.userLogin("secret1", "1.0.1", newNumber(), IMEI, CODE).getRetCode());
			assertEquals(-1, api.queryDevices().getRetCode());
			System.setProperty("cylaria.ws.url", base + "/bad");
			assertEquals(-1, api.queryDevices().getRetCode());
		} finally {
			System.setProperty("cylaria.ws.url", url);
			hs.stop(0);
		}
	}
}
