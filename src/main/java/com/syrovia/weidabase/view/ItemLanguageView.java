/*
 * A menu list item that shows a name, an optional leading icon, a value text and, if requested at
 * construction, a trailing icon. setValue stores a new value and asks the base class to refresh
 * only when the value really changes. initView fills the layout from the stored name, icon and
 * value, inflating it only when no reusable rootView is passed in.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DzView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

/**
 * 多语言列表item
 */
public class ItemLanguageView extends ItemBase {
    public Object itemValue;
    private boolean endIconVisible;

    protected ItemLanguageView(Object name, Object icon, Object value, boolean endIconVisible) {
        super(name, icon);
        this.itemValue = value;
        this.endIconVisible = endIconVisible;
    }

    /**
     * Refreshes only on a real change: a null clears a non-null value, and a non-null value is
     * compared first by identity and then by equals, so an equal value triggers no refresh.
     * Returns this so calls can be chained.
     */
    public ItemLanguageView setValue(Object value) {
        if (value == null) {
            if (this.itemValue != null) {
                this.itemValue = null;
                refreshView();
            }
        } else if (value != this.itemValue && !value.equals(this.itemValue)) {
            this.itemValue = value;
            refreshView();
        }
        return this;
    }

    protected Object getShownValue() {
        return itemValue;
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_language_value;
    }

    @Override
    protected View initView(View rootView, final ViewGroup parent) {
        if (rootView == null)
            rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        IOSImageView beginIconView = (IOSImageView) rootView.findViewById(R.id.listitem_icon_begin);
        View paddingView = rootView.findViewById(R.id.padding_value_right);
        IOSTextView nameView = (IOSTextView) rootView.findViewById(R.id.listitem_name);
        IOSTextView valeView = (IOSTextView) rootView.findViewById(R.id.listitem_value);
        IOSImageView endIconView = (IOSImageView) rootView.findViewById(R.id.listitem_icon_end);

        // The leading icon is shown only when DzView.setViewContent returns true for beginIcon,
        // and is removed from layout (GONE) otherwise.
        if (DzView.setViewContent(beginIconView, beginIcon)) {
            beginIconView.setVisibility(View.VISIBLE);
        } else {
            beginIconView.setVisibility(View.GONE);
        }
        DzView.setViewContent(nameView, getShownName());
        DzView.setViewContent(valeView, getShownValue());

        // Exactly one of the trailing icon and the right padding view is visible at any time,
        // chosen by the flag fixed in the constructor.
        if (endIconVisible) {
            endIconView.setVisibility(View.VISIBLE);
            paddingView.setVisibility(View.GONE);
        } else {
            endIconView.setVisibility(View.GONE);
            paddingView.setVisibility(View.VISIBLE);
        }

        return rootView;
    }
}
