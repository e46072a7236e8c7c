/*
 * Data object for one electronic fence of a device: index, mode, radius in metres and centre
 * coordinates, each with a getter and setter. No range checks happen here. ErrorExplain's text for
 * code 16 says the platform only accepts zone numbers 1 to 5.
 */
package com.cylaria.api;

/**
 * 电子围栏
 */
public class Zone {
	/**
	 * 被监设备ID
	 */
	int deviceID;
	/**
	 * 围栏索引
	 */
	int zoneIndex;
	/**
	 * 围栏模式，0安全区域，1危险区域，2删除
	 */
	int zoneMode;
	/**
	 * 半径（米）
	 */
	int radius;
	/**
	 * 中心点经度
	 */
	double longitude;
	/**
	 * 中心点纬度
	 */
	double latitude;

	public int getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
	public int getZoneIndex() {
		return zoneIndex;
	}
	public void setZoneIndex(int zoneIndex) {
		this.zoneIndex = zoneIndex;
	}
	public int getZoneMode() {
		return zoneMode;
	}
	/**
	 * Any int is stored; the field comment gives 0, 1 and 2 as the meaningful modes.
	 */
	public void setZoneMode(int zoneMode) {
		this.zoneMode = zoneMode;
	}
	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	@Override
	public String toString() {
		return "Zone [deviceID=" + deviceID + ", zoneIndex=" + zoneIndex
				+ ", zoneMode=" + zoneMode + ", radius=" + radius
				+ ", longitude=" + longitude + ", latitude=" + latitude + "]";
	}
}
