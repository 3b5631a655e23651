/*
 * Shows and hides the soft keyboard through the InputMethodManager of a view's context. show(View)
 * and hide(View) do the work. hide(Activity) picks the focused view, or the decor view when
 * nothing has focus, and passes it to hide(View). Every other public method forwards to one of
 * these three, and a null view or activity does nothing.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏。
 */
public class DzSoftInput {

    /**
     * The constructor is protected, so callers use the static methods without creating an
     * instance.
     */
    protected DzSoftInput() {
    }

    private static InputMethodManager getManager(Context context) {
        // The cast result may be null, and both callers check for that before use.
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 让控件获得焦点并显示软键盘。
     */
    public static void show(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because showSoftInput acts on the view that has input focus.
        view.requestFocus();
        InputMethodManager manager = getManager(view.getContext());
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 隐藏控件所在窗口的软键盘。
     */
    public static void hide(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = getManager(view.getContext());
        if (manager != null) {
            // hideSoftInputFromWindow works by window token, so any view attached to the window
            // will do.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏界面上的软键盘。
     */
    public static void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // The decor view stands in when nothing has focus, so a window token is still available.
        hide(view != null ? view : activity.getWindow().getDecorView());
    }

    public static void showKeyboard(View view) {
        show(view);
    }

    public static void showSoftInput(View view) {
        show(view);
    }

    public static void hideKeyboard(View view) {
        hide(view);
    }

    public static void hideKeyboard(Activity activity) {
        hide(activity);
    }

    public static void hideSoftInput(View view) {
        hide(view);
    }

    public static void hideSoftInput(Activity activity) {
        hide(activity);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hide(activity);
    }

    public static void hideInputMethod(Activity activity) {
        hide(activity);
    }

    public static void closeKeyboard(Activity activity) {
        hide(activity);
    }
}
