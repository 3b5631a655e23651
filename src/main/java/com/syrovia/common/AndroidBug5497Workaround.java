/*
 * Resizes an activity's content view when the soft keyboard covers part of the window. A layout
 * listener on the first child of the content frame compares the visible window height with the
 * last value seen. On a change, it sets the child's height to either the visible height or the
 * full root height minus any navigation bar, then requests a new layout. Call assistActivity after
 * the content view is set, since the constructor reads the frame's first child and casts its
 * layout params to FrameLayout's.
 */
package com.syrovia.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

	public static void assistActivity (Activity activity) {
		new AndroidBug5497Workaround(activity);
	}
	private View mChildOfContent;
	/**
	 * Starts at zero, so the first layout pass always applies a height.
	 */
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;
	private Activity mActivity;
	private AndroidBug5497Workaround(Activity activity) {
		mActivity = activity;
		FrameLayout content = activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
				.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView()
					.getHeight();
			int navHeight = checkDeviceHasNavigationBar(mActivity) ? getNavigationBarHeight(mActivity) : 0;
			usableHeightSansKeyboard -= navHeight;
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// The keyboard counts as shown only if it hides more than a quarter of the height on a
			// root taller than 1280 px. For example, root 2340, no navigation bar and visible 1400
			// give a difference of 940 > 585, so the height becomes 1400.
			if (heightDifference > (usableHeightSansKeyboard / 4)
					&& usableHeightSansKeyboard > 1280) {
				frameLayoutParams.height = usableHeightSansKeyboard
						- heightDifference;
			} else {
				frameLayoutParams.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
	private int computeUsableHeight() {
		Rect r = new Rect();
		View decorView = mActivity.getWindow().getDecorView();
		decorView.getWindowVisibleDisplayFrame(r);
		// Adding back the decor frame's top makes the result a distance from the window's top
		// edge, not just the visible frame's height.
		int yOffset = r.top;
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top) + yOffset;
	}


	private static int getNavigationBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}

	/**
	 * Detects a navigation bar by looking for a decor child whose resource entry name is
	 * navigationBarBackground.
	 */
	private static boolean checkDeviceHasNavigationBar(Activity activity) {
		boolean hasNavigationBar = false;
		ViewGroup decorViewGroup = (ViewGroup)activity.getWindow().getDecorView();
		for(int i = 0; i < decorViewGroup.getChildCount(); i++){
			View child = decorViewGroup.getChildAt(i);
			final String ID_NAVIGATION_BAR_BG = "navigationBarBackground";
			child.getContext().getPackageName();
			if(child.getId() != View.NO_ID) {
				String idName = activity.getResources().getResourceEntryName(child.getId());
				if(ID_NAVIGATION_BAR_BG.equals(idName)){
					hasNavigationBar = true;
					break;
				}
			}

		}
		return hasNavigationBar;
	}

}
