/*
 * Builds a list row with a name and a SeekBarWithTextView. initView sets the name, a range from 0
 * to maxValue, the current value and whether the number is shown, and passes each user drag to the
 * abstract onValueChanged. setCurrentValue stores the new value and pushes it into the row's seek
 * bar if getChild finds one.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources2.LayoutRes;
import com.syrovia.view.ViewIds;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.seekBar.SeekBarWithTextView;

/**
 * 显示进度条的列表Item
 */
public abstract class SeekBarItem extends ItemBase {

    public int currentValue;
    public int maxValue;
    private final boolean showValue;

    /**
     * Defaults to a maximum of 100 with the number text hidden.
     */
    public SeekBarItem(Object name, Object information, int currentValue) {
        this(name, information, currentValue, 100, false);
    }

    public SeekBarItem(Object name, Object information, int value, int maxValue, boolean showValue) {
        super(name, information);
        this.currentValue = value;
        this.maxValue = maxValue;
        this.showValue = showValue;
    }

    protected int getLayoutId() {
        return LayoutRes.layout_item_seekbar;
    }

    /**
     * Finds the seek bar through getChild by id; the result can be null, and setCurrentValue
     * checks for that.
     */
    protected SeekBarWithTextView getSeekBarView() {
        return (SeekBarWithTextView) getChild(ViewIds.listitem_seekbar);
    }

    protected abstract void onValueChanged(int value);

    /**
     * 设置进度值
     */
    public void setCurrentValue(int value) {
        // An equal value is a no-op. The stored value is also applied on the next initView.
        if (currentValue != value) {
            this.currentValue = value;
            SeekBarWithTextView view = getSeekBarView();
            if (view != null) {
                view.setCurrentValue(currentValue);
            }
        }
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        AutoScaleTextView v = convertView.findViewById(ViewIds.listitem_name);
        if (v == null)
            return null;
        ViewUtils.setTextContent(v, getShownName());
        SeekBarWithTextView seekBarView = convertView.findViewById(ViewIds.listitem_seekbar);
        // The minimum is fixed at 0 before the maximum and current value are set, so the progress
        // equals the value. The current value is set last so it is clamped against the final
        // range.
        seekBarView.setShownValue(showValue);
        seekBarView.setShowPercentage(false);
        seekBarView.setMinValue(0);
        seekBarView.setMaxValue(maxValue);
        seekBarView.setCurrentValue(currentValue);
        // SeekBarWithTextView calls this only for user changes, so setCurrentValue from code never
        // reaches onValueChanged.
        seekBarView.setOnValueChangeListener((value, percentage) -> onValueChanged(value));
        return convertView;
    }
}
