/*
 * 代替ksoap2库的简易实现，只含WSAPI调用到的成员，按WSAPI的调用写成。
 */
package org.ksoap2.serialization;

/**
 * SOAP请求与应答的信封
 */
public class SoapSerializationEnvelope {
	/**
	 * SOAP 1.1
	 */
	public static final int VER10 = 100;
	public int version;
	/**
	 * 请求的方法（SoapObject）
	 */
	public Object bodyOut;
	/**
	 * 应答结果（SoapPrimitive），由HttpTransportSE填入
	 */
	public Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}
	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
	/**
	 * Returns bodyIn as it is and never throws SoapFault, unlike ksoap2.
	 */
	public Object getResponse() {
		return bodyIn;
	}
}
