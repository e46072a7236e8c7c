/*
 * Home screen built inside a SlidingMenu: the x_main layout is the content and x_main_menu is the
 * menu. Every button in both layouts routes to onClick. The menu button toggles the menu, and each
 * menu entry hides the menu and then opens its screen. onResume either finishes a home screen left
 * over from a logout or shows the current static device from BeldeZaApplication. The
 * SlidingActivityBase methods forward to the single slidingMenu field.
 */
package com.beldeza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldeza.R;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ActivityJumpController;
import com.brarivan.SlidingMenu;
import com.brarivan.app.SlidingActivityBase;
import com.cylaria.api.Device;

/**
 * 首页：显示当前设备，侧滑菜单进入各功能界面
 */
public class MainActivity extends Activity implements SlidingActivityBase, View.OnClickListener {

	private SlidingMenu slidingMenu;
	private TextView deviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BeldeZaApplication.getInstance().addActivity(this);
		// Cleared here and checked in onResume, so only a home screen created before a logout will
		// find it set and finish.
		BeldeZaApplication.isUserChanged = false; //新登录的首页
		// The container must exist before setBehindContentView, which dereferences slidingMenu. It
		// must also hold both layouts before the findViewById calls below, because the menu
		// buttons live only in the menu layout.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setContent(getLayoutInflater().inflate(R.layout.x_main, null));
		setContentView(slidingMenu);
		setBehindContentView(R.layout.x_main_menu);
		UiController.setTitle(this, "首页");
		deviceInfo = (TextView) findViewById(R.id.x_main_device);
		int[] ids = { R.id.x_main_menu_bt, R.id.x_menu_device, R.id.x_menu_zone,
				R.id.x_menu_configuration, R.id.x_menu_message, R.id.x_menu_options };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 退出登录前留下的首页不再显示
		if (BeldeZaApplication.isUserChanged) {
			// Return so a finishing screen does not go on to fill in the device text.
			finish();
			return;
		}
		// 当前设备可能在设备列表中被切换
		Device device = BeldeZaApplication.DEVICE;
		// With no current device, a hint replaces the three-line summary. Fields are concatenated
		// as they are, so a null field prints as the text null.
		if (device != null) {
			deviceInfo.setText("当前设备：" + device.getChildPhoneDescrib() + "\n号码："
					+ device.getChildPhoneSIMID() + "\nIMEI：" + device.getChildPhoneIMEI());
		} else {
			deviceInfo.setText("尚未绑定设备，请在菜单“设备管理”中添加");
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for every target except configuration; activityJump skips null extras.
		Bundle bundle = null;
		Class<?> to;
		switch (v.getId()) {
		case R.id.x_main_menu_bt: //菜单
			// Toggling returns early so that no screen is launched.
			toggle();
			return;
		case R.id.x_menu_device: //设备管理
			to = DeviceManageActivity.class;
			break;
		case R.id.x_menu_zone: //区域设置
			to = ZoneListActivity.class;
			break;
		case R.id.x_menu_configuration: //终端配置
			bundle = new Bundle();
			bundle.putInt("deviceId", BeldeZaApplication.deviceID);
			to = ConfigurationManageActivity.class;
			break;
		case R.id.x_menu_message: //消息中心
			to = MessageCenterActivity.class;
			break;
		// Among the registered buttons, only the options entry reaches here.
		default: //更多功能
			to = MoreOptionsActivity.class;
			break;
		}
		// The menu is hidden before leaving, so coming back shows the home content rather than the
		// open menu.
		showContent();
		ActivityJumpController.activityJump(this, to, bundle, false);
	}

	@Override
	public void setBehindContentView(View v) {
		slidingMenu.setMenu(v);
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams) {
		v.setLayoutParams(layoutParams);
		slidingMenu.setMenu(v);
	}

	/**
	 * Inflates with no parent and goes through setBehindContentView(View), which replaces any
	 * earlier menu.
	 */
	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		slidingMenu.showSecondaryMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
		// 本应用没有ActionBar，菜单总是覆盖整个窗口
	}
}
