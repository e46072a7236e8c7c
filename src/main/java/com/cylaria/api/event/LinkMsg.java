package com.cylaria.api.event;

public class LinkMsg {
	/**
	 * 会话ID
	 */
	int sessionID;
	/**
	 * 平台时间，yyMMddHHmmss
	 */
	String time;
	/**
	 * 会话ID setter
	 * @param sessionID
	 */
	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}
	/**
	 * 平台时间 setter
	 * @param time
	 */
	public void setTime(String time) {
		this.time = time;
	}
	@Override
	public String toString() {
		return "LinkMsg [sessionID=" + sessionID + ", time=" + time + "]";
	}
}
