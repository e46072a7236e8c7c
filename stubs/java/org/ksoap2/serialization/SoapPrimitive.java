/*
 * 代替ksoap2库的简易实现，只含WSAPI调用到的成员，按WSAPI的调用写成。
 */
package org.ksoap2.serialization;

/**
 * 返回的文本结果
 */
public class SoapPrimitive {
	private String value;

	/**
	 * ksoap2's constructor also takes a namespace and a name.
	 */
	public SoapPrimitive(String value) {
		this.value = value;
	}
	@Override
	public String toString() {
		return value;
	}
}
