package com.cylaria.api.event;

public class PositionMsg {
	/**
	 * 子女手机ID
	 */
	int childPhoneID;
	/**
	 * 定位类型
	 */
	byte posType;
	/**
	 * 数据获取时间
	 */
	String time;
	/**
	 * 经度
	 */
	double longitude;
	/**
	 * 纬度
	 */
	double latitude;
	/**
	 * 瞬时速度
	 */
	byte speed;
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
	 * 围栏编号
	 */
	byte zoneIndex;
	/**
	 * 定位描述长度
	 */
	byte describLength;
	/**
	 * 定位描述内容
	 */
	String postionDescrib;
	/**
	 * 子女手机ID getter
	 * 
	 * @return
	 */
	public int getChildPhoneID() {
		return childPhoneID;
	}

	/**
	 * 子女手机ID setter
	 * 
	 * @param childPhoneID
	 */
	public void setChildPhoneID(int childPhoneID) {
		this.childPhoneID = childPhoneID;
	}

	/**
	 * 定位类型 getter
	 * 
	 * @return
	 */
	public byte getPosType() {
		return posType;
	}

	/**
	 * 定位类型 setter
	 * 
	 * @param posType
	 */
	public void setPosType(byte posType) {
		this.posType = posType;
	}

	/**
	 * 数据获取时间 getter
	 * 
	 * @return
	 */
	public String getTime() {
		return time;
	}

	/**
	 * 数据获取时间 setter
	 * 
	 * @param time
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 经度 getter
	 * 
	 * @return
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * 经度 setter
	 * 
	 * @param longitude
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * 纬度 getter
	 * 
	 * @return
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * 纬度 setter
	 * 
	 * @param latitude
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * 瞬时速度 getter
	 * 
	 * @return
	 */
	public byte getSpeed() {
		return speed;
	}

	/**
	 * 瞬时速度 setter
	 * 
	 * @param speed
	 */
	public void setSpeed(byte speed) {
		this.speed = speed;
	}

	/**
	 * 电量 getter
	 * 
	 * @return
	 */
	public byte getBattery() {
		return battery;
	}

	/**
	 * 电量 setter
	 * 
	 * @param battery
	 */
	public void setBattery(byte battery) {
		this.battery = battery;
	}

	/**
	 * 充电状态 getter
	 * 
	 * @return
	 */
	public byte getCharge() {
		return charge;
	}

	/**
	 * 充电状态 setter
	 * 
	 * @param charge
	 */
	public void setCharge(byte charge) {
		this.charge = charge;
	}

	/**
	 * 信号强度 getter
	 * 
	 * @return
	 */
	public byte getGsm() {
		return gsm;
	}

	/**
	 * 信号强度 setter
	 * 
	 * @param gsm
	 */
	public void setGsm(byte gsm) {
		this.gsm = gsm;
	}

	/**
	 * 开关机次数 getter
	 * 
	 * @return
	 */
	public byte getStartCount() {
		return startCount;
	}

	/**
	 * 开关机次数 setter
	 * 
	 * @param startCount
	 */
	public void setStartCount(byte startCount) {
		this.startCount = startCount;
	}

	/**
	 * 报警状态集 getter
	 * 
	 * @return
	 */
	public short getAlarm() {
		return alarm;
	}

	/**
	 * 报警状态集 setter
	 * 
	 * @param alarm
	 */
	public void setAlarm(short alarm) {
		this.alarm = alarm;
	}

	/**
	 * 围栏编号 getter
	 * 
	 * @return
	 */
	public byte getZoneIndex() {
		return zoneIndex;
	}

	/**
	 * 围栏编号 setter
	 * 
	 * @param zoneIndex
	 */
	public void setZoneIndex(byte zoneIndex) {
		this.zoneIndex = zoneIndex;
	}

	/**
	 * 定位描述长度 getter
	 * 
	 * @return
	 */
	public byte getDescribLength() {
		return describLength;
	}

	/**
	 * 定位描述长度 setter
	 * 
	 * @param describLength
	 */
	public void setDescribLength(byte describLength) {
		this.describLength = describLength;
	}

	/**
	 * 定位描述内容 getter
	 * 
	 * @return
	 */
	public String getPostionDescrib() {
		return postionDescrib;
	}

	/**
	 * 定位描述内容 setter
	 * 
	 * @param postionDescrib
	 */
	public void setPostionDescrib(String postionDescrib) {
		this.postionDescrib = postionDescrib;
	}

	@Override
	public String toString() {
		return "PositionMsg [childPhoneID=" + childPhoneID + ", posType="
				+ posType + ", time=" + time + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", speed=" + speed + ", battery="
				+ battery + ", charge=" + charge + ", gsm=" + gsm
				+ ", startCount=" + startCount + ", alarm=" + alarm
				+ ", zoneIndex=" + zoneIndex + ", describLength="
				+ describLength + ", postionDescrib=" + postionDescrib + "]";
	}

}
