/*
 * FrameLayout that holds one content view and at most one menu view and switches between them by
 * visibility, without animation. setContent and setMenu replace any earlier view. The show and
 * toggle methods flip the two visibilities, and isMenuShowing reads the menu's visibility as the
 * only state.
 */
package com.brarivan;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：同时持有内容视图和菜单视图，每次只显示其中一个
 */
public class SlidingMenu extends FrameLayout {

	private View content;
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * 设置内容视图
	 */
	public void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		// Index 0 keeps the content beneath any menu that was added earlier.
		addView(v, 0);
	}

	/**
	 * 设置菜单视图（默认隐藏）
	 */
	public void setMenu(View v) {
		if (menu != null) {
			removeView(menu);
		}
		menu = v;
		// Added hidden and last, so it draws above the content when shown.
		v.setVisibility(View.GONE);
		addView(v);
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		}
	}

	public void showContent() {
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
		// Content is shown even when no menu was ever set.
		content.setVisibility(View.VISIBLE);
	}

	/**
	 * 本应用只有一个菜单，右侧菜单即该菜单
	 */
	public void showSecondaryMenu() {
		showMenu();
	}
}
