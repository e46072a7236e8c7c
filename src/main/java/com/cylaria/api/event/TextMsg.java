package com.cylaria.api.event;

public class TextMsg {
	/**
	 * 消息类型
	 */
	byte type;
	/**
	 * 消息标题
	 */
	String title;
	/**
	 * 消息内容
	 */
	String message;
	/**
	 * 消息类型 setter
	 * @param type
	 */
	public void setType(byte type) {
		this.type = type;
	}
	/**
	 * 消息标题 setter
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 消息内容 setter
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	@Override
	public String toString() {
		return "TextMsg [type=" + type + ", title=" + title + ", message="
				+ message + "]";
	}
}
