/*
 * Logs in an account, then prints pushed messages for one minute before detaching the listener.
 * The listener is registered on the shared MsgRecive instance after the login call. The main
 * thread then sleeps while events are delivered, and the same listener reference is removed at the
 * end.
 */
package com.cylaria.test;

import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;
import com.cylaria.api.event.CommandMsg;
import com.cylaria.api.event.DeviceStatusMsg;
import com.cylaria.api.event.LinkMsg;
import com.cylaria.api.event.LoginMsg;
import com.cylaria.api.event.PositionMsg;
import com.cylaria.api.event.TextMsg;
import com.cylaria.api.socket.MsgEvent;
import com.cylaria.api.socket.MsgRecive;

public class SocketTest {

	/**
	 * Suppresses the warning for calling the static Thread.sleep through an instance.
	 */
	@SuppressWarnings("static-access")
	public static void main(String[] args) throws InterruptedException {
		
		WSReturn wr = new WSReturn(0, "");
				
		wr = WSAPI.getInstance().userLogin("123456", "1.0.1", "13000000000", "98462012873651212134", "e10adc3949ba59abbe56e057f20f883e");
		System.out.println("账号登录：" + wr);
		
		MsgRecive.MsgListener mListener = new MsgRecive.MsgListener() {
			
			@Override
			public void doEvent(MsgEvent event) {
				// Each type value matches at most one branch and other types are ignored; each
				// cast must match the payload class sent for that type.
				int type = event.getMsgType();
				if (type == 8001) {//登录消息
					LoginMsg loginMsg = (LoginMsg)event.getMsgObject();
					System.out.println(loginMsg);
				}
				if (type == 8002) {//链路检测消息
					LinkMsg linkMsg = (LinkMsg)event.getMsgObject();
					System.out.println(linkMsg);
				}
				if (type == 8003) {//业务消息
					DeviceStatusMsg deviceStatusMsg = (DeviceStatusMsg)event.getMsgObject();
					System.out.println(deviceStatusMsg);
				}
				if (type == 8004) {//指令消息
					CommandMsg commandMsg = (CommandMsg)event.getMsgObject();
					System.out.println(commandMsg);
				}
				if (type == 8005) {//推送消息
					TextMsg textMsg = (TextMsg)event.getMsgObject();
					System.out.println(textMsg);
				}
				
				if (type == 8008) {//定位消息
					PositionMsg positionMsg = (PositionMsg)event.getMsgObject();
					System.out.println(positionMsg);
				}
				
			}
		};
		MsgRecive.getInstance().setMsgListener(mListener);
		
		// 1000*60*1 is 60000 ms, so messages are collected for one minute.
		Thread.currentThread().sleep(1000*60*1);		
		MsgRecive.getInstance().removeMsgListener(mListener);
	}
}
