/*
 * Builds a list row that pairs a name with an optional value text, a check icon, a leading icon, a
 * value icon and a trailing arrow, plus a nested variant whose arrow is hidden. The constructors
 * store the value and the arrow visibility. initView reuses or inflates the row layout, finds each
 * child by id and fills it from the public fields. Changes to those fields therefore show on the
 * next bind, except setValueColor, which calls refreshView when the color really changes.
 * Subclasses can change the layout through getLayoutId, the shown value through getValue and the
 * name color through getNameColor.
 */
package com.syrovia.view.menu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ColorResources;
import app.resources2.LayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.view.ViewUtils;

/**
 * 名称+值类型的列表条目
 */
public abstract class NameValueItem extends ItemBase {
    /**
     * Applied to the optional "required" marker on every bind, so the marker stays hidden unless a
     * caller changes this value.
     */
    public int requiredVisibility = View.GONE;
    /**
     * 名称显示颜色
     */
    public int nameColor = ResourceUtils.getColor(ColorResources.iOS_darkGary_color);
    /**
     * 值显示颜色
     */
    public int valueColor = ResourceUtils.getColor(ColorResources.iOS_listValueColor);
    /**
     * Set on the check icon on every bind; null removes a listener left on a reused view.
     */
    public View.OnClickListener checkIconListener;
    /**
     * 值内容
     */
    public Object value;
    /**
     * 值图标
     */
    public Object valueIcon;
    public View.OnClickListener valueIconListener;

    /**
     * Also controls whether the value text can be clicked: initView routes value clicks to this
     * item only when this is VISIBLE.
     */
    public int endIconVisibility;

    /**
     * 选中图标颜色
     */
    public int checkIconColor = ResourceUtils.getColor(ColorResources.iOS_listValueColor);
    /**
     * When non-null, initView sets it as the check icon background and makes the icon visible.
     */
    private  Drawable checkIconBackground;

    /**
     * Passes null as the first argument, the name as the second and the information as the value;
     * the next constructor then leaves the end arrow VISIBLE.
     */
    public NameValueItem(CharSequence name, CharSequence information) {
        this(null, name, information);
    }

    public NameValueItem(Object name, Object valueAndName, Object value) {
        this(name, valueAndName, value, View.VISIBLE);
    }


    /**
     * The first two arguments go to ItemBase unchanged; this class only keeps the value and the
     * arrow visibility.
     */
    public NameValueItem(Object name, Object valueAndName, Object value, int endIconVisibility) {
        super(name, valueAndName);
        this.value = value;
        this.endIconVisibility = endIconVisibility;
    }

    protected int getLayoutId() {
        return LayoutRes.layout_item_namevalue_ios;
    }

    /**
     * 获取该条目的值
     *
     * @return value
     */
    protected Object getValue() {
        return value;
    }

    /**
     * 设值内容字体颜色
     */
    public NameValueItem setValueColor(int color) {
        // Does nothing if the color is unchanged, so no extra refresh happens; returns this so
        // calls can be chained.
        if (valueColor != color) {
            valueColor = color;
            refreshView();
        }
        return this;
    }

    /**
     * Colour of the name text; subclasses may give their own.
     */
    public int getNameColor() {
        return nameColor;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        // 初始化界面及数据
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        ImageView ivCheckIcon = convertView.findViewById(ViewIds.listitem_icon_check);
        ImageView ivBeginIcon = convertView.findViewById(ViewIds.listitem_icon_begin);
        TextView nameView = convertView.findViewById(ViewIds.listitem_name);
        TextView requiredView = convertView.findViewById(ViewIds.listitem_required);
        TextView valueView = convertView.findViewById(ViewIds.listitem_value);
        ImageView ivValueIcon = convertView.findViewById(ViewIds.listitem_icon_value);
        ImageView ivEndIcon = convertView.findViewById(ViewIds.listitem_icon_end);
        // Without a name view the row cannot be bound, so null is returned before anything else is
        // touched. The begin icon, value and end views are used below without null checks, so a
        // layout that has a name view must also provide them.
        if (nameView == null)
            return null;

        if (ivCheckIcon != null) {
            // The background is applied only when one is set; otherwise the icon keeps the
            // visibility from the layout or an earlier bind.
            if(checkIconBackground != null){
                ivCheckIcon.setBackground(checkIconBackground);
                ivCheckIcon.setVisibility(View.VISIBLE);
            }
            ivCheckIcon.setColorFilter(checkIconColor);
            ivCheckIcon.setOnClickListener(checkIconListener);
        }
        ivBeginIcon.setVisibility(ViewUtils.setImageContent(ivBeginIcon, beginIcon) ? View.VISIBLE : View.GONE);
        ViewUtils.setTextContent(nameView, getShownName());
        nameView.setTextColor(getNameColor());
        // Limits the name width. It uses the full screen width when there is no value and no value
        // icon, and otherwise 80%: for example, 1080 px gives 864 px. The cast requires the
        // parent's context to be an Activity.
        DisplayMetrics display = new DisplayMetrics();
        ((Activity) parent.getContext()).getWindowManager().getDefaultDisplay().getMetrics(display);
        if (value == null && valueIcon == null) {
            nameView.setMaxWidth(display.widthPixels);
        } else {
            nameView.setMaxWidth((int) (display.widthPixels * 0.8));
        }
        if (requiredView != null)
            requiredView.setVisibility(requiredVisibility);
        // The value text is shown only when setTextContent reports content. It is clickable only
        // while the end arrow is VISIBLE.
        if (ViewUtils.setTextContent(valueView, getValue())) {
            valueView.setVisibility(View.VISIBLE);
            valueView.setOnClickListener(endIconVisibility == View.VISIBLE ? this : null);
            valueView.setClickable(endIconVisibility == View.VISIBLE);
        } else
            valueView.setVisibility(View.GONE);
        valueView.setTextColor(valueColor);
        // The value icon is optional in the layout; it is shown only when setImageContent reports
        // an image.
        if (ivValueIcon != null) {
            ivValueIcon.setVisibility(ViewUtils.setImageContent(ivValueIcon, valueIcon) ? View.VISIBLE : View.GONE);
            ivValueIcon.setOnClickListener(valueIconListener);
        }
        ivEndIcon.setVisibility(endIconVisibility);
        return convertView;
    }

    /**
     * 去掉该类型的末尾输入箭头
     *
     */
    public static class NameValueItemNoEnd extends NameValueItem {
        /**
         * Shifts the arguments in the same way as the outer two-argument constructor, but ends
         * with the arrow GONE.
         */
        public NameValueItemNoEnd(CharSequence name, CharSequence information) {
            this(null, name, information);
        }

        /**
         * GONE hides the arrow and also makes the value text not clickable in initView.
         */
        public NameValueItemNoEnd(Object name, Object valueAndName, Object value) {
            super(name, valueAndName, value, View.GONE);
        }
    }
}
