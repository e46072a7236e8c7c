/*
 * 代替ksoap2库的简易实现，只含WSAPI调用到的成员，按WSAPI的调用写成。
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * 要调用的方法：命名空间、方法名及参数
 */
public class SoapObject {
	private String namespace;
	private String name;
	private List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}
	/**
	 * Returns void here, while ksoap2 returns the SoapObject for chaining.
	 */
	public void addProperty(PropertyInfo pi) {
		properties.add(pi);
	}
	public String getNamespace() {
		return namespace;
	}
	public String getName() {
		return name;
	}
	public List<PropertyInfo> getProperties() {
		return properties;
	}
}
