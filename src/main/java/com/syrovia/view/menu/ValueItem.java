/*
 * A list row with an optional leading icon, a name, a value text and an optional trailing icon.
 * setValue stores a new value and requests a refresh only when it differs by equals, and each bind
 * reads the value again through getValue. Subclasses can swap the layout through getLayoutId and
 * override getValueColor and getValueTextSize, where -1 keeps the layout's setting.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.ColorResources;
import app.resources2.LayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;

/**
 * 右边带文字的列表项
 */
public class ValueItem extends ItemBase {

    public Object value;

    private final boolean showEndIcon;

    public ValueItem(Object name, Object value) {
        this(name, value, true);
    }

    public ValueItem(Object name, Object value, boolean showEndIcon) {
        this(null, name, value, showEndIcon);
    }

    public ValueItem(Object key, Object name, Object value, boolean showEndIcon) {
        super(key, name);
        this.value = value;
        this.showEndIcon = showEndIcon;
    }

    /**
     * The layout must provide the begin icon, name, value and end icon ids, since those views are
     * used without null checks.
     */
    protected int getLayoutId() {
        return LayoutRes.layout_item_common_value;
    }

    /**
     * 获取当前的值
     */
    protected Object getValue() {
        return value;
    }

    /**
     * 修改值
     */
    public ValueItem setValue(Object value) {
        // Null is handled separately so that equals is never called on it, and returning this
        // allows chained calls. Example: calling setValue("A") twice refreshes only the first
        // time.
        if (value == null) {
            if (this.value != null) {
                this.value = null;
                refreshView();
            }
        } else if (!value.equals(this.value)) {
            this.value = value;
            refreshView();
        }
        return this;
    }

    /**
     * A value other than -1 is applied to the name view's text color.
     */
    public int getValueColor() {
        return -1;
    }

    public float getValueTextSize() {
        return -1;
    }

    /**
     * Taps on the leading icon reach onClick here with the whole row; override to handle them
     * apart from row taps.
     */
    public void onBeginIconClick(View view) {
        onClick(view);
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        }
        IOSImageView beginView = view.findViewById(ViewIds.listitem_icon_begin);
        View itemView = view;
        beginView.setOnClickListener(v -> onBeginIconClick(itemView));

        IOSTextView nameView = view.findViewById(ViewIds.listitem_name);
        if (getValueColor() != -1) {
            nameView.setTextColor(this.getValueColor());
        }
        IOSTextView valueView = view.findViewById(ViewIds.listitem_value);
        if (getValueTextSize() != -1) {
           valueView.setTextSize(this.getValueTextSize());
        }
        IOSImageView endView = view.findViewById(ViewIds.listitem_icon_end);

        if (ViewUtils.setImageContent(beginView, beginIcon)) {
            beginView.setVisibility(View.VISIBLE);
        } else {
            beginView.setVisibility(View.GONE);
        }
        ViewUtils.setTextContent(nameView, getShownName());
        ViewUtils.setTextContent(valueView, getValue());
        // showEndIcon also picks the value color: base color beside the trailing icon, gray
        // without it.
        if (showEndIcon) {
            endView.setVisibility(View.VISIBLE);
            valueView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
        } else {
            endView.setVisibility(View.GONE);
            valueView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
        }
        endView.setVisibility(showEndIcon ? View.VISIBLE : View.GONE);

        return view;
    }
}
