package com.syrovia.view;

import android.content.Context;

/**
 * 系统状态栏的信息。
 */
public final class DzStatus {

    private DzStatus() {
    }

    public static int getStatusBarHeight(Context context) {
        return TitleBarHelper.getStatusBarHeight(context);
    }
}
