/*
 * Serializable holder for one device's id, SIM number, IMEI and description, matching those fields
 * of Device. It is a plain bean with no validation: unset strings stay null and the id stays 0.
 */
package com.beldeza.beans;

import java.io.Serializable;

/**
 * 设备信息，设备列表传给设备编辑界面
 */
public class UserInfo implements Serializable {
	/**
	 * Fixed value, so serialized instances stay readable by this class after compatible edits.
	 */
	private static final long serialVersionUID = 1L;

	private int deviceID;
	private String childPhoneSIMID;
	private String childPhoneIMEI;
	private String childPhoneDescrib;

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
	public String getChildPhoneIMEI() {
		return childPhoneIMEI;
	}
	public void setChildPhoneIMEI(String childPhoneIMEI) {
		this.childPhoneIMEI = childPhoneIMEI;
	}
	public String getChildPhoneDescrib() {
		return childPhoneDescrib;
	}
	public void setChildPhoneDescrib(String childPhoneDescrib) {
		this.childPhoneDescrib = childPhoneDescrib;
	}
}
