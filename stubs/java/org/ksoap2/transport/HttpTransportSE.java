/*
 * 代替ksoap2库的简易实现，只含WSAPI调用到的成员，按WSAPI的调用写成。
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用HTTP POST发送SOAP 1.1请求，取应答中<方法名>Result的文本
 */
public class HttpTransportSE {
	private String url;
	/**
	 * Ignored here; in ksoap2, setting it keeps the request and response text in requestDump and
	 * responseDump.
	 */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		SoapObject rpc = (SoapObject) envelope.bodyOut;
		// 组装请求
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		sb.append("<n0:").append(rpc.getName()).append(" xmlns:n0=\"").append(escape(rpc.getNamespace())).append("\">");
		for (PropertyInfo pi : rpc.getProperties()) {
			sb.append("<n0:").append(pi.getName()).append(">")
					.append(pi.getValue() == null ? "" : escape(pi.getValue().toString()))
					.append("</n0:").append(pi.getName()).append(">");
		}
		sb.append("</n0:").append(rpc.getName()).append("></soap:Body></soap:Envelope>");
		byte[] request = sb.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpResponseException("HTTP request failed, HTTP status: " + status);
			}
			// 解析应答
			NodeList nodes;
			InputStream in = conn.getInputStream();
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				nodes = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", rpc.getName() + "Result");
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new XmlPullParserException("bad SOAP response: " + e);
			} finally {
				in.close();
			}
			if (nodes.getLength() == 0) {
				throw new XmlPullParserException("no " + rpc.getName() + "Result in the SOAP response");
			}
			// Only the text of the first element named after the method plus Result is kept, with
			// no type mapping, whereas ksoap2 parses the whole response body into objects.
			envelope.bodyIn = new SoapPrimitive(nodes.item(0).getTextContent());
		} finally {
			conn.disconnect();
		}
	}

	// XML转义
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
