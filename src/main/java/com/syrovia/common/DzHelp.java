/*
 * Static helpers for Android UI work: reading display metrics with a zero fallback, converting
 * between dp and pixels, and applying a standard single-line, 15sp, Done-action setup to EditText
 * fields. They also filter typed characters by whether DzString counts them as Chinese, tint
 * CheckBox icons, size ImageViews, and format strings and doubles for display. The class keeps no
 * fields. The shorter getValue overloads and the four-argument boolean setEditText pass default
 * arguments on to fuller variants.
 */
package com.syrovia.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * 文件说明：辅助类
 *
 */
public class DzHelp {

    public static int getWidth(Context context) {

        // A null context yields 0 rather than an exception; the other metric getters below use the
        // same null and missing-metrics fallback.
        if (context == null)
            return 0;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {

            return displayMetrics.widthPixels;
        }

        return 0;
    }

    public static int getHeight(Context context) {

        if (context == null)
            return 0;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {

            return displayMetrics.heightPixels;
        }

        return 0;
    }

    public static float getDensity(Context context) {

        if (context == null)
            return 0;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {

            return displayMetrics.density;
        }

        return 0;
    }

    public static int getDensityDpi(Context context) {

        if (context == null)
            return 0;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {

            return displayMetrics.densityDpi;
        }

        return 0;
    }

    public static float getScaledDensity(Context context) {

        if (context == null)
            return 0;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {

            return displayMetrics.scaledDensity;
        }

        return 0;
    }

    public static int dip2px(Context context, float dipValue) {

        // Unlike the metric getters there is no null check on context. Adding 0.5 before the int
        // cast rounds to nearest: 10dp at density 2.75 is 27.5 + 0.5 = 28.0, giving 28px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same +0.5 rounding: 100px at density 2.75 is 36.36 + 0.5,
        // truncated to 36dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 函数说明：初始化edit_text样式
     */
    public static void setEditText(EditText edit, String hint, String value, boolean decimal) {
        // Defaults single to true, so fields set up through this overload are always single-line.
        setEditText(edit, hint, value, decimal, true);
    }

    /**
     * 函数说明：初始化edit_text样式
     */
    public static void setEditText(EditText edit, String hint, String value, boolean decimal, boolean single) {

        if (!TextUtils.isEmpty(hint))
            edit.setHint(hint);

        // When single is false nothing is done here, so any multi-line setting already on the view
        // is kept.
        if (single) {
            edit.setMaxLines(1);
            edit.setSingleLine();       //设置单行输入
        }

        // TextView.setTextSize(float) takes scaled pixels, so this is 15sp.
        edit.setTextSize(15);           //设置文字大小

        // With decimal false the current input type is left as it is; only true switches to number
        // input that accepts a decimal point.
        if(decimal) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);     //设置输入模式为带小数的数字输入
        }
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);     //显示按钮为完成

        // An empty or null value leaves the field's existing text untouched. setSelection must
        // follow setText, because value.length() is only a valid index once the new text is in
        // place.
        if (!TextUtils.isEmpty(value)) {

            edit.setText(value);

            //设置光标留在editText最后
            edit.setSelection(value.length());
        }
    }

    /**
     * 函数说明：初始化edit_text样式
     */
    public static void setEditText(EditText edit, String hint, String value, int type) {

        if (!TextUtils.isEmpty(hint))
            edit.setHint(hint);

        edit.setMaxLines(1);
        edit.setSingleLine();       //设置单行输入
        edit.setTextSize(15);           //设置文字大小

        // The caller's type replaces the input type outright, unlike the boolean overload.
        edit.setInputType(type);

        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);     //显示按钮为完成

        if (!TextUtils.isEmpty(value)) {

            edit.setText(value);

            //设置光标留在editText最后
            edit.setSelection(value.length());
        }
    }

    /**
     * 函数说明：设置EditText文本过滤器
     *
     */
    public static void setEditTextFilter(EditText edit, boolean filterChinese) {

        // setFilters replaces the whole filter array, so any filters already on the field, such as
        // a length limit, are dropped.
        edit.setFilters(new InputFilter[]{
                new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                        // Each inserted chunk is checked char by char, and one matching char
                        // rejects the whole chunk by returning an empty string; null accepts it as
                        // typed. With filterChinese true, pasted text containing any Chinese char
                        // inserts nothing; with false, any non-Chinese char rejects the chunk.
                        for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        if (filterChinese == DzString.isChinese(c))
                            return "";
                    }

                        return null;
                    }
                }
        });
    }

    /**
     * 函数说明：设置CheckBox样式
     */
    public static void setCheckBox(Activity activity, CheckBox checkBox, int revalresId, int colorstr){

        Drawable drawable = activity.getResources().getDrawable(revalresId);
        // mutate gives this drawable its own state, so the tint applied next does not spread to
        // other views that load the same resource.
        drawable = drawable.mutate();
        drawable = DrawableUtils.tint(drawable, ColorStateList.valueOf(ResourceUtils.getColor(colorstr)));
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size; with empty bounds nothing is drawn. The icon goes in the right-hand slot.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        checkBox.setCompoundDrawables(null, null, drawable, null);
        checkBox.setCompoundDrawableTintList(ColorStateList.valueOf(ResourceUtils.getColor(colorstr)));
        checkBox.setTextColor(ResourceUtils.getColor(colorstr));
    }

    /**
     * 函数说明：设置imageview属性
     */
    public static void setImageView(Activity activity, ImageView imageView, int width, int height, int size, int revalresId){
        // The cast requires the ImageView's parent to be a LinearLayout; other layout params throw
        // ClassCastException. Width, height and left margin are given in dp.
        LinearLayout.LayoutParams imageLp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        imageLp.width = DzDisplay.dip2px(activity, width);   // 设置图片宽
        imageLp.height = DzDisplay.dip2px(activity, height);  //设置图片高
        imageLp.leftMargin = DzDisplay.dip2px(activity, size);
        imageView.setLayoutParams(imageLp);
        // The view is shown only when DzView.setViewContent returns true for the resource;
        // otherwise GONE removes it from layout.
        imageView.setVisibility(DzView.setViewContent(imageView, revalresId) ? View.VISIBLE : View.GONE);
    }

    /**
     * 函数说明：获取指定值
     *
     */
    public static String getValue(String value) {
        return getValue(value, "");
    }

    /**
     * 函数说明：获取指定值
     *
     */
    public static String getValue(String value, String defValue) {
        // The emptiness test runs on DzString.noSpace(value), but the untouched value is what gets
        // returned.
        return TextUtils.isEmpty(DzString.noSpace(value)) ? defValue : value;
    }

    /**
     * 函数说明：获取指定值
     *
     */
    public static String getTrimEnd0Value(double value) {
        // Formats with two fraction digits and no grouping, for example 3.5 as "3.50" in a
        // dot-decimal locale, then passes that string to DzNumber.trimEnd0.
        return DzNumber.trimEnd0(DzHelp.getValue(value, false));
    }

    /**
     * 函数说明：获取指定值
     *
     */
    public static String getValue(double value) {
        return getValue(value, false);
    }

    /**
     * 函数说明：获取指定值
     *
     */
    public static String getValue(double value, boolean grouping) {
        return getValue(value, grouping, 2);
    }

    /**
     * 函数说明：获取指定值
     *
     */
    public static String getValue(double value, boolean grouping, int maxFractionDigits) {

        // The default locale picks the decimal and grouping separators. Equal minimum and maximum
        // fraction digits make the output always carry exactly that many: 7 gives "7.00", and
        // 0.125 rounds HALF_UP to "0.13".
        NumberFormat nf = NumberFormat.getInstance();

        nf.setGroupingUsed(grouping);
        nf.setMinimumFractionDigits(maxFractionDigits);   // 设置保留的小数位数
        nf.setMaximumFractionDigits(maxFractionDigits);
        nf.setRoundingMode(RoundingMode.HALF_UP);          //模式:四舍五入
        return nf.format(value);
    }
}
