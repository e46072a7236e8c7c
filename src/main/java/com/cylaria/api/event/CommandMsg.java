package com.cylaria.api.event;

public class CommandMsg {
	/**
	 * 被操作儿童手机ID
	 */
	int childPhoneID;
	/**
	 * 命令ID
	 */
	short command;
	/**
	 * 命令执行返回结果
	 */
	byte result;
	/**
	 * 被操作儿童手机ID getter
	 * @return
	 */
	public int getChildPhoneID() {
		return childPhoneID;
	}
	/**
	 * 被操作儿童手机ID setter
	 * @param childPhoneID
	 */
	public void setChildPhoneID(int childPhoneID) {
		this.childPhoneID = childPhoneID;
	}
	/**
	 * 命令ID getter
	 * @return
	 */
	public short getCommand() {
		return command;
	}
	/**
	 * 命令ID setter
	 * @param command
	 */
	public void setCommand(short command) {
		this.command = command;
	}
	/**
	 * 命令执行返回结果 getter
	 * @return
	 */
	public byte getResult() {
		return result;
	}
	/**
	 * 命令执行返回结果 setter
	 * @param result
	 */
	public void setResult(byte result) {
		this.result = result;
	}
	@Override
	public String toString() {
		return "CommandMsg [childPhoneID=" + childPhoneID + ", command="
				+ command + ", result=" + result + "]";
	}
	
}
