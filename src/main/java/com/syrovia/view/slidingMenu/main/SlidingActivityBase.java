package com.syrovia.view.slidingMenu.main;

import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.slidingMenu.SlidingMenu;

/**
 * SlidingMenu library
 * Interface for library communication with SlidingActivities.
 * All SlidingActivities must implement this interface.
 * 
 */
public interface SlidingActivityBase {
	/**
	 * 此方法用于关联Activity的layout布局文件
	 * @param id  layout id 用于关联Activity的layout布局文件
	 */
	public void setBehindContentView(int id);

	/**
	 * 此方法用于关联Activity的layout布局文件
	 * @param v 用于关联Activity的layout布局文件对应的view
	 */
	public void setBehindContentView(View v);

	/**
	 * 此方法用于关联Activity的layout布局文件
	 * @param v 用于关联Activity的layout布局文件对应的view
	 * @param layoutParams view对从的参数
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams);

	/**
	 * @return the SlidingMenu associated with this Activity
	 */
	public SlidingMenu getSlidingMenu();

    /** Toggle the SlidingMenu. If it is open, it will be closed, and vice versa. */
	public void toggle();
	
    /** Close the SlidingMenu and show the content view. */
	public void showContent();

    /** Open the SlidingMenu and show the menu view. */
	public void showMenu();

    /** Open the SlidingMenu and show the secondary (right) menu view. */
	public void showSecondaryMenu();
	
    /**
	 * Enable or disable interaction with all ActionBar items.
	 * 
	 * @param enable true to enable, false to disable
	 */
	public void setSlidingActionBarEnabled(boolean enable);
}
