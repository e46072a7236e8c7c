/*
 * Holds one connection up/down flag, set only by the constructor and read through isConnect(), for
 * listeners to receive.
 */
package com.cylaria.api.event;

public class ConnMsg {
	boolean isConnect;

	public ConnMsg(boolean isConnect) {
		this.isConnect = isConnect;
	}
	/**
	 * isConnect getter
	 * @return
	 */
	public boolean isConnect() {
		return isConnect;
	}
	
	@Override
	public String toString() {
		return "ConnMsg [isConnect=" + isConnect + "]";
	}
}
