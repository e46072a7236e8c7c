package com.cylaria.api.event;

public class DeviceStatusMsg {
	/**
	 * 被查询状态的子女手机ID
	 */
	int childPhoneID;
	/**
	 * 在线离线状态
	 */
	byte onLineStatus;
	/**
	 * 在线离线状态获取的时间
	 */
	String time;
	/**
	 * 电量
	 */
	byte battery;
	/**
	 * 充电状态
	 */
	byte charge;
	/**
	 * 信号强度
	 */
	byte gsm;
	/**
	 * 开关机次数
	 */
	byte startCount;
	/**
	 * 报警状态集
	 */
	short alarm; 
	/**
	 * 被查询状态的子女手机ID getter
	 * @return
	 */
	public int getChildPhoneID() {
		return childPhoneID;
	}
	/**
	 * 被查询状态的子女手机ID setter
	 * @param childPhoneID
	 */
	public void setChildPhoneID(int childPhoneID) {
		this.childPhoneID = childPhoneID;
	}
	/**
	 * 在线离线状态 getter
	 * @return
	 */
	public byte getOnLineStatus() {
		return onLineStatus;
	}
	/**
	 * 在线离线状态 setter
	 * @param onLineStatus
	 */
	public void setOnLineStatus(byte onLineStatus) {
		this.onLineStatus = onLineStatus;
	}
	/**
	 * 在线离线状态获取的时间 getter
	 * @return
	 */
	public String getTime() {
		return time;
	}
	/**
	 * 在线离线状态获取的时间 setter
	 * @param time
	 */
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * 电量 getter
	 * @return
	 */
	public byte getBattery() {
		return battery;
	}
	/**
	 * 电量 setter
	 * @param battery
	 */
	public void setBattery(byte battery) {
		this.battery = battery;
	}
	/**
	 * 充电状态 getter
	 * @return
	 */
	public byte getCharge() {
		return charge;
	}
	/**
	 * 充电状态 setter
	 * @param charge
	 */
	public void setCharge(byte charge) {
		this.charge = charge;
	}
	/**
	 * 信号强度 getter
	 * @return
	 */
	public byte getGsm() {
		return gsm;
	}
	/**
	 * 信号强度 setter
	 * @param gsm
	 */
	public void setGsm(byte gsm) {
		this.gsm = gsm;
	}
	/**
	 * 开关机次数 getter
	 * @return
	 */
	public byte getStartCount() {
		return startCount;
	}
	/**
	 * 开关机次数 setter
	 * @param startCount
	 */
	public void setStartCount(byte startCount) {
		this.startCount = startCount;
	}
	/**
	 * 报警状态集  getter
	 * @return
	 */
	public short getAlarm() {
		return alarm;
	}
	/**
	 * 报警状态集  setter
	 * @param alarm
	 */
	public void setAlarm(short alarm) {
		this.alarm = alarm;
	}
	@Override
	public String toString() {
		return "DeviceStatusMsg [childPhoneID=" + childPhoneID
				+ ", onLineStatus=" + onLineStatus + ", time=" + time
				+ ", battery=" + battery + ", charge=" + charge + ", gsm="
				+ gsm + ", startCount=" + startCount + ", alarm=" + alarm + "]";
	}
	
}
