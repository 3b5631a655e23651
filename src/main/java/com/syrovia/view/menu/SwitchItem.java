/*
 * A list row with an icon, a name, an optional value text and a switch bound to the checked field.
 * Each bind sets the switch state from isChecked and then installs a listener that forwards user
 * toggles to onCheckedChanged and rewrites the on/off text.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.StringUtils;
import com.syrovia.view.ColorResources;
import app.resources2.LayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.SwitchButton;
import com.syrovia.view.ViewIds;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSStyleView.OnChangeType;

/**
 * 右边带开关的列表项
 */
public abstract class SwitchItem extends ItemBase {

    public boolean checked;

    public String onText;

    public String offText;

    /**
     * Labels chosen by state: index 1 when checked, index 0 when not. When the array is null or
     * has fewer than two entries, no option is shown.
     */
    public Object[] options;

    public SwitchItem(int name, boolean checked) {
        this(null, name, checked);
    }

    public SwitchItem(Object key, Object name, boolean checked) {
        this(key, name, null, null, checked);
    }

    public SwitchItem(Object key, Object name, String onText, String offText, boolean checked) {
        super(key, name);
        this.checked = checked;
        this.onText = onText;
        this.offText = offText;
    }

    protected Object getCurrentOption() {
        if (options != null && options.length >= 2) {
            return options[checked ? 1 : 0];
        }
        return null;
    }

    /**
     * 获取当前的值
     */
    public boolean isChecked() {
        return checked;
    }

    protected void onCheckedChanged(View view, boolean isChecked, OnChangeType type) {

    }

    public void setChecked(boolean newChecked) {
        if (checked != newChecked) {
            checked = newChecked;
        }
    }

    private void updateText(TextView valueView) {
        // Blank when StringUtils reports both texts empty. Otherwise onText or offText is shown by
        // state, even if the chosen one is empty.
        if (StringUtils.isEmpty(onText) && StringUtils.isEmpty(offText)) {
            valueView.setText("");
            return;
        }
        valueView.setText(isChecked() ? onText : offText);
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_switchervalue_ios, null);
        }
        ImageView beginView = view.findViewById(ViewIds.listitem_icon_begin);
        AutoScaleTextView nameView = view.findViewById(ViewIds.listitem_name);
        TextView valueView = view.findViewById(ViewIds.listitem_value);
        updateText(valueView);
        SwitchButton switchView = view.findViewById(ViewIds.listitem_switcher);
        switchView.setColors(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR),
                ResourceUtils.getColor(ColorResources.MY_BACKGROUND_COLOR));
        switchView.setEnabled(true);
        // Cleared first so that setChecked on a recycled switch does not call the listener left by
        // the item that used the view before.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(isChecked());
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // updateText runs after the callback and reads isChecked, so the text follows a toggle
            // only if the callback has updated checked.
            onCheckedChanged(buttonView, isChecked, OnChangeType.UIClick);
            updateText(valueView);
        });
        if (nameView == null) {
            return null;
        }
        if (ViewUtils.setImageContent(beginView, beginIcon)) {
            beginView.setVisibility(View.VISIBLE);
        } else {
            beginView.setVisibility(View.GONE);
        }
        ViewUtils.setTextContent(nameView, getShownName());
        // When an option exists, its text replaces the on/off text written above; otherwise the
        // value view is hidden.
        if (ViewUtils.setTextContent(valueView, getCurrentOption())) {
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setVisibility(View.GONE);

        }
        return view;
    }
}
