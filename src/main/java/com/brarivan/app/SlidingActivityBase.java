package com.brarivan.app;

import android.view.View;
import android.view.ViewGroup;

import com.brarivan.SlidingMenu;

/**
 * Contract for activities hosting a SlidingMenu. All three setBehindContentView overloads set the
 * menu content, from a view or a layout resource id.
 */
public interface SlidingActivityBase {

	/**
	 * 设置左侧菜单的布局文件
	 * 
	 * @param v
	 *            View
	 */
	public void setBehindContentView(View v);

	/**
	 * 设置左侧菜单的布局文件
	 * 
	 * @param v
	 *            View
	 * @param layoutParams
	 *            ViewGroup.LayoutParams
	 */
	public void setBehindContentView(View v,
			ViewGroup.LayoutParams layoutParams);

	/**
	 * 设置左侧菜单的布局文件
	 * 
	 * @param id
	 */
	public void setBehindContentView(int id);

	public SlidingMenu getSlidingMenu();

	/**
	 * 切换侧边栏的显示状态，若非显示则显示，否则隐藏
	 */
	public void toggle();

	/**
	 * 显示内容
	 */
	public void showContent();

	/**
	 * 显示侧边栏
	 */
	public void showMenu();

	/**
	 * 显示右边菜单
	 */
	public void showSecondaryMenu();

	public void setSlidingActionBarEnabled(boolean enabled);

}
