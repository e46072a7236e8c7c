/*
 * Data object for one platform message, holding a type, title, content and time string. Title,
 * content and time have getters and feed MessageListAdapter rows. msgType is only ever set and
 * appears only in toString.
 */
package com.cylaria.api;

/**
 * 平台消息
 */
public class LastMessage {
	/**
	 * 消息类型
	 */
	int msgType;
	/**
	 * 标题
	 */
	String title;
	/**
	 * 内容
	 */
	String content;
	/**
	 * 时间，格式yyyy-MM-dd HH:mm:ss
	 */
	String time;

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	@Override
	public String toString() {
		return "LastMessage [msgType=" + msgType + ", title=" + title
				+ ", content=" + content + ", time=" + time + "]";
	}
}
