/*
 * Checks application-wide behaviour against the local platform. It covers automatic re-login when
 * a call meets an expired session, and the map key check shown both at start-up and on the zone
 * screen.
 */
package com.beldeza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.beldeza.PlatformTest;
import com.cylaria.api.WSAPI;

@RunWith(RobolectricTestRunner.class)
public class BeldeZaApplicationTest extends PlatformTest {

	// 任务17：会话失效（码100）→ 用保存的号码和密码重新登录
	@Test
	public void expiredSessionLogsInAgain() {
		// Cleared first, so the later re-login can only succeed if registering on screen saved the
		// password.
		BeldeZaApplication.passWord = null;
		String number = registeredOnScreen("secret7");
		int old = WSAPI.activesession.sessionID;
		WSAPI.getInstance().userLogin("secret7", BeldeZaApplication.appver, number, BeldeZaApplication.IMEI,
				BeldeZaApplication.SecurityCode);
		// Putting the superseded id back makes the next call, from MessageCenterActivity, get code
		// 100 and trigger a re-login.
		WSAPI.activesession.sessionID = old; // 新登录已结束旧会话
		Robolectric.buildActivity(MessageCenterActivity.class).setup();
		waitFor("relogin", () -> "登录成功，请重新发起操作".equals(lastToast()));
		assertNotEquals(old, WSAPI.activesession.sessionID);
		assertEquals(0, WSAPI.getInstance().getLastMessages("2014-04-01 00:00:00", 1).getRetCode());
		// 重新登录失败：显示原因，不再反复重试
		BeldeZaApplication.passWord = "wrong77";
		BeldeZaApplication.getInstance().reLogin();
		// ErrorExplain's text for code 11 is expected.
		waitFor("relogin failed", () -> "密码错误".equals(lastToast()));
	}

	// 任务18：应用启动和区域界面都启动地图SDK，替身拒绝授权
	@Test
	public void mapKeyCheckShownAtStartAndOnZoneScreen() {
		BeldeZaApplication app = BeldeZaApplication.getInstance();
		// Must come before any other toast, because it reads the one raised at application start.
		assertEquals("地图授权Key异常：error: 300", lastToast());
		assertFalse(app.m_bKeyRight);
		// Set true so that the later false can only come from the zone screen's own check.
		app.m_bKeyRight = true;
		ShadowToast.reset();
		loggedIn(true);
		Robolectric.buildActivity(SetZoneActivity.class).setup();
		assertTrue(ShadowToast.showedToast("地图授权Key异常：error: 300"));
		assertFalse(app.m_bKeyRight);
	}
}
