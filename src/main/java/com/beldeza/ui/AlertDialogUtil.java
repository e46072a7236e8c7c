/*
 * Shows an alert dialog that, for the "network" type, lets the user try to switch on mobile data
 * or Wi-Fi, then either runs a callback or asks again. The button listeners store whether enabling
 * succeeded in static flags, and the dismiss listener reads and resets them. Any other dialogType
 * gives buttons that only close the dialog.
 */
package com.beldeza.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.beldeza.utils.NetworkController;

public class AlertDialogUtil {
	
	/**
	 * Shared by every dialog this class shows; onDismiss clears both, so one dialog's result does
	 * not carry into the next.
	 */
	private static boolean apnEnabled = false;
	private static boolean wifiEnabled = false;

	/**
	 * 提示激活网络(GPRS/WIFI)对话框
	 * 
	 * @param context
	 * @param title  标题
	 * @param message  描述内容
	 * @param btn1Text 
	 * @param btn2Text
	 */
	public static void showAlertDialog(final Activity context,final Runnable run,String title,String message,String btn1Text,String btn2Text,final String dialogType)
	{
		AlertDialog.Builder notice=new AlertDialog.Builder(context);
		notice.setIcon(android.R.drawable.ic_dialog_alert);
		notice.setTitle(title).setMessage(message);

		notice.setNegativeButton(btn1Text,new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if("network".equals(dialogType))
				{

					apnEnabled = NetworkController.setMobileNetEnable(context);
	
				}
			}
		});
		
		notice.setPositiveButton(btn2Text,new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if("network".equals(dialogType))
				{

					WifiManager wifi_manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

					// True means the request to switch Wi-Fi on was accepted, not that a
					// connection exists yet.
					wifiEnabled = wifi_manager.setWifiEnabled(true);

				}
			}
		});

		notice.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if("network".equals(dialogType))
				{
					boolean networkOpened = apnEnabled || wifiEnabled;
					apnEnabled = wifiEnabled = false; // 每次对话框重新判断
					if(networkOpened)
					{
						Handler handler = new Handler();
						// The Handler binds to the thread running onDismiss, so run executes there
						// after a 2000 ms delay rather than at once.
						handler.postDelayed(run, 2000);
					}
					else
					{
						// Neither switch reported success, including a dismissal with no button
						// pressed, so the same prompt reopens; this repeats until one switch
						// succeeds.
						showAlertDialog(context,run,"温馨提示","当前无可用网络，选择打开网络开关","GPRS","WIFI","network");
					}
				}
			}
		});

		notice.show();
	}

}
