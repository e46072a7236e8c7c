/*
 * Two static helpers over system services. One reports whether an active, connected network
 * exists; the other asks telephony to turn mobile data on and then reports the resulting state.
 */
package com.beldeza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkController {

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 打开移动数据，返回是否已打开
	 */
	public static boolean setMobileNetEnable(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			tm.setDataEnabled(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return tm.isDataEnabled();
	}
}
