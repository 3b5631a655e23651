/*
 * Edits the mask of selected QR code controls through a stepper that holds the mask times 1000,
 * from -1 to 7, with -1 shown as the auto label. Each step goes through getRealValue, which snaps
 * to a whole step inside the range, and the result divided by 1000 is written to each
 * QRCodeControl. Tapping the row opens a numeric input dialog that clamps the typed value to the
 * same range. onPropertyChanged reloads the stepper from the owner QR control.
 */
package com.syrovia.weidacore.prop.qrcode;

import android.view.View;

import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidacore.R;

public class PQrMask extends PropertyItem {
    private static final int minValue = -1;
    private static final int maxValue = 7;

    private final CmActivity mActivity;

    public PQrMask(CmActivity activity, PropertyGroup base) {
        super(base);
        mActivity = activity;
        mItemBase = new ItemQrMaskValue();
    }

    @Override
    public void onPropertyChanged(int result) {
        int mask = getOwner(QRCodeControl.class).getMask();
        ((ItemQrMaskValue) mItemBase).setValue(mask * 1000);
    }

    class ItemQrMaskValue extends ItemIosStepperValue {
        public ItemQrMaskValue() {
            super(null, R.string.qrcode_mask, Math.round(0.f), Math.round(-1 * 1000), Math.round(7 * 1000), false);
        }

        @Override
        public int getNameColor() {
            return ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR);
        }

        @Override
        protected Object getShownValue() {
            // -1000 is the lower bound, that is mask -1.
            if (getValue() == -1 * 1000) {
                return ResourceUtils.getString(R.string.DzLabelEditor_codeShape_auto);
            }
            return "" + getValue() / 1000;
        }

        @Override
        protected void onChanged(View view, int lastValue, int newValue) {
            // Stepping down from 0: lastValue 0 is not positive, so 0 - 1000 gives -1000, which is
            // mask -1. Stepping up from -1000 gives 0, which is mask 0. Controls that are not QR
            // codes are skipped.
            int value = getRealValue(lastValue, newValue, -1 * 1000, 7 * 1000, 1000) / 1000;
            for (BaseControl control : getControls()) {
                if (control instanceof QRCodeControl) {
                    ((QRCodeControl) control).setMask(value);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The dialog is prefilled with the current mask and shown through the activity's
            // fragment manager, which is why the constructor keeps the activity.
            new InputDialog(ResourceUtils.getString(R.string.qrcode_mask), EditorLength.rangeHint(-1, 7), "" + getValue() / 1000, true, (InputDialog.OnDialogStringListener) text -> {
                int value = 0;
                try {
                    // If parsing throws, value keeps its initial 0, so unparseable text sets mask
                    // 0. Typing 12 becomes 7, and typing -5 becomes -1.
                    value = DzInteger.parse(text).value;

                    value = Math.max(Math.min(value, 7), -1);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                for (BaseControl control : getControls()) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setMask(value);
                    }
                }
            }).show(mActivity.getSupportFragmentManager(), "InputDialog");
        }
    }

    /**
     * Negative values snap by a whole step: a decrease from -1000 gives -2000, which the lower
     * bound of -1000 raises back.
     */
    private int getRealValue(int lastValue, int value, int defaultValue, int maxValue, int step) {
        if (lastValue < value) {
            value = lastValue + step;
        } else if (lastValue > value) {
            // 正数向下取整需要先减 1，负数直接减一个步长
            if (lastValue > 0) {
                value = lastValue - 1;
            } else {
                value = lastValue - step;
            }
        } else {
            value = 0;
        }

        value = value / step * step;

        if (value < defaultValue) {
            value = defaultValue;
        }

        if (value > maxValue) {
            value = maxValue;
        }
        return value;
    }
}
