/*
 * Data object for one positioning record, with time in milliseconds, longitude, latitude, address
 * and source. It exposes only setters; its values are read back through toString or by code in the
 * same package.
 */
package com.cylaria.api;

/**
 * 定位数据
 */
public class Postion {
	/**
	 * 定位时间（毫秒）
	 */
	long time;
	/**
	 * 经度
	 */
	double longitude;
	/**
	 * 纬度
	 */
	double latitude;
	/**
	 * 地址
	 */
	String adress;
	/**
	 * 定位来源
	 */
	int src;

	public void setTime(long time) {
		this.time = time;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setAdress(String adress) {
		this.adress = adress;
	}
	public void setSrc(int src) {
		this.src = src;
	}
	@Override
	public String toString() {
		return "Postion [time=" + time + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", adress=" + adress + ", src="
				+ src + "]";
	}
}
