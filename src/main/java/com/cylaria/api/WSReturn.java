/*
 * Result of one web-service call. Every result has the return code and description from the
 * constructor, and each interface fills only the data it returns, through the matching setter.
 * Fields that are never set stay null, so callers check getRetCode first and treat a null list as
 * not returned. lastPostions and deviceID have setters only and can be read back only through
 * toString.
 */
package com.cylaria.api;

import java.util.List;

/**
 * Webservice接口调用的返回结果：错误码、结果描述及各接口带回的数据
 */
public class WSReturn {
	/**
	 * 错误码，0为成功
	 */
	int retCode;
	/**
	 * 结果描述
	 */
	String desc;
	/**
	 * 设备列表
	 */
	List<Device> devices;
	/**
	 * 最新版本号
	 */
	String lastVison;
	/**
	 * 历史定位数据
	 */
	List<Postion> historyData;
	/**
	 * 电子围栏列表
	 */
	List<Zone> zones;
	/**
	 * 监护人账号列表
	 */
	List<String> accountList;
	/**
	 * 设备最后位置列表
	 */
	List<LastPostion> lastPostions;
	/**
	 * 消息列表
	 */
	List<LastMessage> lastMessages;
	/**
	 * 平台返回的设备ID
	 */
	Integer deviceID;

	public WSReturn(int retCode, String desc) {
		this.retCode = retCode;
		this.desc = desc;
	}
	/**
	 * 0 means success; ErrorExplain gives the user text for the other codes.
	 */
	public int getRetCode() {
		return retCode;
	}
	public List<Device> getDevices() {
		return devices;
	}
	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}
	public String getLastVison() {
		return lastVison;
	}
	public void setLastVison(String lastVison) {
		this.lastVison = lastVison;
	}
	public List<Postion> getHistoryData() {
		return historyData;
	}
	public void setHistoryData(List<Postion> historyData) {
		this.historyData = historyData;
	}
	public List<Zone> getZones() {
		return zones;
	}
	public void setZones(List<Zone> zones) {
		this.zones = zones;
	}
	public List<String> getAccountList() {
		return accountList;
	}
	public void setAccountList(List<String> accountList) {
		this.accountList = accountList;
	}
	public void setLastPostions(List<LastPostion> lastPostions) {
		this.lastPostions = lastPostions;
	}
	public List<LastMessage> getLastMessages() {
		return lastMessages;
	}
	public void setLastMessages(List<LastMessage> lastMessages) {
		this.lastMessages = lastMessages;
	}
	/**
	 * Stored boxed, so an unset id stays null and is left out of toString instead of printing 0.
	 */
	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
	@Override
	public String toString() {
		// 只列出有值的数据
		StringBuilder sb = new StringBuilder("WSReturn [retCode=" + retCode + ", desc=" + desc);
		// Lists print through their elements' toString, for example devices=[Device
		// [deviceID=...], ...].
		if (devices != null) sb.append(", devices=" + devices);
		if (lastVison != null) sb.append(", lastVison=" + lastVison);
		if (historyData != null) sb.append(", historyData=" + historyData);
		if (zones != null) sb.append(", zones=" + zones);
		if (accountList != null) sb.append(", accountList=" + accountList);
		if (lastPostions != null) sb.append(", lastPostions=" + lastPostions);
		if (lastMessages != null) sb.append(", lastMessages=" + lastMessages);
		if (deviceID != null) sb.append(", deviceID=" + deviceID);
		return sb.append("]").toString();
	}
}
