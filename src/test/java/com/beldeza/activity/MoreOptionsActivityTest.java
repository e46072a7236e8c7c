/*
 * Covers the more-options screen and the in-app update. The version row asks the platform for its
 * version, the password row opens SMS reset, and logout returns to number check and closes screens
 * left from the old account. UpdateDialog downloads the apk from a local HttpServer whose handler
 * can stop half way on a latch, so progress can be read in mid-transfer. System properties point
 * the WSAPI client and the update URL at these servers and are reset in finally blocks, so later
 * tests use the default platform.
 */
package com.beldeza.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.beldeza.PlatformTest;
import com.beldeza.R;
import com.beldeza.ui.UpdateDialog;
import com.cylaria.api.WSAPI;
import com.sun.net.httpserver.HttpServer;

import platform.PlatformServer;

// 任务15、16：更多功能、升级
@RunWith(RobolectricTestRunner.class)
public class MoreOptionsActivityTest extends PlatformTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static MoreOptionsActivity clickRow(int position) {
		// Builds a fresh options screen; populateItems must run first so the row view exists to
		// click.
		MoreOptionsActivity a = Robolectric.buildActivity(MoreOptionsActivity.class).setup().get();
		ListView list = a.findViewById(R.id.x_options_list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
		return a;
	}

	@Test
	public void versionCheckChangePasswordAndLogout() {
		loggedIn(true);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// A bind-hint screen and a paused home screen play the screens left open from the old
		// account, to show what logout closes.
		Activity hint = Robolectric.buildActivity(DeviceHintActivity.class).setup().get();
		home.pause();
		MoreOptionsActivity a = clickRow(0);
		View row = ((ListView) a.findViewById(R.id.x_options_list)).getChildAt(0);
		// The version check is asynchronous, so the test waits for the label to appear.
		waitFor("version", () -> row.findViewById(R.id.x_option_version).getVisibility() == View.VISIBLE);
		assertEquals("已是最新版本", text(row, R.id.x_option_version));
		// With no update there is nothing to open, so the arrow is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.x_option_arrow).getVisibility());

		((ListView) a.findViewById(R.id.x_options_list)).performItemClick(null, 1, 1);
		assertEquals(2, waitForStart(a, SmsCheckActivity.class).getIntExtra("operatingType", -1));

		a.findViewById(R.id.x_more_logout).performClick();
		waitForStart(a, UserVerifyActivity.class);
		// Logout finishes both the options and hint screens and sets isUserChanged.
		assertTrue(a.isFinishing() && hint.isFinishing() && BeldeZaApplication.isUserChanged);
		// 从号码验证返回：旧账号的首页关闭自己
		home.resume();
		assertTrue(home.get().isFinishing());
		// 没有设备的号码登录 → 绑定提示，当前设备已清空；新首页显示
		String other = newNumber(), code = BeldeZaApplication.SecurityCode;
		// Registering with this phone's IMEI means the login below needs no new-phone
		// verification.
		assertEquals(0, WSAPI.getInstance().getIdentifyingCode(other, BeldeZaApplication.IMEI, code, 0).getRetCode());
		assertEquals(0, WSAPI.getInstance().useRegister(other, BeldeZaApplication.IMEI, code, "secret2",
				server.smsCode(other)).getRetCode());
		BeldeZaApplication.SIMID = other;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", 0)).setup().get();
		((TextView) login.findViewById(R.id.x_login_pass)).setText("secret2");
		login.findViewById(R.id.x_login_sumit).performClick();
		waitForStart(login, DeviceHintActivity.class);
		assertTrue(BeldeZaApplication.DEVICE == null && BeldeZaApplication.deviceID == -1);
		// A home screen built after the new login stays open, unlike the old account's.
		assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
	}

	// 平台版本不同 → 升级对话框；下载中每秒显示进度，文件写入外部存储
	@Test
	public void updateDownloadsWithProgress() throws Exception {
		// A second platform on separate ports reports the version string that the dialog later
		// shows.
		PlatformServer shared = server, other = PlatformServer.start(8199, 19099, "1.0.2#修复定位", null);
		// 下载服务：先发一半，等测试放行；安装那一跳（finished 后）会 System.exit，测试不走到它
		byte[] apk = new byte[4096];
		// Casting i to byte repeats 0 to 255, giving the file known contents to compare after
		// download.
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
		CountDownLatch hold = new CountDownLatch(1);
		// Port 0 asks the system for a free port, read back later through getAddress().getPort().
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/ertongweishi.apk", x -> {
			// Announcing all 4096 bytes up front gives the client the total it uses as the
			// progress maximum.
			x.sendResponseHeaders(200, apk.length);
			OutputStream out = x.getResponseBody();
			out.write(apk, 0, 2048);
			// The flush pushes the first half to the client before the handler blocks.
			out.flush();
			// If interrupted, the handler returns without sending the rest.
			try { hold.await(); } catch (InterruptedException e) { return; }
			out.write(apk, 2048, 2048);
			out.close();
		});
		files.start();
		System.setProperty("cylaria.ws.url", "http://127.0.0.1:8199/ClientService");
		System.setProperty("beldeza.update.url", "http://127.0.0.1:" + files.getAddress().getPort() + "/ertongweishi.apk");
		try {
			// loggedIn works through the server field, so it points at the second platform only
			// for the login.
			server = other; // 在第二个平台上登录
			loggedIn(false);
			server = shared;
			clickRow(0);
			waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
			UpdateDialog ud = (UpdateDialog) ShadowDialog.getLatestDialog();
			assertEquals("发现新版本：V_1.0.2#修复定位", text(ud.getWindow().getDecorView(), R.id.x_update_dialog_desc));

			// Mounted storage lets the download write its file.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			File file = new File(Environment.getExternalStorageDirectory(), "etws/ertongweishi.apk");
			ud.findViewById(R.id.x_update_dialog_confirm).performClick();
			assertEquals("更新开始,请稍后...", lastToast());
			// Cancel is disabled while the download runs.
			assertFalse(ud.findViewById(R.id.x_update_dialog_cancel).isEnabled());
			// The file holds 2048 bytes while the handler is blocked on the latch.
			waitFor("half", () -> file.length() == 2048);
			TextView percent = ud.findViewById(R.id.x_update_dialog_progress_show);
			// Each pass runs one second of looper time so a progress tick can fire; 2048 of 4096
			// bytes gives 50%.
			waitFor("tick", () -> { // 下载未完成时每一跳都安全
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return "完成：50%".equals(percent.getText().toString());
			});
			ProgressBar pb = ud.findViewById(R.id.x_update_dialog_progress);
			assertEquals(4096, pb.getMax());
			assertEquals(2048, pb.getProgress());
			assertEquals(View.INVISIBLE, ud.findViewById(R.id.x_update_dialog_desc).getVisibility());

			// Releases the handler to send the second half.
			hold.countDown();
			waitFor("file", () -> file.length() == 4096); // 只空转，不走下一跳
			// The saved file matches the served bytes exactly.
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		} finally {
			server = shared;
			shadowOf(Looper.getMainLooper().getQueue()).reset(); // 丢掉安装那一跳
			// Released again in case the test failed before doing so, so the handler thread is not
			// left waiting while the server stops.
			hold.countDown();
			files.stop(0);
			other.stop();
			System.setProperty("cylaria.ws.url", "http://127.0.0.1:8099/ClientService");
			System.clearProperty("beldeza.update.url");
		}
	}

	// 无网络 → 提示；服务器无升级文件或存储不可用 → 提示重试，按钮恢复
	@Test
	public void updateWithoutNetworkOrFile() throws Exception {
		Activity a = Robolectric.buildActivity(MoreOptionsActivity.class).setup().get();
		// Built directly with a message, so only the download path runs and the version check is
		// skipped.
		UpdateDialog ud = new UpdateDialog(a, R.style.myDialogTheme);
		ud.show();
		ud.setMessage("发现新版本：V_1.0.2");
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, confirm fails at once with a toast; the saved info is put back
		// below.
		shadowOf(cm).setActiveNetworkInfo(null);
		ud.findViewById(R.id.x_update_dialog_confirm).performClick();
		assertEquals("无可用网络,请检查后重试！", lastToast());

		shadowOf(cm).setActiveNetworkInfo(net);
		// The platform at 8099 has no apk at this path; that failure shows the timeout toast and
		// enables confirm again.
		System.setProperty("beldeza.update.url", "http://127.0.0.1:8099/ertongweishi.apk");
		try {
			ud.findViewById(R.id.x_update_dialog_confirm).performClick();
			waitFor("404", () -> "网络连接超时，请重试".equals(lastToast()));
			assertTrue(ud.findViewById(R.id.x_update_dialog_confirm).isEnabled());
		} finally {
			System.clearProperty("beldeza.update.url");
		}

		// 有升级文件但外部存储不可用 → 提示，进度不再跳，按钮恢复
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/ertongweishi.apk", x -> {
			// A one-byte body is enough for the download to reach the storage check.
			x.sendResponseHeaders(200, 1);
			x.getResponseBody().write(1);
			x.close();
		});
		files.start();
		System.setProperty("beldeza.update.url", "http://127.0.0.1:" + files.getAddress().getPort() + "/ertongweishi.apk");
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			ud.findViewById(R.id.x_update_dialog_confirm).performClick();
			waitFor("no storage", () -> "SdCard不可用,请检查存储！".equals(lastToast()));
			// Idling three seconds lets any queued progress tick run; the description stays
			// visible and cancel is enabled again, so the dialog is back in its first state.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(View.VISIBLE, ud.findViewById(R.id.x_update_dialog_desc).getVisibility());
			assertTrue(ud.findViewById(R.id.x_update_dialog_cancel).isEnabled());
		} finally {
			System.clearProperty("beldeza.update.url");
			files.stop(0);
		}
	}
}
