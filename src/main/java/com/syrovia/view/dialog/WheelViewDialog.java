/*
 * Dialog that shows a WheelViewFragment starting at a given value. Each change on the wheel
 * overwrites currentValue through a callback. Confirm then reports that value to the listener, and
 * cancel reports nothing from this class.
 */
package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.fragment.WheelViewFragment;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;

import java.util.List;

public class WheelViewDialog extends DzDialogFragment {

    private final String title;
    private final List values;
    private final WheelSelectListener listener;
    /**
     * Starts as the constructor value, so confirming without touching the wheel reports that
     * starting value.
     */
    private int currentValue;

    public WheelViewDialog(String title, int currentValue, List values, WheelSelectListener listener) {
        this.title = title;
        this.currentValue = currentValue;
        this.values = values;
        this.listener = listener;
    }

    @Override
    protected int dialogStyle() {
        return 1;
    }

    @Override
    protected Fragment getFragment() {
        // Passing the field means a fragment built again opens at the last selected value.
        return new WheelViewFragment(currentValue, values, value -> currentValue = value);
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected float getWidthRatio() {
        return 0.95F;
    }

    @Override
    protected boolean shownTopLine() {
        return true;
    }

    @Override
    protected String getCancelButtonText() {
        return ResourceUtils.getString(StringResources.DzCommon_cancel);
    }

    @Override
    protected String getConfirmButtonText() {
        return ResourceUtils.getString(StringResources.DzCommon_confirm);
    }

    @Override
    protected void onConfirmClick() {
        // The listener runs only after the base confirm handling.
        super.onConfirmClick();
        if (listener != null) {
            listener.onValueConfirmed(currentValue);
        }
    }

    public interface WheelSelectListener {
        void onValueConfirmed(int value);
    }

    /**
     * 以onItemClick接收确定的位置的监听接口。
     */
    public interface OnWheelItemClickListener extends WheelSelectListener {
        void onItemClick(int which);

        @Override
        default void onValueConfirmed(int value) {
            // The confirmed value is forwarded unchanged. A lambda for onItemClick can therefore
            // stand in for a WheelSelectListener.
            onItemClick(value);
        }
    }
}
