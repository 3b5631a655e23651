/*
 * Converts between dp, sp and pixels and reports screen size from display metrics, reads the
 * status bar height and a layout height attribute, and fills in an EditText's hint, text and
 * cursor. Every metrics-based method goes through metrics(), which uses DzApplication.getContext()
 * when the context passed in is null. getStatusBarHeight and getLayoutHeight use the given context
 * directly.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.EditText;

/**
 * Screen size and density of the given context, and the common set-up of input boxes.
 */
public class ScreenUtils {

    protected static DisplayMetrics metrics(Context context) {
        return (context != null ? context : DzApplication.getContext()).getResources().getDisplayMetrics();
    }

    // 屏幕密度（每dp的像素数）
    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static float sp2px(Context context, float sp) {
        // scaledDensity includes the user's font size setting, and the result stays a float
        // without rounding.
        return sp * metrics(context).scaledDensity;
    }

    public static float px2sp(Context context, float px) {
        return px / metrics(context).scaledDensity;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such system dimension exists, and then 0 is returned.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    // 布局属性 android:layout_height 的像素值，未给出或不是尺寸时为 0
    public static int getLayoutHeight(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height});
        try {
            // Index 0 is the only attribute requested. A value that is not a dimension, such as
            // match_parent, makes getDimensionPixelSize throw, and the catch turns that into 0.
            return a.getDimensionPixelSize(0, 0);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Runs on every path, including both returns, so the TypedArray is always recycled.
            a.recycle();
        }
    }

    // 设置输入框的提示、初始文字和是否单行，光标放在文字末尾
    public static void initEditText(EditText editText, String hint, String text, boolean singleLine) {
        // Only a null hint keeps the current one; an empty hint is still set.
        if (hint != null) {
            editText.setHint(hint);
        }
        // With null or empty text the current text and cursor stay as they are.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
        editText.setSingleLine(singleLine);
    }

    // 同上；selectAll 为真时选中全部文字
    public static void setupEditText(EditText editText, String hint, String text, boolean singleLine, boolean selectAll) {
        initEditText(editText, hint, text, singleLine);
        // Runs after initEditText, so the selection replaces the cursor that was placed at the end
        // of the text.
        if (selectAll) {
            editText.selectAll();
        }
    }

    /* 同一操作在调用方使用的其它名称 */
}
