/*
 * 代替ksoap2库的简易实现，只含WSAPI调用到的成员，按WSAPI的调用写成。
 */
package org.ksoap2.transport;

import java.io.IOException;

/**
 * HTTP状态码不是200
 */
public class HttpResponseException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * No status code is kept, unlike ksoap2's getStatusCode.
	 */
	public HttpResponseException(String message) {
		super(message);
	}
}
