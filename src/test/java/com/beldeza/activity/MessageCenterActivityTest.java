/*
 * Checks the message center against the test platform. Messages pushed to the platform's notice
 * endpoint appear in order with title and timestamp, and a tap opens a MessageDialog with the full
 * content. An empty inbox or an unreachable platform leaves the list without an adapter. open
 * clears toasts and waits for one because the screen reports each load, successful or not, with a
 * toast.
 */
package com.beldeza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.beldeza.PlatformTest;
import com.beldeza.R;
import com.beldeza.ui.MessageDialog;

// 任务14：消息中心
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest extends PlatformTest {

	// 设备端替身：给账号发一条平台消息
	private static void notice(String number, String title, String content) throws Exception {
		// Title and content are URL-encoded because they hold Chinese text and '%'; the number is
		// passed as it is.
		URL url = new URL("http://127.0.0.1:8099/notice?number=" + number + "&title=" + URLEncoder.encode(title, "UTF-8")
				+ "&content=" + URLEncoder.encode(content, "UTF-8"));
		// Only the HTTP status is checked; any answer other than 200 fails the test.
		assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static ListView open() {
		ShadowToast.reset();
		ListView list = Robolectric.buildActivity(MessageCenterActivity.class).setup().get().findViewById(R.id.x_message_list);
		// Any toast marks the load as finished, whether it succeeded or failed.
		waitFor("messages", () -> lastToast() != null);
		return list;
	}

	@Test
	public void listsMessagesAndShowsOneInDialog() throws Exception {
		String number = loggedIn(false);
		notice(number, "电量低", "设备电量低于20%");
		notice(number, "离开安全区", "宝贝已离开区域1");
		ListView list = open();
		assertEquals("消息更新成功", lastToast());
		assertEquals(2, list.getAdapter().getCount());
		// populateItems lays out the rows so that getChildAt returns views.
		shadowOf(list).populateItems();
		assertEquals("电量低", text(list.getChildAt(0), R.id.x_message_item_title));
		View row = list.getChildAt(1);
		assertEquals("离开安全区", text(row, R.id.x_message_item_title));
		String time = text(row, R.id.x_message_item_time);
		// The timestamp has the form yyyy-MM-dd HH:mm:ss.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		list.performItemClick(row, 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MessageDialog && d.isShowing());
		// The dialog title is the message title, a space, and the first ten characters of the
		// time, which is the date.
		assertEquals("离开安全区 " + time.substring(0, 10), text(d.getWindow().getDecorView(), R.id.x_message_dialog_title));
		assertEquals("宝贝已离开区域1", text(d.getWindow().getDecorView(), R.id.x_message_dialog_content));
		d.findViewById(R.id.x_message_diaog_cancel).performClick();
		assertFalse(d.isShowing());
	}

	// 无消息：不设列表；平台不可达：显示错误说明
	@Test
	public void noMessagesNoRowsAndErrorShown() {
		loggedIn(false);
		assertNull(open().getAdapter());
		assertEquals("消息更新成功", lastToast());
		// Pointing the client at port 1 makes the request fail; finally restores the 8099 address
		// so later tests reach the platform.
		System.setProperty("cylaria.ws.url", "http://127.0.0.1:1/ClientService");
		try {
			assertNull(open().getAdapter());
			assertEquals("网络连接异常！", lastToast());
		} finally {
			System.setProperty("cylaria.ws.url", "http://127.0.0.1:8099/ClientService");
		}
	}
}
