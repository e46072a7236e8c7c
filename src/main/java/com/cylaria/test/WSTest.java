/*
 * Runs a fixed sequence of account and device calls on the WSAPI singleton and prints each result.
 * One WSReturn variable is overwritten by every call and no result is checked, so later calls
 * still run after earlier ones fail. The ID of the first queried device feeds most device calls.
 */
package com.cylaria.test;

import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;
import com.cylaria.api.Zone;

public class WSTest {

	public static void main(String[] args) {
		WSReturn wr = new WSReturn(0, "");
		String appId = "123456qwe";
		String userName = "13000000000";//手机号码
		String imei = "98462012873651212134";//国际移动设备标识
		
		wr = WSAPI.getInstance().userLogin(appId, "1.0.1", userName, imei, "e10adc3949ba59abbe56e057f20f883e");
		System.out.println("账号登录：" + wr);
		
		wr = WSAPI.getInstance().queryDevices();
		System.out.println("查询设备列表：" + wr.getDevices());
		
		// get(0) throws if the account has no devices; this ID is reused by the edit, listen,
		// parameter, locate, history and bind calls below.
		int deviceID = wr.getDevices().get(0).getDeviceID();
		
		// Requests the SMS code that useRegister below consumes, so it must run first.
		wr = WSAPI.getInstance().getIdentifyingCode(userName, imei, "e10adc3949ba59abbe56e057f20f883e", 0);
		System.out.println("发送短信验证码：" + wr);
		
		wr = WSAPI.getInstance().useRegister(userName, imei, "e10adc3949ba59abbe56e057f20f883e", "123456qwe", "21584107");//使用短信验证码注册
		
		System.out.println("账号注册：" + wr);
		
		wr = WSAPI.getInstance().useAuthentication(userName, imei, "e10adc3949ba59abbe56e057f20f883e");
		System.out.println("账号验证：" + wr);
		
		// Passes the existing deviceID and is labelled an edit; the later call passes 0 and is
		// labelled as adding.
		wr = WSAPI.getInstance().addDevice(userName, imei, "e10adc3949ba59abbe56e057f20f883e", deviceID, "我的设备1111", "13523456789", "34567890123244523");
		System.out.println("编辑设备：" + wr);
		
		wr = WSAPI.getInstance().setListen(deviceID, 0, "13523456789");
		System.out.println("终端监听：" + wr);
		
		wr = WSAPI.getInstance().setParameter(deviceID, 0, 60);
		System.out.println(" 设备参数配置：" + wr);
		
		wr = WSAPI.getInstance().callPostion(deviceID);
		System.out.println("立即定位：" + wr);
		
		wr = WSAPI.getInstance().queryLastVison();
		System.out.println("查询最新版本：" + wr.getLastVison());
		
		// The start and end strings use year-month-day hour:minute:second form and span one whole
		// day.
		wr = WSAPI.getInstance().queryHistoryData(deviceID, "2014-05-03 00:00:00", "2014-05-03 23:59:59");
		System.out.println("查询历史轨迹：" + wr.getHistoryData());
		
		wr = WSAPI.getInstance().queryDeviceBinds(deviceID);
		System.out.println("查询设备绑定的账户列表：" + wr.getAccountList());
		
		wr = WSAPI.getInstance().cancelDeviceBinds(deviceID, "13456765678", "");
		System.out.println("解除账号对设备的绑定：" + wr);
		
		wr = WSAPI.getInstance().getLastMessages("2015-05-01 00:00:00", 1);
		System.out.println("拉取的最新消息：" + wr);
		
		wr = WSAPI.getInstance().addDevice("13000000000", "98462012873651212134", "e10adc3949ba59abbe56e057f20f883e", 0, "我的设备1", "13888888888", "352264053763120");
		System.out.println("添加设备：" + wr);
		
		// The zone uses a fixed device ID, not the one from the query, and queryZones reads zones
		// back for that same ID.
		Zone zone = new Zone();
		zone.setDeviceID(1000002);
		zone.setLongitude(103.086725);
		zone.setLatitude(30.05687);
		zone.setZoneMode(0);
		zone.setZoneIndex(0);
		wr = WSAPI.getInstance().setZone(zone);
		System.out.println(" 区域设置：" + wr);
		
		wr = WSAPI.getInstance().queryZones(1000002);
		System.out.println("区域查询：" + wr.getZones());
	}
}
