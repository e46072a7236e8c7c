/*
 * 代替ksoap2库的简易实现，只含WSAPI调用到的成员，按WSAPI的调用写成。
 */
package org.ksoap2.serialization;

/**
 * 调用参数：参数名及参数值
 */
public class PropertyInfo {
	private String name;
	private Object value;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
}
