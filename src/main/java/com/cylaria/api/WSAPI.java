/*
 * Wraps a SOAP web service as blocking client calls, each returning a WSReturn that holds an error
 * code, the reply's result flag as "true" or "false" text and, for queries, parsed lists. Every
 * public method builds its parameters and passes them with an action name to one of the two
 * callService overloads. It then reads the reply's JSON text with Gson, streaming it in the simple
 * calls and as a tree in the queries. The static activesession is shared state: userLogin replaces
 * it when the code is zero, and every device, zone, history and message call sends its sessionID,
 * so login must come first for those calls to carry the platform's session. Errors raised during
 * the call and the parsing become codes rather than exceptions: most methods give -2 for an
 * IOException and -1 for anything else.
 */
package com.cylaria.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.cylaria.api.socket.Activesession;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 此类提供本平台对外提供的Webservice接口的访问，包括所有应用端可调用的方法
 */
public class WSAPI {
	
	//本类的唯一实例，用于单例模式
	private static  WSAPI instance = null;
	/**
	 * 当前登陆上后，平台分派的会话信息
	 */
	public static Activesession activesession = new Activesession();
	

	// 构造私有，使类只生成一个实例
	private WSAPI() {
	}

	// 获取单例实例
	public static synchronized WSAPI getInstance() {
		// Lazy creation under the class lock, so two threads calling at once cannot each build an
		// instance. The class has only static fields, so the instance is just one shared handle to
		// the methods.
		if (instance == null) {
			instance = new WSAPI();
		}
		return instance;
	}
		
	/**
	 * 使用权验证
	 * <p>
	 * 使用应用程序身份信息SIMID、IMEI、SecurityCode进行使用权的验证
	 * </p>
	 * @param SIMID SIM卡唯一标识，可用手机号码
	 * @param IMEI 手机的IMEI码
	 * @param SecurityCode 应用的安全码
     * @return 错误码及验证结果
	 */
	public WSReturn useAuthentication(String SIMID,String IMEI,String SecurityCode){
		//组装参数并进行接口调用
		String appIdentityJson = ("{'IMEI':'"+IMEI+"','SIMID':'"+SIMID+"','SecurityCode':'"+SecurityCode+"'}").replace("'", "\"");
		// The three identity values travel as one JSON string under a single key, because the map
		// overload of callService sends every entry as a string property.
		Map<String, String> params = new HashMap<String, String>();
		params.put("AppIdentityJson", appIdentityJson);
		// Declared outside the try so the finally block can close it; it stays null when
		// callService throws, which the null check in finally allows for.
		JsonReader jr = null;
		try {
			// Blocking network round trip; the returned text is the SOAP primitive's content,
			// expected to be one JSON object.
			String result = callService("UseAuthentication", params);
			jr = new JsonReader(new StringReader(result));
			jr.beginObject();
			// Defaults that survive when the reply lacks a field: code -1 and an empty result
			// text.
			int retCode = -1;
			String desc = "";
			// Walks the top-level object one name at a time and matches names case-insensitively,
			// so "errorcode" and "ErrorCode" are treated alike.
			while (jr.hasNext()) {
				String nextName = jr.nextName();
				if(nextName.equalsIgnoreCase("ErrorCode")){
					retCode = jr.nextInt();
				}
				if(nextName.equalsIgnoreCase("Result")){
					// The boolean becomes the text "true" or "false" to fit WSReturn's string
					// slot; a value that is not a boolean throws and ends in the -1 branch.
					desc = jr.nextBoolean()+"";
				}
			}
			return new WSReturn(retCode,desc);
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			// Covers the rest, such as an XmlPullParserException from the transport or a wrong
			// token type in the reply; the trace is printed and a fixed -1 result is returned.
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}
		finally{
			// Runs after the return value is already built; a failure while closing is only
			// printed and does not change what the caller gets.
			if(jr != null){
				try {
					jr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	
	/**
	 * 应用登陆验证
	 * <p>
	 * 提供平台用户名，注册密码，以及应用身份信息进行应用登陆验证<br>
	 * 登陆成功后平台分配的SessionID保存在activesession中，供后续操作使用<br>
	 * </p>
	 * @param UserPass 平台注册的用户名和密码
	 * @param appver 应用的版本号
	 * @param SIMID SIM卡唯一标识，可用手机号码
	 * @param IMEI 手机的IMEI码
	 * @param SecurityCode 应用的安全码
     * @return 错误码及登陆结果
	 */
	public WSReturn userLogin(String UserPass,String appver,String SIMID,String IMEI,String SecurityCode){
		// Same identity string as useAuthentication; login adds the account credentials and the
		// app version as two more string entries.
		String appIdentityJson = ("{'IMEI':'"+IMEI+"','SIMID':'"+SIMID+"','SecurityCode':'"+SecurityCode+"'}").replace("'", "\"");
		Map<String, String> params = new HashMap<String, String>();
		params.put("AppIdentityJson", appIdentityJson);
		params.put("UserPass", UserPass);
		params.put("AppVer", appver);

		JsonReader jr = null;
		try {
			String result = callService("UserLogin", params);
			jr = new JsonReader(new StringReader(result));
			jr.beginObject();
			int retCode = -1;
			String desc = "";
			// Stays -1 when the reply has no SessionID field.
			int sessionID = -1;
			while (jr.hasNext()) {
				String nextName = jr.nextName();
				if(nextName.equalsIgnoreCase("ErrorCode")){
					retCode = jr.nextInt();
				}
				if(nextName.equalsIgnoreCase("Result")){
					desc = jr.nextBoolean()+"";
				}
				
				if(nextName.equalsIgnoreCase("SessionID")){
					sessionID = jr.nextInt();
				}
			}
			// Only a zero code replaces the shared session. On any other code the previous
			// activesession, with its earlier sessionID, stays in use for later calls.
			if(retCode == 0){
				// The new session holds the server-assigned id along with the credentials;
				// addDevice and every later query read activesession.sessionID from this object.
				activesession = new Activesession(sessionID, IMEI, SIMID, SecurityCode, UserPass, appver);
			}

			// The session id is not placed on the WSReturn; callers reach it only through the
			// static activesession.
			return new WSReturn(retCode,desc);
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}
		finally{
			if(jr != null){
				try {
					jr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 用户注册
	 * <p>
	 * 提供应用的身份信息数据，用户名及其密码信息，以及通过getIdentifyingCode获取的验证码进行平台注册
	 * </p>
	 * @param SIMID SIM卡唯一标识，可用手机号码<br>
	 * @param IMEI 手机的IMEI码<br>
	 * @param SecurityCode 应用的安全码<br>
	 * @param UserPass 用户注册的用户名和其密码<br>
	 * @param IdentifyingCode 由getIdentifyingCode获取的注册验证码
     * @return 错误码及注册结果
	 */
	public WSReturn useRegister(String SIMID,String IMEI,String SecurityCode,String UserPass,String IdentifyingCode){
		String appIdentityJson = ("{'IMEI':'"+IMEI+"','SIMID':'"+SIMID+"','SecurityCode':'"+SecurityCode+"'}").replace("'", "\"");
		Map<String, String> params = new HashMap<String, String>();
		params.put("AppIdentityJson", appIdentityJson);
		params.put("UserPass", UserPass);
		// Sent as a plain string next to the credentials; the platform checks it against the code
		// requested through getIdentifyingCode.
		params.put("IdentifyingCode", IdentifyingCode);

		JsonReader jr = null;
		try {
			String result = callService("UseRegister", params);
			jr = new JsonReader(new StringReader(result));
			jr.beginObject();
			int retCode = -1;
			String desc = "";
			while (jr.hasNext()) {
				String nextName = jr.nextName();
				if(nextName.equalsIgnoreCase("ErrorCode")){
					retCode = jr.nextInt();
				}
				if(nextName.equalsIgnoreCase("Result")){
					desc = jr.nextBoolean()+"";
				}
			}
			return new WSReturn(retCode,desc);
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}
		finally{
			if(jr != null){
				try {
					jr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 获取验证码
	 * <p>
	 * 根据操作类型请求平台发送相应操作使用的验证码
	 * </p>
	 * @param SIMID SIM卡唯一标识，可用手机号码<br>
	 * @param IMEI 手机的IMEI码<br>
	 * @param SecurityCode 应用的安全码<br>
	 * @param OperatingType 获取验证码的用处类型
     * @return 错误码及请求结果
	 */
	public WSReturn getIdentifyingCode(String SIMID,String IMEI,String SecurityCode,int OperatingType){
		String appIdentityJson = ("{'IMEI':'"+IMEI+"','SIMID':'"+SIMID+"','SecurityCode':'"+SecurityCode+"'}").replace("'", "\"");
		Map<String, String> params = new HashMap<String, String>();
		params.put("AppIdentityJson", appIdentityJson);
		// Turned into text because the map overload carries only string values.
		params.put("OperatingType", OperatingType+"");

		JsonReader jr = null;
		try {
			// The service action is "RequestCode", which differs from this method's Java name.
			String result = callService("RequestCode", params);
			jr = new JsonReader(new StringReader(result));
			jr.beginObject();
			int retCode = -1;
			String desc = "";
			while (jr.hasNext()) {
				String nextName = jr.nextName();
				if(nextName.equalsIgnoreCase("ErrorCode")){
					retCode = jr.nextInt();
				}
				if(nextName.equalsIgnoreCase("Result")){
					desc = jr.nextBoolean()+"";
				}
			}
			return new WSReturn(retCode,desc);
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}
		finally{
			if(jr != null){
				try {
					jr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 添加被监设备到平台
	 * <p>
	 * 登陆成功后，提交被监儿童手机的SIM卡唯一标识，IMEI码以及其描述信息进行添加<br>
	 * </p>
	 * @param SIMID SIM卡唯一标识，可用手机号码
	 * @param IMEI 手机的IMEI码
	 * @param SecurityCode 应用的安全码
	 * @param deviceID 被监设备ID
	 * @param childPhoneDescrib 对当前连接添加的孩子的描述信息
	 * @param childPhoneSIMID 对当前连接添加孩子安装应用所使用的SIM卡的唯一标识
	 * @param childPhoneIMEI 对当前连接添加孩子安装应用所使用的手机的IMEI码
	 * @return 错误码及添加结果，并带有平台返回的设备ID
	 */
	public WSReturn addDevice(String SIMID,String IMEI,String SecurityCode,int deviceID,
			String childPhoneDescrib,String childPhoneSIMID,String childPhoneIMEI){
		String appIdentityJson = ("{'IMEI':'"+IMEI+"','SIMID':'"+SIMID+"','SecurityCode':'"+SecurityCode+"'}").replace("'", "\"");
		// From here on the methods use the list overload, which keeps the order in which
		// properties are added and lets each value keep its own Java type.
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		PropertyInfo pi = new PropertyInfo();
		pi.setName("AppIdentityJson");
		pi.setValue(appIdentityJson);
		params.add(pi);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("DeviceInfoJson");
		// 描述等是用户输入，由Gson转义
		JsonObject deviceInfo = new JsonObject();
		// addProperty quotes and escapes each string value, so a description containing quotes or
		// backslashes still yields a valid JSON object.
		deviceInfo.addProperty("ChildPhoneDescrib", childPhoneDescrib);
		deviceInfo.addProperty("ChildPhoneIMEI", childPhoneIMEI);
		deviceInfo.addProperty("ChildPhoneSIMID", childPhoneSIMID);
		// Added as a JSON number, not as a quoted string.
		deviceInfo.addProperty("DeviceID", deviceID);
		pi1.setValue(deviceInfo.toString());
		params.add(pi1);
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("SessionID");
		// Relies on userLogin having stored a session first.
		pi2.setValue(activesession.sessionID);
		params.add(pi2);
		JsonReader jr = null;
		try {
			String result = callService("AddDevice", params);
			jr = new JsonReader(new StringReader(result));
			jr.beginObject();
			int retCode = -1;
			String desc = "";
			while (jr.hasNext()) {
				String nextName = jr.nextName();
				if(nextName.equalsIgnoreCase("ErrorCode")){
					retCode = jr.nextInt();
				}
				if(nextName.equalsIgnoreCase("Result")){
					desc = jr.nextBoolean()+"";
				}
				if(nextName.equalsIgnoreCase("DeviceID")){
					// Overwrites the parameter, so if the reply has no DeviceID field the caller's
					// own deviceID comes back on the WSReturn unchanged.
					deviceID = jr.nextInt();
				}
			}
			WSReturn wr = new WSReturn(retCode,desc);
			// The device id is attached whatever the code, including failure codes.
			wr.setDeviceID(deviceID);
			return wr;
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}
		finally{
			if(jr != null){
				try {
					jr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 设置被监设备的监听参数
	 * @param deviceID 被监设备ID
	 * @param listenMode 监听模式
	 * @param listenParm 监听参数，原样作为JSON值提交
	 * @return 错误码及设置结果
	 */
	public WSReturn setListen(int deviceID,int listenMode,String listenParm){
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("SessionID");
		pi2.setValue(activesession.sessionID);
		params.add(pi2);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("DeviceID");
		pi1.setValue(deviceID);
		params.add(pi1);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("ParameterJson");
		// Builds an array of name/value pairs. ListenMode is quoted as a JSON string, while
		// listenParm is spliced in bare. For example, mode 1 with listenParm {"t":5} gives
		// [{"ParamName":"ListenMode","ParamValue":"1"},{"ParamName":"ListenParm","ParamValue":{"t":5}}].
		String parameterJson = ("[{'ParamName':'ListenMode','ParamValue':'"+listenMode+"'},{'ParamName':'ListenParm','ParamValue':"+listenParm+"}]").replace("'", "\"");
		pi.setValue(parameterJson);
		params.add(pi);
		JsonReader jr = null;
		try {
			String result = callService("SetListen", params);
			jr = new JsonReader(new StringReader(result));
			jr.beginObject();
			int retCode = -1;
			String desc = "";
			while (jr.hasNext()) {
				String nextName = jr.nextName();
				if(nextName.equalsIgnoreCase("ErrorCode")){
					retCode = jr.nextInt();
				}
				if(nextName.equalsIgnoreCase("Result")){
					desc = jr.nextBoolean()+"";
				}
			}
			return new WSReturn(retCode,desc);
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}
		finally{
			if(jr != null){
				try {
					jr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 设置被监设备电子围栏
	 * <p>
	 * 提交电子围栏模式、围栏索引、中心点经纬度坐标以及半径
	 * </p>
	 * @param zone 电子围栏参数，包括被监设备ID
	 * @return 错误码及设置结果
	 */
	public WSReturn setZone(Zone zone){
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("SessionID");
		pi2.setValue(activesession.sessionID);
		params.add(pi2);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("DeviceID");
		// The device id is taken from the Zone itself, so callers must set it on the zone before
		// this call.
		pi1.setValue(zone.getDeviceID());
		params.add(pi1);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("ParameterJson");
		// Example: mode 1, index 0, longitude 116.3, latitude 39.9 and radius 500 give ZoneMode
		// "1", ZoneIndex 0, Center "116.3,39.9" and Radius 500. ZoneMode and Center are JSON
		// strings, the other two bare numbers, and Center puts longitude first, the same order
		// queryZones splits back.
		String parameterJson = ("[{'ParamName':'ZoneMode','ParamValue':'"+zone.getZoneMode()+"'},{'ParamName':'ZoneIndex','ParamValue':"+zone.getZoneIndex()+"},{'ParamName':'Center','ParamValue':'"+zone.getLongitude()+","+zone.getLatitude()+"'},{'ParamName':'Radius','ParamValue':"+zone.getRadius()+"}]").replace("'", "\"");
		pi.setValue(parameterJson);
		params.add(pi);
		JsonReader jr = null;
		try {
			String result = callService("SetZone", params);
			jr = new JsonReader(new StringReader(result));
			jr.beginObject();
			int retCode = -1;
			String desc = "";
			while (jr.hasNext()) {
				String nextName = jr.nextName();
				if(nextName.equalsIgnoreCase("ErrorCode")){
					retCode = jr.nextInt();
				}
				if(nextName.equalsIgnoreCase("Result")){
					desc = jr.nextBoolean()+"";
				}
			}
			return new WSReturn(retCode,desc);
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}
		finally{
			if(jr != null){
				try {
					jr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 设置被监设备端的基本参数：监控模式及定时监控的间隔时长
	 * @param deviceID 被监设备ID
	 * @param monitoringMode 监控模式
	 * @param interval 定时监控间隔
	 * @return 错误码及设置结果
	 */
	public WSReturn setParameter(int deviceID,int monitoringMode,int interval){
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("SessionID");
		pi2.setValue(activesession.sessionID);
		params.add(pi2);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("DeviceID");
		pi1.setValue(deviceID);
		params.add(pi1);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("ParameterJson");
		// Interval goes in as a JSON string and MonitoringMode as a bare number. For example,
		// interval 60 and mode 2 give
		// [{"ParamName":"Interval","ParamValue":"60"},{"ParamName":"MonitoringMode","ParamValue":2}].
		String parameterJson = ("[{'ParamName':'Interval','ParamValue':'"+interval+"'},{'ParamName':'MonitoringMode','ParamValue':"+monitoringMode+"}]").replace("'", "\"");
		pi.setValue(parameterJson);
		params.add(pi);
		JsonReader jr = null;
		try {
			String result = callService("SetParameter", params);
			jr = new JsonReader(new StringReader(result));
			jr.beginObject();
			int retCode = -1;
			String desc = "";
			while (jr.hasNext()) {
				String nextName = jr.nextName();
				if(nextName.equalsIgnoreCase("ErrorCode")){
					retCode = jr.nextInt();
				}
				if(nextName.equalsIgnoreCase("Result")){
					desc = jr.nextBoolean()+"";
				}
			}
			return new WSReturn(retCode,desc);
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}
		finally{
			if(jr != null){
				try {
					jr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 请求被监设备上报当前位置
	 * @param deviceID 被监设备的设备ID
	 * @return 错误码及请求结果
	 */
	public WSReturn callPostion(int deviceID){
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("SessionID");
		pi2.setValue(activesession.sessionID);
		params.add(pi2);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("DeviceID");
		pi1.setValue(deviceID);
		params.add(pi1);
		JsonReader jr = null;
		try {
			// Only the code and result are read from this reply; no position data is parsed here.
			String result = callService("CallPostion", params);
			jr = new JsonReader(new StringReader(result));
			jr.beginObject();
			int retCode = -1;
			String desc = "";
			while (jr.hasNext()) {
				String nextName = jr.nextName();
				if(nextName.equalsIgnoreCase("ErrorCode")){
					retCode = jr.nextInt();
				}
				if(nextName.equalsIgnoreCase("Result")){
					desc = jr.nextBoolean()+"";
				}
			}
			return new WSReturn(retCode,desc);
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}
		finally{
			if(jr != null){
				try {
					jr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 获取已绑定的设备列表信息
	 * <p>
	 * 每个设备包括设备ID、孩子手机的SIM卡唯一标识、IMEI码、描述信息、是否为管理员以及最后位置<br>
	 * 其中deviceID为当前平台该孩子手机设备的数据ID，用作后续操作需要的参数<br>
	 * </p>
	 * @return 错误码及获取结果，并带有设备列表
	 */
	public WSReturn queryDevices(){
		// Created before the call so an empty list is still attached when the code is nonzero.
		List<Device> devices = new ArrayList<Device>();
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		PropertyInfo pi = new PropertyInfo();
		pi.setName("SessionID");
		pi.setValue(activesession.sessionID);
		params.add(pi);
		try {
			String result = callService("QueryDevices", params);
			JsonParser parser = new JsonParser();
			// Tree parsing: if ErrorCode or Result is missing, get returns null and the following
			// call throws, which ends in the -1 branch.
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			int retCode = jsonObject.get("ErrorCode").getAsInt();
			String desc = jsonObject.get("Result").getAsBoolean()+"";
			if(retCode == 0){
				
				// A code of 0 with no Devices array also ends in -1, because size is called on
				// null.
				JsonArray jsonArray = jsonObject.getAsJsonArray("Devices");
				for (int i = 0; i < jsonArray.size(); i++) {
					Device device = new Device();
					// Each device is added before its fields are filled. Any field that fails
					// aborts the whole call, and the -1 result then carries no device list at all.
					devices.add(device);
					device.setDeviceID(jsonArray.get(i).getAsJsonObject().get("DeviceID").getAsInt());
					device.setChildPhoneSIMID(jsonArray.get(i).getAsJsonObject().get("ChildPhoneSIMID").getAsString());
					device.setChildPhoneDescrib(jsonArray.get(i).getAsJsonObject().get("ChildPhoneDescrib").getAsString());
					device.setChildPhoneIMEI(jsonArray.get(i).getAsJsonObject().get("ChildPhoneIMEI").getAsString());
					device.setAdmin(jsonArray.get(i).getAsJsonObject().get("Admin").getAsBoolean());
					// 最后位置格式：时间,经度,纬度,地址
					JsonElement el = jsonArray.get(i).getAsJsonObject().get("LastPostion");
					// A JSON null leaves the device without a last position. A key missing
					// altogether makes get return null, so this check throws and the call returns
					// -1.
					if(!el.isJsonNull()){
						String pStr = el.getAsString();
						// With the limit of 4, "T,116.3,39.9,Road A, Gate 2" splits into T, 116.3,
						// 39.9 and "Road A, Gate 2". A value with fewer than four parts makes
						// ps[3] throw, and the call returns -1.
						String[] ps = pStr.split(",", 4); // 地址里可有逗号
						Postion postion = new Postion();
						// Uses a dash-separated pattern, unlike queryHistoryData's. It is parsed
						// in the JVM's default time zone, and getTime stores epoch milliseconds.
						SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
						postion.setTime(formatDate.parse(ps[0]).getTime());
						postion.setLongitude(Double.parseDouble(ps[1]));
						postion.setLatitude(Double.parseDouble(ps[2]));
						postion.setAdress(ps[3]);
						device.setLastpostion(postion);
					}


				}
			}

			// The device list is attached whatever the code, so callers should check the code
			// before trusting an empty list.
			WSReturn wr = new WSReturn(retCode,desc);

			wr.setDevices(devices);
			return wr;
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}

	}
	
	/**
	 * 获取最新的应用版本号，以便更新本应用
	 * @return 错误码及获取结果，成功时带有最新版本号
	 */
	public WSReturn queryLastVison(){
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		PropertyInfo pi =new PropertyInfo();
		pi.setName("SessionID");
		pi.setValue(activesession.sessionID);
		params.add(pi);
		try {
			String result = callService("QueryLastVersion", params);
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			int retCode = jsonObject.get("ErrorCode").getAsInt();
			String desc = jsonObject.get("Result").getAsBoolean()+"";
			WSReturn wr = new WSReturn(retCode,desc);
			if(retCode == 0){
				// Read only on code 0, so a failed query leaves the version unset on the WSReturn.
				String lastVison = jsonObject.get("LastVison").getAsString();
				wr.setLastVison(lastVison);
			}
			return wr;
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}

	}
	
	/**
	 * 查询被监设备在指定时间段内的历史定位数据
	 * @param deviceID 被监设备的设备ID
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return 错误码及获取结果，并带有历史定位数据
	 */
	public WSReturn queryHistoryData(int deviceID,String startTime,String endTime){
		List<Postion> historyData = new ArrayList<Postion>();
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("SessionID");
		pi2.setValue(activesession.sessionID);
		params.add(pi2);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("DeviceID");
		pi1.setValue(deviceID);
		params.add(pi1);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("ParameterJson");
		// Both times are quoted and passed as given; this method does not check their format.
		String parameterJson = ("[{'ParamName':'StartTime','ParamValue':'"+startTime+"'},{'ParamName':'EndTime','ParamValue':'"+endTime+"'}]").replace("'", "\"");
		pi.setValue(parameterJson);
		params.add(pi);
		try {
			String result = callService("QueryHistoryData", params);
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			int retCode = jsonObject.get("ErrorCode").getAsInt();
			String desc = jsonObject.get("Result").getAsBoolean()+"";
			if(retCode == 0){
				// ItemCount only gates the read. When it is 0, Items is never touched, so a reply
				// without that array still succeeds.
				int itemCount = jsonObject.get("ItemCount").getAsInt();
				if(itemCount > 0){
					JsonArray jsonArray = jsonObject.getAsJsonArray("Items");
					// The loop runs over the array's size, not ItemCount, so the two need not
					// agree once ItemCount is above zero.
					for (int i = 0; i < jsonArray.size(); i++) {
						Postion p = new Postion();
						historyData.add(p);
						p.setLongitude(jsonArray.get(i).getAsJsonObject().get("lon").getAsDouble());
						p.setLatitude(jsonArray.get(i).getAsJsonObject().get("lat").getAsDouble());
						p.setSrc(jsonArray.get(i).getAsJsonObject().get("src").getAsInt());
						// Uses a pattern with a space and colons, different from the dashed one in
						// queryDevices. It is parsed in the default time zone and stored as epoch
						// milliseconds.
						SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						p.setTime(formatDate.parse(jsonArray.get(i).getAsJsonObject().get("time").getAsString()).getTime());
					}

				}
			}
			// The history list is attached even when empty or when the code is nonzero.
			WSReturn wr = new WSReturn(retCode,desc);
			wr.setHistoryData(historyData);
			return wr;
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}

	}
	
	/**
	 * 查询设备的电子围栏配置信息
	 * <p>
	 * 返回数据按设备分组，每组含设备ID及其围栏列表（围栏索引、模式、半径、中心点经纬度）
	 * </p>
	 * @param deviceID 被监设备的设备ID
	 * @return 错误码及获取结果，并带有电子围栏列表
	 */
	public WSReturn queryZones(int deviceID){
		List<Zone> zones = new ArrayList<Zone>();
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("SessionID");
		pi2.setValue(activesession.sessionID);
		params.add(pi2);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("DeviceID");
		pi1.setValue(deviceID);
		params.add(pi1);
		try {
			String result = callService("QueryZones", params);
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			int retCode = jsonObject.get("ErrorCode").getAsInt();
			String desc = jsonObject.get("Result").getAsBoolean()+"";
			if(retCode == 0){
				// The reply groups zones by device as an outer array of objects, each holding a
				// DeviceID and its own Zones array; the result flattens them into one list.
				JsonArray jsonArray = jsonObject.getAsJsonArray("Zones");
				for (int i = 0; i < jsonArray.size(); i++) {
					// Each zone is tagged with its group's DeviceID from the reply, not with the
					// deviceID argument.
					int groupDeviceID = jsonArray.get(i).getAsJsonObject().get("DeviceID").getAsInt();
					JsonArray ja = jsonArray.get(i).getAsJsonObject().getAsJsonArray("Zones");
					for (int n = 0; n < ja.size(); n++) {
						Zone zone = new Zone();
						zones.add(zone);
						zone.setDeviceID(groupDeviceID);
						zone.setZoneIndex(ja.get(n).getAsJsonObject().get("ZoneIndex").getAsInt());
						zone.setZoneMode(ja.get(n).getAsJsonObject().get("ZoneMode").getAsInt());
						zone.setRadius(ja.get(n).getAsJsonObject().get("Radius").getAsInt());
						
						// 中心点格式：经度,纬度
						String center = ja.get(n).getAsJsonObject().get("Center").getAsString();
						// Split without a limit: "116.3,39.9" gives longitude 116.3 and latitude
						// 39.9. Extra parts are ignored; fewer than two make centers[1] throw and
						// the call returns -1.
						String[] centers = center.split(",");
						zone.setLongitude(Double.parseDouble(centers[0]));
						zone.setLatitude(Double.parseDouble(centers[1]));

					}

				}
				
			}
			
			// The zone list is attached whatever the code, empty when the code is nonzero.
			WSReturn wr = new WSReturn(retCode,desc);
			wr.setZones(zones);
			return wr;
			
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}

	}
	
	/**
	 * 查询指定设备的监护人帐号
	 * @param deviceID 指定的设备ID
	 * @return 错误码及获取结果，属性accountList中为监护人账号的字符串链表
	 */
	public WSReturn queryDeviceBinds(int deviceID){
		List<String> accountList = new ArrayList<String>();
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("SessionID");
		pi2.setValue(activesession.sessionID);
		params.add(pi2);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("DeviceID");
		pi1.setValue(deviceID);
		params.add(pi1);
		try {
			String result = callService("QueryDeviceBinds", params);
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			int retCode = jsonObject.get("ErrorCode").getAsInt();
			String desc = jsonObject.get("Result").getAsBoolean()+"";
			if(retCode == 0){
				// The array is read under the reply key exactly as spelled here. Each entry's
				// Account string is collected in array order.
				JsonArray jsonArray = jsonObject.getAsJsonArray("Bingds");
				for (int i = 0; i < jsonArray.size(); i++) {

					accountList.add(jsonArray.get(i).getAsJsonObject().get("Account").getAsString());
				}
			}
			// The account list is attached even when empty.
			WSReturn wr = new WSReturn(retCode,desc);
			wr.setAccountList(accountList);
			return wr;
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}
	}
	
	/**
	 * 取消设备指定用户绑定关系
	 * @param deviceID 指定要操作的设备ID
	 * @param account 要撤销绑定的账号
	 * @param adminAccount 当前登陆监护人账号
	 * @return 错误码及操作结果
	 */
	public WSReturn cancelDeviceBinds(int deviceID,String account,String adminAccount){
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("SessionID");
		pi2.setValue(activesession.sessionID);
		params.add(pi2);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("DeviceID");
		pi1.setValue(deviceID);
		params.add(pi1);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("Account");
		pi.setValue(account);
		params.add(pi);
		PropertyInfo pi3 = new PropertyInfo();
		pi3.setName("AdminAccount");
		pi3.setValue(adminAccount);
		params.add(pi3);
		try {
			// This method has a single catch: every failure, network errors included, gives -1
			// with its own message and prints no stack trace.
			String result = callService("CancelDeviceBinds", params);
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			int retCode = jsonObject.get("ErrorCode").getAsInt();
			String desc = jsonObject.get("Result").getAsBoolean()+"";
			return new WSReturn(retCode,desc);
		} catch (Exception e) {
			return new WSReturn(-1,"接口调用失败");
		}
	}
	
	/**
	 * 获取最新变动的定位信息及消息
	 * <p>
	 * 获取指定时间之后有变动的设备最后位置以及消息列表
	 * </p>
	 * @param lastTime 本地的最后更新时间
	 * @param isNeedLastPos 是否需要同时获取最后位置
	 * @return 错误码及获取结果，并带有最后位置列表和消息列表
	 */
	public WSReturn getLastMessages(String lastTime, int isNeedLastPos) {
		List<PropertyInfo> params = new ArrayList<PropertyInfo>();
		List<LastPostion> lastPostions = new ArrayList<LastPostion>();
		List<LastMessage> lastMessages = new ArrayList<LastMessage>();
		PropertyInfo pi = new PropertyInfo();
		pi.setName("SessionID");
		pi.setValue(activesession.sessionID);
		params.add(pi);
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("LastTime");
		// The local last-update time is passed as the given string, with no parsing or format
		// check.
		pi1.setValue(lastTime);
		params.add(pi1);
		PropertyInfo pi2 = new PropertyInfo();
		pi2.setName("IsNeedLastPos");
		// The flag is sent as an int property.
		pi2.setValue(isNeedLastPos);
		params.add(pi2);
		try {
			String result = callService("GetLastMessages", params);
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(result).getAsJsonObject();
			int retCode = jsonObject.get("ErrorCode").getAsInt();
			String desc = jsonObject.get("Result").getAsBoolean()+"";
			if(retCode == 0){
				// Both arrays are read on code 0 whatever isNeedLastPos is. If either key is
				// missing, size is called on null and the call returns -1, dropping both lists.
				JsonArray jsonArray = jsonObject.getAsJsonArray("LastPostions");
				for (int i = 0; i < jsonArray.size(); i++) {
					LastPostion lp = new LastPostion();
					lastPostions.add(lp);
					lp.setDeviceID(jsonArray.get(i).getAsJsonObject().get("DeviceID").getAsInt());
					lp.setLat(jsonArray.get(i).getAsJsonObject().get("lat").getAsDouble());
					lp.setLon(jsonArray.get(i).getAsJsonObject().get("lon").getAsDouble());
					// Times stay as the reply's strings here; they are not turned into epoch
					// milliseconds as in queryDevices and queryHistoryData.
					lp.setTime(jsonArray.get(i).getAsJsonObject().get("time").getAsString());
					lp.setSrc(jsonArray.get(i).getAsJsonObject().get("src").getAsInt());
				}
				// Reuses the same variable for the second array; the position loop is already
				// finished.
				jsonArray = jsonObject.getAsJsonArray("LastMessages");
				for (int i = 0; i < jsonArray.size(); i++) {
					LastMessage lm = new LastMessage();
					lastMessages.add(lm);
					lm.setMsgType(jsonArray.get(i).getAsJsonObject().get("MsgType").getAsInt());
					lm.setTitle(jsonArray.get(i).getAsJsonObject().get("Title").getAsString());
					lm.setContent(jsonArray.get(i).getAsJsonObject().get("Content").getAsString());
					lm.setTime(jsonArray.get(i).getAsJsonObject().get("time").getAsString());
				}
			}

			// Both lists are attached whatever the code, empty when the code is nonzero.
			WSReturn wr = new WSReturn(retCode,desc);
			wr.setLastPostions(lastPostions);
			wr.setLastMessages(lastMessages);
			return wr;
		} catch (IOException e) {
			return new WSReturn(-2,"网络连接异常！");
		} catch (Exception e) {
			e.printStackTrace();
			return new WSReturn(-1,"系统繁忙，请稍后再试！");
		}

	}
	
	/**
	 * 调用指定的WebService方法，并返回结果字符串
	 */
	private String callService(String actionName, Map<String, String> params)
			throws HttpResponseException, IOException, XmlPullParserException {
		// 命名空间
		String NAMESPACE = "http://tempuri.org/";
		// 调用的方法名称
		String METHOD_NAME = actionName;
		// EndPoint
		String URL = System.getProperty("cylaria.ws.url", "http://api-host.example/ClientService");
		
		// 指定WebService的命名空间和调用的方法名
		SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
		
		// 添加调用参数
		for (String key : params.keySet()) {
			// Each map entry becomes a string-valued SOAP property. HashMap iteration order is
			// unspecified, so these properties go out in no fixed order, unlike the list overload.
			PropertyInfo pi = new PropertyInfo();
			pi.setName(key);
			pi.setValue(params.get(key));
			rpc.addProperty(pi);
		}
		
		// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER10);
		
		// Both this line and the next set the outgoing body to the same rpc object.
		envelope.bodyOut = rpc;
		
		envelope.setOutputSoapObject(rpc);
		// 创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE ht = new HttpTransportSE(URL);
		// With debug off, the transport keeps no request or response dumps.
		ht.debug = false;
		// The SOAPAction is the namespace plus the service interface plus the method name. The
		// endpoint is re-read from the cylaria.ws.url system property on every call, so changing
		// it affects the next request.
		ht.call(NAMESPACE + "IClientWebService/" + METHOD_NAME, envelope);
		// getResponse returns the body's first property. The cast expects a primitive return
		// value; any other shape throws ClassCastException, which callers report as -1.
		SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
		// Logged only after a successful call, since any exception above skips it.
		System.out.println("调用："+METHOD_NAME);
		
		// The primitive's text is the JSON string that the public methods parse.
		return sp.toString();
	}
	
	/**
	 * 调用指定的WebService方法，并返回结果字符串
	 */
	private String callService(String actionName, List<PropertyInfo> params)
			throws HttpResponseException, IOException, XmlPullParserException {
		// 命名空间
		String NAMESPACE = "http://tempuri.org/";
		// 调用的方法名称
		String METHOD_NAME = actionName;
		// EndPoint
		String URL = System.getProperty("cylaria.ws.url", "http://api-host.example/ClientService");
		
		// 指定WebService的命名空间和调用的方法名
		SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
		

		// Properties are added in list order and keep their own value types, such as int session
		// and device ids, instead of being sent as strings.
		for (PropertyInfo pi : params) {
			rpc.addProperty(pi);
		}

		
		// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER10);
		
		envelope.bodyOut = rpc;
		
		envelope.setOutputSoapObject(rpc);
		// 创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE ht = new HttpTransportSE(URL);
		ht.debug = false;
		// Same action scheme and per-call endpoint lookup as the map overload.
		ht.call(NAMESPACE + "IClientWebService/" + METHOD_NAME, envelope);
		SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
		System.out.println("调用："+METHOD_NAME);
		
		// Returns the reply's text content for the caller to parse.
		return sp.toString();
	}
}
