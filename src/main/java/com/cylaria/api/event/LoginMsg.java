package com.cylaria.api.event;

public class LoginMsg {
	/**
	 * 登陆结果，0为成功
	 */
	int retCode;
	/**
	 * 平台分配的会话ID，不成功为-1
	 */
	int sessionID;
	/**
	 * 登陆结果 setter
	 * @param retCode
	 */
	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
	/**
	 * 会话ID setter
	 * @param sessionID
	 */
	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}
	@Override
	public String toString() {
		return "LoginMsg [retCode=" + retCode + ", sessionID=" + sessionID + "]";
	}
}
