/*
 * Maps result codes from the platform and its interface to user-facing messages. Codes 1 and 2
 * share a message. Any unlisted code gets a generic text that ends with the number, so 42 gives
 * 未知错误：42.
 */
package com.beldeza.utils;

/**
 * 平台及接口返回码的说明
 */
public class ErrorExplain {

	public static String getErrorExplain(int code) {
		switch (code) {
		case 0:
			return "操作成功";
		case -1:
			return "系统繁忙，请稍后再试！";
		case -2:
			return "网络连接异常！";
		case 1:
		case 2:
			return "该号码已在其它手机上注册，请短信验证";
		case 3:
			return "参数错误";
		case 10:
			return "该号码未注册";
		case 11:
			return "密码错误";
		case 12:
			return "验证码错误或已失效";
		case 13:
			return "该号码已注册";
		case 14:
			return "设备不存在或未绑定";
		case 15:
			return "设备IMEI不能为空";
		case 16:
			return "区域编号须为1-5";
		case 17:
			return "定时间隔须为180-1800秒";
		case 100:
			return "会话已失效，请重新登录";
		default:
			return "未知错误：" + code;
		}
	}
}
