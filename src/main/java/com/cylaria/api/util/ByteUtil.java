/*
 * Builds and parses framed messages for the push channel. Outgoing messages go through getLoginMsg
 * or getLinkMsg. These pack a body from fixed-width text and big-endian integers and hand it to
 * getFrame, which adds the length, type, escaping and flags. Incoming bytes go through unescape
 * first; the byteTo* helpers and getAssignlength then slice and decode the fields. All text is
 * encoded as GB2312.
 */
package com.cylaria.api.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 推送通道消息帧的组装与解析
 * <p>
 * 帧格式：0x7E 长度(2) 类型(2) 消息体 0x7E，长度为类型加消息体的字节数，均为大端；<br>
 * 两个标识之间0x7E转义为0x7D 0x02，0x7D转义为0x7D 0x01
 * </p>
 */
public class ByteUtil {
	private static final byte FLAG = 0x7E;
	private static final byte ESC = 0x7D;
	private static final Charset GB2312 = Charset.forName("GB2312");

	/**
	 * 4字节大端转int
	 */
	public static int byteToInt(byte[] b) throws DataTranslateException {
		if (b == null || b.length != 4) throw new DataTranslateException();
		// Masking each byte with 0xFF stops sign extension: {FF, FF, FF, FE} gives -2 and {00, 00,
		// 03, EA} gives 1002.
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/**
	 * 2字节大端转short
	 */
	public static short byteToShort(byte[] b) throws DataTranslateException {
		if (b == null || b.length != 2) throw new DataTranslateException();
		// {03, EA} gives 1002, and a first byte of 0x80 or more gives a negative short.
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}

	/**
	 * 8字节大端整数除以1000000，得到经纬度
	 */
	public static double byteToDouble(byte[] b) throws DataTranslateException {
		if (b == null || b.length != 8) throw new DataTranslateException();
		long l = 0;
		for (int i = 0; i < 8; i++) {
			l = (l << 8) | (b[i] & 0xFF);
		}
		// The signed 8-byte value is scaled down, so 116397000 gives 116.397, and a set top bit
		// gives a negative coordinate.
		return l / 1000000.0;
	}

	/**
	 * 截取指定位置及长度的字节
	 */
	public static byte[] getAssignlength(byte[] buf, int offset, int length) {
		// Throws if offset is past the end of buf; a range that runs past the end is padded with
		// zero bytes.
		return Arrays.copyOfRange(buf, offset, offset + length);
	}

	/**
	 * 反转义，返回去掉转义后的一帧（保留首尾标识），无消息帧返回null
	 */
	public static byte[] unescape(byte[] frame) {
		// Anything after the first closing flag is ignored. Without a closing flag, the rest of
		// the input is returned with no trailing flag.
		if (frame == null || frame.length == 0 || frame[0] != FLAG) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(FLAG);
		for (int i = 1; i < frame.length; i++) {
			byte b = frame[i];
			if (b == FLAG) {
				// 结束标识，一次只取一帧
				out.write(FLAG);
				break;
			}
			// An escape byte that comes last has no partner and is written as it is. An escape
			// followed by a byte other than 01 or 02 yields that byte. For example, 7E 7D 02 41 7E
			// becomes 7E 7E 41 7E.
			if (b == ESC && i + 1 < frame.length) {
				i++;
				b = frame[i] == 0x02 ? FLAG : frame[i] == 0x01 ? ESC : frame[i];
			}
			out.write(b);
		}
		return out.toByteArray();
	}

	/**
	 * 登陆消息1001：SIMID(12) IMEI(20) UserPass(20) AppVer(10) SessionID(4) SecurityCode
	 */
	public static byte[] getLoginMsg(String SIMID, String IMEI, String userPass, String appver, String SecurityCode, int sessionID) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(fixText(SIMID, 12), 0, 12);
		body.write(fixText(IMEI, 20), 0, 20);
		body.write(fixText(userPass, 20), 0, 20);
		body.write(fixText(appver, 10), 0, 10);
		body.write(intToByte(sessionID), 0, 4);
		// The security code has no fixed width and comes last, so only the frame's length field
		// gives its size.
		byte[] code = (SecurityCode == null ? "" : SecurityCode).getBytes(GB2312);
		body.write(code, 0, code.length);
		// The body is 66 fixed bytes plus the code bytes, so the length field reads 68 plus the
		// code length.
		return getFrame(1001, body.toByteArray());
	}

	/**
	 * 链路消息1002：SessionID(4)
	 */
	public static byte[] getLinkMsg(int sessionID) {
		// For session 0 the frame is 7E 00 06 03 EA 00 00 00 00 7E: length 6 covers the 2 type
		// bytes and the 4 body bytes.
		return getFrame(1002, intToByte(sessionID));
	}

	/**
	 * 转成十六进制字符串，用于日志
	 */
	public static String printHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; b != null && i < b.length; i++) {
			sb.append(String.format("%02X ", b[i] & 0xFF));
		}
		// Each byte becomes two uppercase hex digits and a space, and trim drops the last space,
		// so {7E, 0A} gives "7E 0A".
		return sb.toString().trim();
	}

	// 定长文本字段：GB2312编码，不足左补空格，超长截断
	private static byte[] fixText(String s, int width) {
		byte[] t = StringUtil.leftFill(s, width).getBytes(GB2312);
		byte[] r = new byte[width];
		Arrays.fill(r, (byte) ' ');
		int n = Math.min(width, t.length);
		// Bytes are right-aligned in the field, and the leading bytes are kept when the text is
		// too long. "123" at width 12 gives nine spaces then 123; a 13-character ASCII string
		// keeps its first 12.
		System.arraycopy(t, 0, r, width - n, n);
		return r;
	}

	private static byte[] intToByte(int v) {
		// Big-endian, high byte first, as byteToInt expects when reading.
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	// 组帧：长度、类型、消息体转义后加首尾标识
	private static byte[] getFrame(int type, byte[] body) {
		// len counts the type and the body; raw adds the 2 length bytes in front.
		int len = body.length + 2;
		byte[] raw = new byte[len + 2];
		raw[0] = (byte) (len >> 8);
		raw[1] = (byte) len;
		raw[2] = (byte) (type >> 8);
		raw[3] = (byte) type;
		System.arraycopy(body, 0, raw, 4, body.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(FLAG);
		for (byte b : raw) {
			// Escaping covers the length, type and body bytes alike, so a length byte of 0x7E also
			// becomes 7D 02. Only the two outer flags are left raw.
			if (b == FLAG || b == ESC) {
				out.write(ESC);
				out.write(b == FLAG ? 0x02 : 0x01);
			} else {
				out.write(b);
			}
		}
		out.write(FLAG);
		return out.toByteArray();
	}
}
