/*
 * Data object for a device's most recent fix: coordinates, time text and source. It has setters
 * only, so outside the package its values can only be read back through toString.
 */
package com.cylaria.api;

/**
 * 设备最后位置
 */
public class LastPostion {
	/**
	 * 设备ID
	 */
	int deviceID;
	/**
	 * 纬度
	 */
	double lat;
	/**
	 * 经度
	 */
	double lon;
	/**
	 * 定位时间
	 */
	String time;
	/**
	 * 定位来源
	 */
	int src;

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setSrc(int src) {
		this.src = src;
	}
	@Override
	public String toString() {
		return "LastPostion [deviceID=" + deviceID + ", lat=" + lat + ", lon="
				+ lon + ", time=" + time + ", src=" + src + "]";
	}
}
