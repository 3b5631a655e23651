package com.syrovia.view;

import android.app.Activity;
import android.content.Context;

/**
 * 取得Context的辅助类（DzContext的另一组名称）。
 */
public abstract class ContextHelper extends DzContext {

    /**
     * 当前活动的界面，没有时为应用程序Context。
     */
    public static Context getCurrentContext() {
        Context context = getActiveContext();
        return context != null ? context : getApplicationContext();
    }

    public static Context getAppContext() {
        return getApplicationContext();
    }

    public static Context getContext() {
        return getApplicationContext();
    }

    public static Activity getActivityFromContext(Context context) {
        return getActivity(context);
    }
}
