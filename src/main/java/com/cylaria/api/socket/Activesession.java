/*
 * Builds a login frame from padded credentials and keeps a shared timer that sends it through
 * SocketClient's queue once a minute, plus a link frame every 30 seconds. Both msg and timer are
 * static, so each new session replaces the frame and cancels the earlier timer. LinkTask reads the
 * session ID from WSAPI.activesession, which the login reply parser in MsgEvent overwrites on
 * success.
 */
package com.cylaria.api.socket;

import com.cylaria.api.WSAPI;
import com.cylaria.api.util.ByteUtil;
import com.cylaria.api.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class Activesession {
	public int sessionID = -1;
	static byte[] msg = null;
	static Timer timer; // 上一次登录的定时器，重新登录时停掉
	String IMEI="",SIMID="",SecurityCode="",userPass="",appver="";
	public Activesession(){
		
	}
	public Activesession(int sessionID,String IMEI,String SIMID,String SecurityCode,String userPass,String appver){
		this.sessionID = sessionID;
		this.SecurityCode = SecurityCode;
		this.SIMID = StringUtil.leftFill(SIMID, 12);
		this.IMEI = StringUtil.leftFill(IMEI, 20);
		this.appver = StringUtil.leftFill(appver, 10);
		this.userPass = StringUtil.leftFill(userPass, 20);
		msg = ByteUtil.getLoginMsg(this.SIMID,this.IMEI,this.userPass,this.appver,SecurityCode,this.sessionID);
		// Without this cancel, an earlier session's timer would keep running beside the new one
		// and double the traffic.
		if (timer != null) timer.cancel();
		timer = new Timer();
		// The first login goes out after 1 ms, then every 60000 ms; both tasks swallow exceptions
		// because an exception escaping a TimerTask cancels the whole Timer.
		timer.schedule(new SessionTask(), 1, 60000);
		// 链路检测，30秒一次
		timer.schedule(new LinkTask(), 5000, 30000);
	}
	static class SessionTask extends TimerTask {
		public void run() {
			try{
				System.out.println(System.currentTimeMillis()+"发送登陆消息……");
				SocketClient.getInstance().sendMsg(msg);	
			}catch(Exception e){
				
			}
		}
	}
	static class LinkTask extends TimerTask {
		public void run() {
			try{
				SocketClient.getInstance().sendMsg(ByteUtil.getLinkMsg(WSAPI.activesession.sessionID));
			}catch(Exception e){
				
			}
		}
	}
}
