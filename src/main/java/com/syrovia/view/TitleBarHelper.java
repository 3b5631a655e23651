/*
 * Static helpers for a title bar and the system bars. initTitleBar finds back and option buttons
 * by id inside a given view and routes their clicks to the activity, using DzActivity's handlers
 * when the activity is one. The other methods read system bar heights from the platform's
 * dimension resources and make the status bar transparent.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 标题栏辅助类：把标题栏中的返回键和选项按钮的点击交给所在的界面，并给出系统状态栏、导航栏的高度。
 */
public final class TitleBarHelper {

    private TitleBarHelper() {
    }

    /**
     * 为标题栏（或含标题栏的布局）中的返回键和选项按钮设置点击处理。
     */
    public static void initTitleBar(View titleView, final Activity activity) {
        // With a null view or activity nothing is wired and no error is raised.
        if (titleView == null || activity == null) {
            return;
        }
        // All three back-button ids share this listener; a DzActivity uses navigateBack, and any
        // other activity uses onBackPressed.
        View.OnClickListener back = v -> {
            if (activity instanceof DzActivity) {
                ((DzActivity) activity).navigateBack();
            } else {
                activity.onBackPressed();
            }
        };
        setClick(titleView, ViewIds.title_backicon, back);
        setClick(titleView, ViewIds.title_backtext, back);
        setClick(titleView, ViewIds.title_backicon_only, back);
        // Option buttons are wired only for DzActivity, because only it has handlers for them.
        if (activity instanceof DzActivity) {
            final DzActivity dzActivity = (DzActivity) activity;
            setClick(titleView, ViewIds.title_option, dzActivity::onTitleOptionClick);
            setClick(titleView, ViewIds.title_option_2, dzActivity::onTitleOption2Click);
            setClick(titleView, ViewIds.title_option_3, dzActivity::onTitleOption3Click);
        }
    }

    public static void setup(View titleView, Activity activity) {
        initTitleBar(titleView, activity);
    }

    private static void setClick(View parent, int id, View.OnClickListener listener) {
        // Ids absent from this layout are skipped, so one call works for layouts that hold any
        // subset of the buttons.
        View view = parent.findViewById(id);
        // 已经由界面自己设置了点击处理的按钮不再覆盖。
        if (view != null && !view.hasOnClickListeners()) {
            view.setOnClickListener(listener);
        }
    }

    private static int getSystemDimen(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "dimen", "android");
        // Looks up the framework dimension by name and returns 0 when the platform has no such
        // resource.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    public static int getBarHeight(Activity activity) {
        return getStatusBarHeight(activity);
    }

    /**
     * 让状态栏透明显示在界面上方。
     */
    public static void setupStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // These flags lay the content out behind the status bar, so a layout may need top padding
        // such as getStatusBarHeight to keep its title clear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
    }
}
