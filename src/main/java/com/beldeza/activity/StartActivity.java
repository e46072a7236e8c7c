/*
 * Splash screen that, when a network is available on resume, waits one second and then opens
 * UserVerifyActivity; without a network it shows a dialog offering GPRS or Wi-Fi settings and
 * passes it the same jump runnable.
 */
package com.beldeza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.beldeza.R;
import com.beldeza.ui.AlertDialogUtil;
import com.beldeza.utils.ActivityJumpController;
import com.beldeza.utils.NetworkController;

public class StartActivity extends Activity {
	Boolean isFirstUse = false;
	private int duration = 1000;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_start);
		findViewById(R.id.x_start_logo).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		boolean isNetworkAvailable = NetworkController
				.isNetworkAvailable(StartActivity.this);
		if (isNetworkAvailable) {
			// Every resume with a network posts a fresh one-second jump; a pause cancels it.
			handler.postDelayed(jump, duration);
		} else {
			AlertDialogUtil.showAlertDialog(StartActivity.this, jump, "温馨提示",
					"当前无可用网络，选择打开网络开关", "GPRS", "WIFI", "network");
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cancelling here stops the delayed jump from opening the next screen while this one is in
		// the background.
		handler.removeCallbacks(jump);
		super.onPause();
	}

	private Runnable jump = new Runnable() {
		@Override
		public void run() {
			ActivityJumpController.activityJump(StartActivity.this,
					UserVerifyActivity.class, null, true);
		}
	}; 
}
