/*
 * Turns one raw 0x7E-delimited frame into a typed message object, or wraps an already built object
 * such as a connection change. The frame is unescaped, the type is read from bytes 3 and 4, and
 * the payload from offset 5 is parsed by the matching parse method only if it is long enough. An
 * unknown type or a short payload leaves msgObject null. A successful login reply also writes the
 * new session ID into WSAPI.activesession.
 */
package com.cylaria.api.socket;

import com.cylaria.api.WSAPI;
import com.cylaria.api.event.CommandMsg;
import com.cylaria.api.event.DeviceStatusMsg;
import com.cylaria.api.event.LinkMsg;
import com.cylaria.api.event.LoginMsg;
import com.cylaria.api.event.PositionMsg;
import com.cylaria.api.event.TextMsg;
import com.cylaria.api.util.ByteUtil;
import com.cylaria.api.util.DataTranslateException;

import java.io.UnsupportedEncodingException;
import java.util.EventObject;

public class MsgEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Offset of the first payload byte after the header; every parse offset is relative to it.
	 */
	private int  startIndex = 5;
	private int msgType; 
	private Object msgObject;
	
	/**
	 * Used for events that do not come from the wire, such as the 4001 connection-status event.
	 */
	public MsgEvent(Object source,int msgType,Object msgObject) {
		super(source);
		this.msgType = msgType;
		this.msgObject = msgObject;
	}
	public MsgEvent(Object source,byte[] charBuf) {
		super(source);
		byte[] m = ByteUtil.unescape(charBuf);
		// A null or under-5-byte frame leaves msgType at 0 and msgObject null.
		if (m == null || m.length < startIndex) {
			return;
		}
		byte[] msgTypeBytes = new byte[4];
		// Only the last two slots of a zeroed four-byte array are filled, so the type depends on
		// m[3] and m[4] alone.
		msgTypeBytes[2] = m[3];msgTypeBytes[3] = m[4];
		try {
			msgType = ByteUtil.byteToInt(msgTypeBytes);
		} catch (DataTranslateException e1) {
			e1.printStackTrace();
		}
		System.out.println("消息类型："+msgType);
		// Each count is the highest payload offset the parser reads plus one, e.g. parse8008 reads
		// up to startIndex+33, so it needs 34 payload bytes, a frame of at least 39.
		if(8005==msgType && hasBytes(m, 23)){
			msgObject = parse8005(m);
		}else if(8004 == msgType && hasBytes(m, 7)){
			msgObject = parse8004(m);
		}else if(8001 == msgType && hasBytes(m, 2)){
			msgObject = parse8001(m);
		}else if(8003 == msgType && hasBytes(m, 23)){
			msgObject = parse8003(m);
		}else if(8002 == msgType && hasBytes(m, 16)){
			msgObject = parse8002(m);
		}else if(8008 == msgType && hasBytes(m, 34)){
			msgObject = parse8008(m);
		}
	}
	/**
	 * True when at least count payload bytes follow the header.
	 */
	private boolean hasBytes(byte[] buf, int count) {
		return buf.length >= startIndex + count;
	}
	/**
	 * Clamps a declared length to the bytes left, never below 0: buffer 45, offset 39, length 10
	 * gives 6; a negative length gives 0.
	 */
	private int fitLength(byte[] buf, int offset, int length) {
		return Math.max(0, Math.min(length, buf.length - offset));
	}
	public int getMsgType() {
		return msgType;
	}
	public Object getMsgObject(){
		return msgObject;
	}
	/**
	 * 定位消息解析
	 * @param charBuf
	 * @return
	 */
	private PositionMsg parse8008(byte[] charBuf){
		PositionMsg pMsg = new PositionMsg();
		try {
			pMsg.setChildPhoneID(ByteUtil.byteToInt(ByteUtil.getAssignlength(charBuf, startIndex+0, 4)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		pMsg.setPosType(charBuf[startIndex+4]);
		try {
			// Times here and in the other parsers are 12 GB2312 bytes decoded as is, without
			// trimming.
			pMsg.setTime(new String(ByteUtil.getAssignlength(charBuf, startIndex+5, 12),"GB2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// The four wire bytes go into the last half of a zeroed eight-byte array before
			// conversion; latitude below uses the same scheme.
			byte[] longitude = new byte[8];
			longitude[4] = charBuf[startIndex+17];
			longitude[5] = charBuf[startIndex+18];
			longitude[6] = charBuf[startIndex+19];
			longitude[7] = charBuf[startIndex+20];
			pMsg.setLongitude(ByteUtil.byteToDouble(longitude));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			byte[] latitude = new byte[8];
			latitude[4] = charBuf[startIndex+21];
			latitude[5] = charBuf[startIndex+22];
			latitude[6] = charBuf[startIndex+23];
			latitude[7] = charBuf[startIndex+24];
			pMsg.setLatitude(ByteUtil.byteToDouble(latitude));
		} catch (Exception e) {
			e.printStackTrace();
		}
		pMsg.setSpeed(charBuf[startIndex+25]);
		pMsg.setBattery(charBuf[startIndex+26]);
		pMsg.setCharge(charBuf[startIndex+27]);
		pMsg.setGsm(charBuf[startIndex+28]);
		pMsg.setStartCount(charBuf[startIndex+29]);
		try {
			pMsg.setAlarm(ByteUtil.byteToShort(ByteUtil.getAssignlength(charBuf, startIndex+30, 2)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		pMsg.setZoneIndex(charBuf[startIndex+32]);
		pMsg.setDescribLength(charBuf[startIndex+33]);
		try {
			// describLength is a signed byte, so a wire value above 127 is negative and fitLength
			// turns it into an empty description.
			pMsg.setPostionDescrib(new String(ByteUtil.getAssignlength(charBuf, startIndex+34, fitLength(charBuf, startIndex+34, pMsg.getDescribLength())),"GB2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return pMsg;
	}
	
	/**
	 * 链路消息解析
	 * @param charBuf
	 * @return
	 */
	private LinkMsg parse8002(byte[] charBuf){
		LinkMsg lMsg = new LinkMsg();
		try {
			// Payload is a four-byte session ID followed by a 12-byte time.
			lMsg.setSessionID(ByteUtil.byteToInt(ByteUtil.getAssignlength(charBuf, startIndex+0, 4)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			lMsg.setTime(new String(ByteUtil.getAssignlength(charBuf, startIndex+4, 12),"GB2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return lMsg;
	}
	/**
	 * 设备状态消息解析
	 * @param charBuf
	 * @return
	 */
	private DeviceStatusMsg parse8003(byte[] charBuf){
		DeviceStatusMsg dMsg = new DeviceStatusMsg();
		try {
			dMsg.setChildPhoneID(ByteUtil.byteToInt(ByteUtil.getAssignlength(charBuf, startIndex+0, 4)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		dMsg.setOnLineStatus(charBuf[startIndex+4]);
		try {
			dMsg.setTime(new String(ByteUtil.getAssignlength(charBuf, startIndex+5, 12),"GB2312"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Status bytes sit at 17 to 20 and the two-byte alarm set at 21, the same fields that sit
		// eight bytes later in a position message.
		dMsg.setBattery(charBuf[startIndex+17]);
		dMsg.setCharge(charBuf[startIndex+18]);
		dMsg.setGsm(charBuf[startIndex+19]);
		dMsg.setStartCount(charBuf[startIndex+20]);
		try {
			dMsg.setAlarm(ByteUtil.byteToShort(ByteUtil.getAssignlength(charBuf, startIndex+21, 2)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dMsg;
	}
	
	/**
	 * 登陆消息解析
	 * @param charBuf
	 * @return
	 */
	private LoginMsg parse8001(byte[] charBuf){
		LoginMsg loginMsg = new LoginMsg();
		
		byte[] retCodeByte=new byte[4];
		retCodeByte[2]=charBuf[startIndex];retCodeByte[3]=charBuf[startIndex+1];
		/**
		 * 登陆成功标识
		 */
		int retCode = -1;
		// If the conversion throws, retCode stays -1 and the reply is treated as a failed login.
		try {
			retCode = ByteUtil.byteToInt(retCodeByte);
			loginMsg.setRetCode(retCode);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		/**
		 * 返回登陆结果标识，0为成功,其它为不成功
		 */
		if(retCode!=0 || !hasBytes(charBuf, 6)){
			loginMsg.setSessionID(-1);
		}else{
			byte[] sessionIdByte = new byte[4];
			sessionIdByte[0] = charBuf[startIndex+2];
			sessionIdByte[1] = charBuf[startIndex+3];
			sessionIdByte[2] = charBuf[startIndex+4];
			sessionIdByte[3] = charBuf[startIndex+5];
			try {
				int sessionID = ByteUtil.byteToInt(sessionIdByte);
				/**
				 * 存储当前sessionID
				 */
				WSAPI.activesession.sessionID = sessionID;
				loginMsg.setSessionID(sessionID);
			} catch (DataTranslateException e) {
				e.printStackTrace();
			}
		}
		return loginMsg;
	}
	/**
	 * 文本消息解析
	 * @param charBuf
	 * @return
	 */
	private TextMsg parse8005(byte[] charBuf){
		TextMsg tMsg = new TextMsg();
		// Payload: one type byte, a 20-byte title, a two-byte length at 21, then the text from 23.
		tMsg.setType(charBuf[startIndex+0]);
		byte[] messageTitle = ByteUtil.getAssignlength(charBuf, startIndex+1, 20);
		try {
			tMsg.setTitle(new String(messageTitle,"GB2312").trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] msgLengthByte=new byte[4];
		msgLengthByte[2]=charBuf[startIndex+21];msgLengthByte[3]=charBuf[startIndex+22];
		int msgLength = 0;
		try {
			msgLength = ByteUtil.byteToInt(msgLengthByte);
		} catch (DataTranslateException e) {
			e.printStackTrace();
		}
		
		// If the length cannot be read it stays 0, giving an empty message.
		byte[] message = ByteUtil.getAssignlength(charBuf, startIndex+23, fitLength(charBuf, startIndex+23, msgLength));
		try {
			tMsg.setMessage(new String(message,"GB2312").trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return tMsg;
	}
	/**
	 * 命令结果消息解析
	 * @param charBuf
	 * @return
	 */
	private CommandMsg parse8004(byte[] charBuf){
		CommandMsg cMsg = new CommandMsg();
		try {
			// Payload: four-byte phone ID, two-byte command, one result byte.
			cMsg.setChildPhoneID(ByteUtil.byteToInt(ByteUtil.getAssignlength(charBuf, startIndex+0, 4)));
		} catch (DataTranslateException e) {
			e.printStackTrace();
		}
		try {
			cMsg.setCommand(ByteUtil.byteToShort(ByteUtil.getAssignlength(charBuf, startIndex+4, 2)));
		} catch (DataTranslateException e) {
			e.printStackTrace();
		}
		cMsg.setResult(charBuf[startIndex+6]);
		return cMsg;
	}
	
}
