/*
 * Checks ByteUtil's frame building and MsgEvent's parsing against frames composed in the test.
 * frame builds frames as the platform does: a big-endian length (body plus two), the type and the
 * body, escaped so 0x7E becomes 0x7D 0x02 and 0x7D becomes 0x7D 0x01, between two 0x7E bytes.
 * parse wraps such a frame in a MsgEvent, checks its type and returns the parsed object's text.
 * Ids and values containing 0x7E and 0x7D bring escaping into most frames.
 */
package com.cylaria.api.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.junit.Test;

import com.cylaria.api.socket.MsgEvent;

// 推送帧：客户端帧的布局，平台各类帧的解析（含0x7E/0x7D转义）
public class ByteUtilTest {
	static final Charset GB = Charset.forName("GB2312");
	static final byte[] TIME = "240501120000".getBytes(GB);

	// 平台侧组帧：0x7E 长度 类型 消息体 0x7E，中间转义
	static byte[] frame(int type, ByteBuffer body) {
		// position() is the count of body bytes written, so the unused tail of the 128-byte buffer
		// is left out. The raw buffer is n+4 bytes, two for the length and two for the type.
		int n = body.position();
		ByteBuffer raw = ByteBuffer.allocate(n + 4).putShort((short) (n + 2)).putShort((short) type).put(body.array(), 0, n);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x7E);
		for (byte b : raw.array()) {
			if (b == 0x7E || b == 0x7D) {
				out.write(0x7D);
				out.write(b == 0x7E ? 2 : 1);
			} else out.write(b);
		}
		out.write(0x7E);
		return out.toByteArray();
	}

	static ByteBuffer body() {
		return ByteBuffer.allocate(128);
	}

	// 定长文本，左补空格
	static byte[] fix(String s, int width) {
		// Pads to a width in bytes, not chars, since GB2312 encodes each Chinese char in two
		// bytes. For 通知 at width 20 there are 4 bytes and 2 chars, so the format width is
		// 20-4+2=18. That gives 16 spaces plus 4 bytes, 20 bytes in all.
		return String.format("%" + (width - s.getBytes(GB).length + s.length()) + "s", s).getBytes(GB);
	}

	static String parse(int type, ByteBuffer body) {
		MsgEvent e = new MsgEvent("push", frame(type, body));
		assertEquals(type, e.getMsgType());
		return e.getMsgObject().toString();
	}

	@Test
	public void loginAndLinkFrames() {
		// The 0x7E and 0x7D bytes in the id force both escapes inside the login and link frames.
		int sid = 0x7E7D0102;
		byte[] login = ByteUtil.getLoginMsg("13900000001", "IMEI1", "pass", "1.0.1", "code", sid);
		assertArrayEquals(frame(1001, body().put(fix("13900000001", 12)).put(fix("IMEI1", 20)).put(fix("pass", 20))
				.put(fix("1.0.1", 10)).putInt(sid).put("code".getBytes(GB))), login);
		// Unescaped, the frame is 76 bytes: 0x7E, length 2, type 2, body 70 (62 bytes of text
		// fields, 4 of id, 4 of code) and 0x7E. The length field 72 counts type plus body, and the
		// id sits at offset 1+2+2+62=67; in the link frame it sits at 5.
		ByteBuffer m = ByteBuffer.wrap(ByteUtil.unescape(login));
		assertEquals(76, m.limit());
		assertEquals(72, m.getShort(1));
		assertEquals(1001, m.getShort(3));
		assertEquals(sid, m.getInt(67));
		assertArrayEquals(frame(1002, body().putInt(sid)), ByteUtil.getLinkMsg(sid));
		assertEquals(sid, ByteBuffer.wrap(ByteUtil.unescape(ByteUtil.getLinkMsg(sid))).getInt(5));
	}

	@Test
	public void parsesEachPush() {
		int id = 0x7E7D0001;
		assertEquals("LoginMsg [retCode=0, sessionID=" + id + "]", parse(8001, body().putShort((short) 0).putInt(id)));
		// A non-zero retCode with no session bytes after it gives sessionID -1.
		assertEquals("LoginMsg [retCode=100, sessionID=-1]", parse(8001, body().putShort((short) 100)));
		assertEquals("LinkMsg [sessionID=" + id + ", time=240501120000]", parse(8002, body().putInt(id).put(TIME)));
		// The alarm value 0x7D7E = 32126 puts both escaped bytes at the end of the body.
		assertEquals("DeviceStatusMsg [childPhoneID=" + id + ", onLineStatus=1, time=240501120000, battery=80, charge=1, gsm=31, startCount=2, alarm=32126]",
				parse(8003, body().putInt(id).put((byte) 1).put(TIME).put(new byte[] { 80, 1, 31, 2 }).putShort((short) 0x7D7E)));
		assertEquals("CommandMsg [childPhoneID=" + id + ", command=2, result=1]",
				parse(8004, body().putInt(id).putShort((short) 2).put((byte) 1)));
		// In GB2312, ~ and } are the single bytes 0x7E and 0x7D, so the message text itself has to
		// be escaped and unescaped.
		byte[] text = "你好~}".getBytes(GB);
		assertEquals("TextMsg [type=1, title=通知, message=你好~}]",
				parse(8005, body().put((byte) 1).put(fix("通知", 20)).putShort((short) text.length).put(text)));
		byte[] addr = "天安门".getBytes(GB);
		// Longitude and latitude are ints in millionths (116397128 is 116.397128). The nine bytes
		// give speed, battery, charge, gsm and startCount, then two bytes of alarm, then zoneIndex
		// 3 and describLength 6, the GB2312 byte length of 天安门.
		assertEquals("PositionMsg [childPhoneID=" + id + ", posType=1, time=240501120000, longitude=116.397128, latitude=39.916527, speed=0, battery=100, charge=0, gsm=31, startCount=1, alarm=0, zoneIndex=3, describLength=6, postionDescrib=天安门]",
				parse(8008, body().putInt(id).put((byte) 1).put(TIME).putInt(116397128).putInt(39916527)
						.put(new byte[] { 0, 100, 0, 31, 1, 0, 0, 3, 6 }).put(addr)));
	}

	@Test
	public void wrongLengthThrows() {
		// byteToInt takes exactly 4 bytes and byteToShort exactly 2; any other length, or null,
		// must throw DataTranslateException.
		for (byte[] b : new byte[][] { new byte[3], new byte[5], null }) {
			assertThrows(DataTranslateException.class, () -> ByteUtil.byteToInt(b));
		}
		for (byte[] b : new byte[][] { new byte[1], new byte[4], null }) {
			assertThrows(DataTranslateException.class, () -> ByteUtil.byteToShort(b));
		}
	}
}
