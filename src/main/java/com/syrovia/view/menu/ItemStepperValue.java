/*
 * A menu row with a name, a value label, an optional begin icon and an IOSStepperView that steps
 * an integer between a minimum and a maximum. The item's three int fields are the state; the
 * setters change a field only when the new value differs, then call refreshView. While the row is
 * attached to a window, a stepper change is written back through setValue and then passed to
 * onChanged. The inherited progress listener is pushed onto the stepper whenever getStepperView
 * runs, so a new listener reaches a view that is already bound.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.OnOpeProgressListener;
import com.syrovia.view.R;
import com.syrovia.view.ios.IOSStepperView;
import com.syrovia.view.ios.IOSStyleView;

/**
 * 步进选值菜单项
 */
public class ItemStepperValue extends ItemBase {

    public ItemStepperValue(Object shownName, int value, int minValue, int maxValue) {
        this(null, shownName, value, minValue, maxValue);
    }

    public ItemStepperValue(Object beginIcon, Object shownName, int value, int minValue, int maxValue) {
        super(beginIcon, shownName);
        itemValue = value;
        itemMinValue = minValue;
        itemMaxValue = maxValue;
    }

    /**
     * 当前值
     */
    public int itemValue;

    /**
     * 获取当前值
     */
    public int getValue() {
        return itemValue;
    }

    /**
     * 设置当前值
     */
    public void setValue(int value) {
        // Only a real change triggers refreshView; setting the same value costs nothing.
        if (itemValue != value) {
            itemValue = value;
            refreshView();
        }
    }

    /**
     * 最小值
     */
    public int itemMinValue;

    /**
     * 设置最小值
     */
    public void setMinValue(int minValue) {
        if (itemMinValue != minValue) {
            itemMinValue = minValue;
            refreshView();
        }
    }

    /**
     * 最大值
     */
    public int itemMaxValue;

    /**
     * 设置最大值
     */
    public void setMaxValue(int maxValue) {
        if (itemMaxValue != maxValue) {
            itemMaxValue = maxValue;
            refreshView();
        }
    }

    /**
     * Besides returning the view, each call re-attaches the current opeProgressListener, and
     * setOpeProgressListener relies on this.
     */
    public IOSStepperView getStepperView() {
        IOSStepperView switcher = getChild(R.id.listitem_stepper);
        if (switcher != null) {
            switcher.setOpeProgressListener(opeProgressListener);
        }
        return switcher;
    }

    protected Object getShownValue() {
        return itemValue + "";
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_item_steppervalue, null);
        }

        final ImageView begin_icon_view = (ImageView) convertView
                .findViewById(R.id.listitem_icon_begin);
        final TextView name_view = (TextView) convertView.findViewById(R.id.listitem_name);
        final TextView value_view = (TextView) convertView.findViewById(R.id.listitem_value);
        final IOSStepperView stepper_view = (IOSStepperView) convertView.findViewById(R.id.listitem_stepper);
        if (name_view == null) {
            return null;
        }

        // The value is pushed before the bounds, so the stepper receives itemValue while it still
        // has its previous limits.
        stepper_view.setValue(itemValue);
        stepper_view.setMinValue(itemMinValue);
        stepper_view.setMaxValue(itemMaxValue);
        stepper_view.setOpeProgressListener(opeProgressListener);

        // The fields are re-read from the stepper, so whatever the view holds after the three
        // setters becomes the item's state and the value label shown below matches it.
        itemValue = stepper_view.getValue();
        itemMinValue = stepper_view.getMinValue();
        itemMaxValue = stepper_view.getMaxValue();

        begin_icon_view.setVisibility(DzView.setViewContent(begin_icon_view, beginIcon) ? View.VISIBLE : View.GONE);

        DzView.setViewContent(name_view, getShownName());
        // Shows itemValue as decimal text, for example "5"; the label hides when setViewContent
        // reports nothing was set.
        value_view.setVisibility(DzView.setViewContent(value_view, getShownValue()) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    @Override
    protected void onAttachedToWindow(View view) {
        super.onAttachedToWindow(view);

        IOSStepperView stepper_view = getStepperView();
        if (stepper_view != null) {
            stepper_view.setOnChangedListener(new IOSStyleView.OnSelectionChanged() {
                @Override
                public void onChanged(View view, int group, int selection, IOSStyleView.OnChangeType changeType) {
                    if (getView() != null) {
                        // Stores the new value first, so code in onChanged already sees the
                        // updated getValue().
                        setValue(selection);
                        ItemStepperValue.this.onChanged(view, group, selection, changeType);
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow(View view) {
        IOSStepperView stepper_view = getStepperView();
        if (stepper_view != null) {
            stepper_view.setOnChangedListener(null);
        }
        super.onDetachedFromWindow(view);
    }

    /**
     * Sets the operation progress listener.
     *
     * @param listener The listener.
     */
    @Override
    public void setOpeProgressListener(OnOpeProgressListener listener) {
        // Ignores the same listener instance; for a new one, the base class stores it and the
        // getStepperView call pushes it onto a bound stepper.
        if (opeProgressListener != listener) {
            super.setOpeProgressListener(listener);
            // 将新的监听器同步到步进控件
            getStepperView();
        }
    }

    /**
     * Hook called after each stepper change has been stored; it does nothing by default.
     */
    protected void onChanged(View view, int group, int selection, IOSStyleView.OnChangeType changeType) {
    }
}
