/*
 * Data object for one bound device as the platform returns it: id, SIM number, description, IMEI,
 * admin flag and last position. admin and lastpostion have setters but no getters, so outside the
 * package they can only be seen through toString. MainActivity reads the description, SIM number
 * and IMEI for its summary.
 */
package com.cylaria.api;

/**
 * 已绑定的被监设备
 */
public class Device {
	/**
	 * 设备ID
	 */
	int deviceID;
	/**
	 * 孩子手机的SIM卡唯一标识
	 */
	String childPhoneSIMID;
	/**
	 * 孩子手机的描述信息
	 */
	String childPhoneDescrib;
	/**
	 * 孩子手机的IMEI码
	 */
	String childPhoneIMEI;
	/**
	 * 是否为管理员
	 */
	boolean admin;
	/**
	 * 最后位置，无则为null
	 */
	Postion lastpostion;

	public int getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
	public String getChildPhoneSIMID() {
		return childPhoneSIMID;
	}
	public void setChildPhoneSIMID(String childPhoneSIMID) {
		this.childPhoneSIMID = childPhoneSIMID;
	}
	public String getChildPhoneDescrib() {
		return childPhoneDescrib;
	}
	public void setChildPhoneDescrib(String childPhoneDescrib) {
		this.childPhoneDescrib = childPhoneDescrib;
	}
	public String getChildPhoneIMEI() {
		return childPhoneIMEI;
	}
	public void setChildPhoneIMEI(String childPhoneIMEI) {
		this.childPhoneIMEI = childPhoneIMEI;
	}
	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
	public void setLastpostion(Postion lastpostion) {
		this.lastpostion = lastpostion;
	}
	/**
	 * A missing last position prints as null; otherwise Postion.toString fills that part.
	 */
	@Override
	public String toString() {
		return "Device [deviceID=" + deviceID + ", childPhoneSIMID="
				+ childPhoneSIMID + ", childPhoneDescrib=" + childPhoneDescrib
				+ ", childPhoneIMEI=" + childPhoneIMEI + ", admin=" + admin
				+ ", lastpostion=" + lastpostion + "]";
	}
}
