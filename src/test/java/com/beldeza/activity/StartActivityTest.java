/*
 * Drives the launch screen under Robolectric in two network states and checks where it leads. With
 * the default network, the test moves the main looper's clock forward one second. It then expects
 * an intent for UserVerifyActivity and the start screen finishing, and builds that activity on its
 * own to check its title, phone field and submit button. With the active network info set to null,
 * a dialog must be showing. Clicking its positive WIFI button, followed by three seconds of looper
 * time, must also lead to UserVerifyActivity.
 */
package com.beldeza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.beldeza.R;

// 任务1：启动页
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void withNetworkJumpsToNumberCheckAfterOneSecond() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Before any looper time passes, no activity has been started, so the jump is delayed and
		// not made during setup.
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(UserVerifyActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());

		// Built separately because Robolectric only records the started intent and does not launch
		// the activity.
		UserVerifyActivity verify = Robolectric.buildActivity(UserVerifyActivity.class).setup().get();
		assertEquals("号码验证", ((TextView) verify.findViewById(R.id.x_title_text)).getText().toString());
		assertNotNull(verify.findViewById(R.id.x_userverify_phone));
		assertNotNull(verify.findViewById(R.id.x_userverify_sumit));
	}

	@Test
	public void withoutNetworkOffersWifiThenJumps() {
		Context app = RuntimeEnvironment.getApplication();
		// The null network has to be set before setup, because the dialog is already showing once
		// setup returns.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Button wifi = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("WIFI", wifi.getText().toString());
		wifi.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(UserVerifyActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
