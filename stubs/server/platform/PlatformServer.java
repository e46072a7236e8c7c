/*
 * 平台替身：真实平台（SOAP 网络服务、TCP 推送通道、升级文件主机以及孩子的设备）在此无法获得，
 * 本程序代替它。只监听 127.0.0.1，状态全在内存，每个回答都由收到的内容算出。
 * 手动启动：java -cp gson-2.11.0.jar stubs/server/platform/PlatformServer.java [lastVersion] [apkFile]
 * 测试中：PlatformServer.start(httpPort, pushPort, lastVersion, apk) ... stop()
 */
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.*;

public class PlatformServer {
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static final Set<String> METHODS = Set.of("UseAuthentication", "RequestCode", "UseRegister", "UserLogin",
			"AddDevice", "SetListen", "SetParameter", "SetZone", "CallPostion", "QueryDevices", "QueryLastVersion",
			"QueryHistoryData", "QueryZones", "QueryDeviceBinds", "CancelDeviceBinds", "GetLastMessages");

	// 账号、设备、位置、消息
	static class Account {
		final String number;
		String pass, imei;
		int session;
		final List<Msg> msgs = new ArrayList<>();
		Account(String number) { this.number = number; }
	}
	static class Device {
		final int id;
		final String imei;
		String name = "", sim = "", admin;
		final Set<String> binds = new LinkedHashSet<>();
		Pos last;
		final List<Pos> hist = new ArrayList<>();
		final TreeMap<Integer, JsonObject> zones = new TreeMap<>();
		final Map<String, String> settings = new LinkedHashMap<>();
		Device(int id, String imei) { this.id = id; this.imei = imei; }
	}
	record Pos(long time, double lon, double lat, String addr) {}
	record Msg(long time, String title, String content) {}

	// 错误码异常
	static class Err extends RuntimeException {
		final int code;
		Err(int code) { super(null, null, false, false); this.code = code; }
	}

	private final String lastVersion;
	private final File apk;
	private final SecureRandom rnd = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<Integer, Account> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>(); // 未用的验证码
	private final Map<String, String> sent = new HashMap<>();  // 最后发出的验证码
	private final Map<Integer, Device> devices = new TreeMap<>();
	private final Map<String, Device> byImei = new HashMap<>();
	private int nextDeviceId = 1000001;
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private HttpServer http;
	private ExecutorService pool;
	private ServerSocket push;
	private Thread acceptor;

	private PlatformServer(String lastVersion, File apk) {
		this.lastVersion = lastVersion;
		this.apk = apk;
	}

	public static void main(String[] args) throws Exception {
		String ver = args.length > 0 ? args[0] : "1.0.1";
		File apk = args.length > 1 ? new File(args[1]) : null;
		start(8099, 9099, ver, apk);
		System.out.println("Platform stand-in: http://127.0.0.1:8099/ClientService, push 127.0.0.1:9099, version "
				+ ver + ", apk " + (apk == null ? "none" : apk));
		Thread.currentThread().join();
	}

	public static PlatformServer start(int httpPort, int pushPort, String lastVersion, File apk) {
		PlatformServer s = new PlatformServer(lastVersion == null ? "1.0.1" : lastVersion, apk);
		try {
			InetAddress lo = InetAddress.getLoopbackAddress();
			s.push = new ServerSocket(pushPort, 50, lo); // 先绑推送口：未启动的 HttpServer 关不掉端口
			s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
			s.pool = Executors.newCachedThreadPool(r -> daemon(r, "platform-http"));
			s.http.setExecutor(s.pool);
			s.ctx("/ClientService", s::soap);
			s.ctx("/report", s::report);
			s.ctx("/notice", s::notice);
			s.ctx("/ertongweishi.apk", s::apk);
			s.http.start();
			s.acceptor = daemon(s::accept, "platform-push");
			s.acceptor.start();
			return s;
		} catch (IOException e) {
			s.stop();
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
		try { if (push != null) push.close(); } catch (IOException ignored) { } // 关闭时忽略
		for (Conn c : conns) c.close();
		try { if (acceptor != null) acceptor.join(5000); } catch (InterruptedException ignored) { } // 接受线程退出后端口才真正关闭
	}

	// 测试读取“短信”：该号码最后收到的验证码
	public synchronized String smsCode(String number) {
		return sent.get(number);
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	// ---------- HTTP ----------
	interface Handler { void handle(HttpExchange x) throws Exception; }

	private void ctx(String path, Handler h) {
		http.createContext(path, x -> {
			try {
				h.handle(x);
			} catch (Exception e) {
				e.printStackTrace();
				try { send(x, 500, "text/plain; charset=utf-8", "error: " + e); } catch (IOException ignored) { } // 已无法回答
			} finally {
				x.close();
			}
		});
	}

	private static void send(HttpExchange x, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) x.getResponseBody().write(b);
	}

	private static Map<String, String> query(HttpExchange x) {
		Map<String, String> q = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery();
		if (raw == null) return q;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	// SOAP：方法元素的子元素即参数
	private void soap(HttpExchange x) throws Exception {
		if (!"POST".equals(x.getRequestMethod())) {
			send(x, 405, "text/plain", "POST only");
			return;
		}
		byte[] in = x.getRequestBody().readAllBytes();
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(in));
		NodeList bodies = doc.getElementsByTagNameNS("*", "Body");
		Element m = null;
		if (bodies.getLength() > 0)
			for (Node n = bodies.item(0).getFirstChild(); n != null && m == null; n = n.getNextSibling())
				if (n instanceof Element e) m = e;
		String method = m != null ? m.getLocalName() : null;
		String action = x.getRequestHeaders().getFirst("SOAPAction");
		if (method == null && action != null) {
			action = action.replace("\"", "").trim();
			method = action.substring(action.lastIndexOf('/') + 1);
		}
		Map<String, String> p = new HashMap<>();
		if (m != null)
			for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element e) p.put(e.getLocalName(), e.getTextContent());
		JsonObject r = call(method, p);
		if (r == null) {
			send(x, 500, "text/plain", "unknown method: " + method);
			return;
		}
		send(x, 200, "text/xml; charset=utf-8", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><"
				+ method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + esc(r.toString()) + "</"
				+ method + "Result></" + method + "Response></s:Body></s:Envelope>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// 设备替身：位置上报
	private void report(HttpExchange x) throws IOException {
		Map<String, String> q = query(x);
		int status = 200;
		synchronized (this) {
			Device d = byImei.get(q.getOrDefault("imei", ""));
			double lon = 0, lat = 0;
			try {
				lon = Double.parseDouble(q.getOrDefault("lon", ""));
				lat = Double.parseDouble(q.getOrDefault("lat", ""));
			} catch (NumberFormatException e) {
				status = 400;
			}
			if (d == null) status = 404;
			if (status == 200) {
				Pos p = new Pos(System.currentTimeMillis(), lon, lat, q.getOrDefault("addr", ""));
				d.last = p;
				d.hist.add(p);
				push(d.binds, frame8008(d, p));
				push(d.binds, frame8003(d, p));
			}
		}
		send(x, status, "text/plain; charset=utf-8", status == 200 ? "ok" : status == 404 ? "unknown imei" : "bad lon/lat");
	}

	// 平台消息
	private void notice(HttpExchange x) throws IOException {
		Map<String, String> q = query(x);
		boolean ok;
		synchronized (this) {
			Account a = accounts.get(q.getOrDefault("number", ""));
			ok = a != null;
			if (ok) {
				Msg m = new Msg(System.currentTimeMillis(), q.getOrDefault("title", ""), q.getOrDefault("content", ""));
				a.msgs.add(m);
				push(List.of(a.number), frame8005(m));
			}
		}
		send(x, ok ? 200 : 404, "text/plain; charset=utf-8", ok ? "ok" : "unknown number");
	}

	// 升级文件
	private void apk(HttpExchange x) throws IOException {
		if (apk == null || !apk.isFile()) {
			send(x, 404, "text/plain", "no update file");
			return;
		}
		x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		x.sendResponseHeaders(200, apk.length());
		Files.copy(apk.toPath(), x.getResponseBody());
	}

	// ---------- SOAP 方法 ----------
	synchronized JsonObject call(String method, Map<String, String> p) {
		if (method == null || !METHODS.contains(method)) return null;
		try {
			return handle(method, p);
		} catch (Err e) {
			return base(method, e.code);
		}
	}

	// 基本回答：ErrorCode、Result，以及 JsonParser 读的列表（出错也给空列表）
	private static JsonObject base(String method, int code) {
		JsonObject o = new JsonObject();
		o.addProperty("ErrorCode", code);
		o.addProperty("Result", code == 0);
		switch (method) {
			case "QueryDevices" -> o.add("Devices", new JsonArray());
			case "QueryHistoryData" -> {
				o.addProperty("ItemCount", 0);
				o.add("Items", new JsonArray());
			}
			case "QueryZones" -> o.add("Zones", new JsonArray());
			case "QueryDeviceBinds" -> o.add("Bingds", new JsonArray());
			case "GetLastMessages" -> {
				o.add("LastPostions", new JsonArray());
				o.add("LastMessages", new JsonArray());
			}
			default -> { }
		}
		return o;
	}

	private JsonObject handle(String m, Map<String, String> p) {
		JsonObject r = base(m, 0);
		switch (m) {
			case "UseAuthentication" -> {
				JsonObject id = obj(p, "AppIdentityJson");
				Account a = accounts.get(number(id));
				if (a == null) throw new Err(10);
				if (!a.imei.equals(text(id, "IMEI"))) throw new Err(1);
			}
			case "RequestCode" -> {
				String n = number(obj(p, "AppIdentityJson"));
				int type = num(p, "OperatingType");
				boolean known = accounts.containsKey(n);
				if (type < 0 || type > 2) throw new Err(3);
				if (type == 0 && known) throw new Err(13);
				if (type != 0 && !known) throw new Err(10);
				String code = String.format("%06d", rnd.nextInt(1_000_000));
				codes.put(n, code);
				sent.put(n, code);
				// No text message is sent; the code only goes to standard output and to the map
				// that smsCode reads.
				System.out.println("SMS to " + n + ": " + code);
			}
			case "UseRegister" -> {
				JsonObject id = obj(p, "AppIdentityJson");
				String n = number(id), pass = str(p, "UserPass"), code = p.get("IdentifyingCode");
				if (pass.isEmpty()) throw new Err(3);
				if (code == null || !code.trim().equals(codes.get(n))) throw new Err(12);
				codes.remove(n); // 验证码用掉
				Account a = accounts.computeIfAbsent(n, Account::new);
				a.pass = pass;
				a.imei = text(id, "IMEI");
			}
			case "UserLogin" -> {
				JsonObject id = obj(p, "AppIdentityJson");
				Account a = accounts.get(number(id));
				String pass = str(p, "UserPass");
				if (a == null) throw new Err(10);
				if (!a.pass.equals(pass)) throw new Err(11);
				if (!a.imei.equals(text(id, "IMEI"))) throw new Err(1);
				int s;
				do s = rnd.nextInt(Integer.MAX_VALUE - 1) + 1; while (sessions.containsKey(s));
				sessions.remove(a.session); // 旧会话作废
				a.session = s;
				sessions.put(s, a);
				r.addProperty("SessionID", s);
			}
			case "AddDevice" -> {
				Account a = session(p);
				JsonObject info = obj(p, "DeviceInfoJson");
				int did = toInt(text(info, "DeviceID"));
				Device d;
				if (did == 0) {
					String imei = text(info, "ChildPhoneIMEI").trim();
					if (imei.isEmpty() || imei.equals("null")) throw new Err(15);
					d = byImei.get(imei);
					if (d == null) {
						d = new Device(nextDeviceId++, imei);
						devices.put(d.id, d);
						byImei.put(imei, d);
					}
					if (d.binds.isEmpty()) d.admin = a.number; // 第一个绑定的账号为管理员
					d.binds.add(a.number);
				} else d = bound(a, did);
				d.name = text(info, "ChildPhoneDescrib");
				d.sim = text(info, "ChildPhoneSIMID");
				r.addProperty("DeviceID", d.id);
			}
			case "QueryDevices" -> {
				Account a = session(p);
				JsonArray list = new JsonArray();
				for (Device d : devices.values()) {
					if (!d.binds.contains(a.number)) continue;
					JsonObject o = new JsonObject();
					o.addProperty("DeviceID", d.id);
					o.addProperty("ChildPhoneSIMID", d.sim);
					o.addProperty("ChildPhoneDescrib", d.name);
					o.addProperty("ChildPhoneIMEI", d.imei);
					o.addProperty("Admin", a.number.equals(d.admin));
					// 地址为空时给一个空格，客户端按逗号拆分需要第四段
					if (d.last == null) o.add("LastPostion", JsonNull.INSTANCE);
					else o.addProperty("LastPostion", fmt(d.last.time, "yyyy-MM-dd-HH-mm-ss") + "," + d.last.lon
							+ "," + d.last.lat + "," + (d.last.addr.isEmpty() ? " " : d.last.addr));
					list.add(o);
				}
				r.add("Devices", list);
			}
			case "SetZone" -> {
				Device d = bound(session(p), num(p, "DeviceID"));
				Map<String, String> pm = params(p);
				int index = toInt(need(pm, "ZoneIndex")), mode = toInt(need(pm, "ZoneMode"));
				if (index < 1 || index > 5) throw new Err(16);
				if (mode == 2) d.zones.remove(index);
				else {
					JsonObject z = new JsonObject();
					z.addProperty("ZoneIndex", index);
					z.addProperty("ZoneMode", mode);
					z.addProperty("Radius", toInt(need(pm, "Radius")));
					z.addProperty("Center", need(pm, "Center"));
					d.zones.put(index, z);
				}
			}
			case "QueryZones" -> {
				Device d = bound(session(p), num(p, "DeviceID"));
				JsonObject o = new JsonObject();
				o.addProperty("DeviceID", d.id);
				JsonArray zs = new JsonArray();
				d.zones.values().forEach(zs::add);
				o.add("Zones", zs);
				r.getAsJsonArray("Zones").add(o);
			}
			case "SetParameter" -> {
				Account a = session(p);
				Device d = bound(a, num(p, "DeviceID"));
				Map<String, String> pm = params(p);
				int interval = toInt(need(pm, "Interval")), mode = toInt(need(pm, "MonitoringMode"));
				if (mode == 0 && (interval < 180 || interval > 1800)) throw new Err(17);
				d.settings.put("Interval", String.valueOf(interval));
				d.settings.put("MonitoringMode", String.valueOf(mode));
				push(List.of(a.number), frame8004(d, 2));
			}
			case "SetListen" -> {
				Device d = bound(session(p), num(p, "DeviceID"));
				Map<String, String> pm = params(p);
				String mode = need(pm, "ListenMode"), parm = need(pm, "ListenParm");
				d.settings.put("ListenMode", mode);
				d.settings.put("ListenParm", parm);
			}
			case "CallPostion" -> {
				Account a = session(p);
				push(List.of(a.number), frame8004(bound(a, num(p, "DeviceID")), 1));
			}
			case "QueryLastVersion" -> {
				session(p);
				r.addProperty("LastVison", lastVersion);
			}
			case "QueryHistoryData" -> {
				Device d = bound(session(p), num(p, "DeviceID"));
				Map<String, String> pm = params(p);
				long from = parseTime(need(pm, "StartTime")), to = parseTime(need(pm, "EndTime"));
				JsonArray items = new JsonArray();
				for (Pos h : d.hist) {
					long t = h.time / 1000 * 1000;
					if (t < from || t > to) continue;
					JsonObject o = new JsonObject();
					o.addProperty("lon", h.lon);
					o.addProperty("lat", h.lat);
					o.addProperty("src", 1);
					o.addProperty("time", fmt(h.time, "yyyy-MM-dd HH:mm:ss"));
					items.add(o);
				}
				r.addProperty("ItemCount", items.size());
				r.add("Items", items);
			}
			case "QueryDeviceBinds" -> {
				Device d = bound(session(p), num(p, "DeviceID"));
				for (String acc : d.binds) {
					JsonObject o = new JsonObject();
					o.addProperty("Account", acc);
					r.getAsJsonArray("Bingds").add(o);
				}
			}
			case "CancelDeviceBinds" -> {
				Account a = session(p);
				Device d = bound(a, num(p, "DeviceID"));
				String acc = p.getOrDefault("Account", "").trim();
				if (acc.isEmpty()) acc = a.number; // 空表示自己
				if (!d.binds.remove(acc)) throw new Err(14);
			}
			case "GetLastMessages" -> {
				Account a = session(p);
				long after = parseTime(str(p, "LastTime"));
				boolean needPos = num(p, "IsNeedLastPos") == 1;
				for (Msg msg : a.msgs) {
					if (msg.time / 1000 * 1000 <= after) continue;
					JsonObject o = new JsonObject();
					o.addProperty("MsgType", 1);
					o.addProperty("Title", msg.title);
					o.addProperty("Content", msg.content);
					o.addProperty("time", fmt(msg.time, "yyyy-MM-dd HH:mm:ss"));
					r.getAsJsonArray("LastMessages").add(o);
				}
				if (needPos) for (Device d : devices.values()) {
					if (!d.binds.contains(a.number) || d.last == null) continue;
					JsonObject o = new JsonObject();
					o.addProperty("DeviceID", d.id);
					o.addProperty("lat", d.last.lat);
					o.addProperty("lon", d.last.lon);
					o.addProperty("time", fmt(d.last.time, "yyyy-MM-dd HH:mm:ss"));
					o.addProperty("src", 1);
					r.getAsJsonArray("LastPostions").add(o);
				}
			}
			default -> throw new IllegalStateException(m);
		}
		return r;
	}

	// ---------- 参数读取 ----------
	private static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		if (v == null) throw new Err(3);
		return v;
	}

	private static int num(Map<String, String> p, String k) {
		return toInt(str(p, k));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Math.round(Double.parseDouble(s.trim()));
			} catch (NumberFormatException e2) {
				throw new Err(3);
			}
		}
	}

	private static JsonElement json(Map<String, String> p, String k) {
		try {
			JsonElement e = JsonParser.parseString(str(p, k));
			if (e.isJsonObject() || e.isJsonArray()) return e;
		} catch (RuntimeException e) {
			if (e instanceof Err) throw e;
		}
		throw new Err(3);
	}

	private static JsonObject obj(Map<String, String> p, String k) {
		JsonElement e = json(p, k);
		if (!e.isJsonObject()) throw new Err(3);
		return e.getAsJsonObject();
	}

	// JSON 字段转文本：字符串或数字原样，缺失或 null 为空串
	private static String text(JsonObject o, String k) {
		JsonElement e = o.get(k);
		if (e == null || e.isJsonNull()) return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String number(JsonObject id) {
		String n = text(id, "SIMID").trim();
		if (n.isEmpty()) throw new Err(3);
		return n;
	}

	// ParameterJson：[{ParamName, ParamValue}] 转为名称到文本
	private static Map<String, String> params(Map<String, String> p) {
		JsonElement e = json(p, "ParameterJson");
		if (!e.isJsonArray()) throw new Err(3);
		Map<String, String> m = new HashMap<>();
		for (JsonElement i : e.getAsJsonArray())
			if (i.isJsonObject()) m.put(text(i.getAsJsonObject(), "ParamName"), text(i.getAsJsonObject(), "ParamValue"));
		return m;
	}

	private static String need(Map<String, String> m, String k) {
		String v = m.get(k);
		if (v == null || v.isEmpty()) throw new Err(3);
		return v;
	}

	private Account session(Map<String, String> p) {
		Account a = sessions.get(num(p, "SessionID"));
		if (a == null) throw new Err(100);
		return a;
	}

	private Device bound(Account a, int id) {
		Device d = devices.get(id);
		if (d == null || !d.binds.contains(a.number)) throw new Err(14);
		return d;
	}

	private static String fmt(long t, String pattern) {
		return DateTimeFormatter.ofPattern(pattern).format(LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault()));
	}

	private static long parseTime(String s) {
		try {
			return LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
					.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			throw new Err(3);
		}
	}

	// ---------- 推送通道 ----------
	// 消息体组装
	static class Body extends ByteArrayOutputStream {
		Body i4(int v) { return b(v >> 24).b(v >> 16).b(v >> 8).b(v); }
		Body i2(int v) { return b(v >> 8).b(v); }
		Body b(int v) { write(v); return this; }
		Body bytes(byte[] a) { write(a, 0, a.length); return this; }
		// 定长文本：GB2312，超长截断，左补空格
		Body fix(String s, int width) {
			byte[] t = s.getBytes(GB2312);
			int n = Math.min(width, t.length);
			for (int i = n; i < width; i++) write(' ');
			write(t, 0, n);
			return this;
		}
	}

	// 组帧：长度、类型、消息体，转义后加首尾 0x7E
	static byte[] frame(int type, Body body) {
		Body raw = new Body().i2(body.size() + 2).i2(type).bytes(body.toByteArray());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x7E);
		for (byte b : raw.toByteArray()) {
			if (b == 0x7E || b == 0x7D) {
				out.write(0x7D);
				out.write(b == 0x7E ? 0x02 : 0x01);
			} else out.write(b);
		}
		out.write(0x7E);
		return out.toByteArray();
	}

	private static byte[] unescape(byte[] f) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < f.length; i++) {
			if (f[i] == 0x7D && i + 1 < f.length) {
				i++;
				out.write(f[i] == 0x02 ? 0x7E : f[i] == 0x01 ? 0x7D : f[i]);
			} else out.write(f[i]);
		}
		return out.toByteArray();
	}

	private static byte[] frame8008(Device d, Pos p) {
		byte[] addr = p.addr.getBytes(GB2312);
		addr = Arrays.copyOf(addr, Math.min(addr.length, 255));
		return frame(8008, new Body().i4(d.id).b(1).fix(fmt(p.time, "yyMMddHHmmss"), 12)
				.i4((int) Math.round(p.lon * 1_000_000)).i4((int) Math.round(p.lat * 1_000_000))
				.b(0).b(100).b(0).b(31).b(1).i2(0).b(0).b(addr.length).bytes(addr));
	}

	private static byte[] frame8003(Device d, Pos p) {
		return frame(8003, new Body().i4(d.id).b(1).fix(fmt(p.time, "yyMMddHHmmss"), 12).b(100).b(0).b(31).b(1).i2(0));
	}

	private static byte[] frame8004(Device d, int command) {
		return frame(8004, new Body().i4(d.id).i2(command).b(d.last != null ? 0 : 1));
	}

	private static byte[] frame8005(Msg m) {
		byte[] text = m.content.getBytes(GB2312);
		return frame(8005, new Body().b(1).fix(m.title, 20).i2(text.length).bytes(text));
	}

	// 推给这些账号的所有连接
	private void push(Collection<String> accs, byte[] frame) {
		for (Conn c : conns)
			if (c.account != null && accs.contains(c.account)) c.out.add(frame);
	}

	private void accept() {
		try {
			while (!push.isClosed()) new Conn(push.accept());
		} catch (IOException e) {
			// 已关闭
		}
	}

	// 一个推送连接：读线程拆帧，写线程每发一帧等 1 秒
	class Conn {
		final Socket s;
		volatile String account;
		final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
		final Thread writer;

		Conn(Socket s) {
			this.s = s;
			conns.add(this);
			writer = daemon(this::write, "push-write");
			writer.start();
			daemon(this::read, "push-read").start();
		}

		void read() {
			try (InputStream in = s.getInputStream()) {
				ByteArrayOutputStream cur = new ByteArrayOutputStream();
				boolean inFrame = false;
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0; )
					for (int i = 0; i < n; i++) {
						if (buf[i] == 0x7E) {
							if (cur.size() > 0) onFrame(unescape(cur.toByteArray()));
							cur.reset();
							inFrame = true;
						} else if (inFrame) cur.write(buf[i]);
					}
			} catch (IOException e) {
				// 连接断开
			} finally {
				close();
			}
		}

		void write() {
			try {
				OutputStream o = s.getOutputStream();
				while (true) {
					o.write(out.take());
					o.flush();
					Thread.sleep(1000);
				}
			} catch (IOException | InterruptedException e) {
				close();
			}
		}

		// f = 长度(2) 类型(2) 消息体
		void onFrame(byte[] f) {
			if (f.length < 4) return;
			int type = (f[2] & 0xFF) << 8 | f[3] & 0xFF;
			byte[] body = Arrays.copyOfRange(f, 4, f.length);
			if (type == 1001) {
				int sid = body.length >= 66 ? int4(body, 62) : 0;
				Account a;
				synchronized (PlatformServer.this) {
					a = sessions.get(sid);
				}
				if (a != null) {
					account = a.number;
					out.add(frame(8001, new Body().i2(0).i4(sid)));
				} else out.add(frame(8001, new Body().i2(100)));
			} else if (type == 1002 && body.length >= 4) {
				out.add(frame(8002, new Body().i4(int4(body, 0)).fix(fmt(System.currentTimeMillis(), "yyMMddHHmmss"), 12)));
			}
		}

		void close() {
			conns.remove(this);
			writer.interrupt();
			try { s.close(); } catch (IOException ignored) { } // 关闭时忽略
		}
	}

	private static int int4(byte[] b, int i) {
		return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | b[i + 3] & 0xFF;
	}
}
