/*
 * Edits the version of selected QR code controls with a stepper that stores the version times
 * 1000, from 0 to 40, with 0 shown as the auto label. getRealValue snaps each step, and the result
 * divided by 1000 is written to every QRCodeControl in the selection. Tapping the row opens an
 * input dialog whose typed value is clamped to the same range. onPropertyChanged reloads the
 * stepper from the owner QR control's version.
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

/**
 * 二维码大小
 */
public class PQrVersion extends PropertyItem {

    private static final int minValue=0;
    private static final int maxValue=40;

    private final CmActivity mActivity;

    public PQrVersion(CmActivity activity, PropertyGroup base) {
        super(base);
        mActivity = activity;

        mItemBase = new ItemQrVersionValue();
    }

    @Override
    public void onPropertyChanged(int result) {
        int version = getOwner(QRCodeControl.class).getVersion();
        ((ItemQrVersionValue) mItemBase).setValue(version * 1000);
    }

    class ItemQrVersionValue extends ItemIosStepperValue {
        public ItemQrVersionValue() {
            super(null, R.string.qrcode_version, Math.round(0.f), Math.round(0 * 1000), Math.round(40 * 1000), false);
        }

        @Override
        public int getNameColor() {
            return ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR);
        }

        @Override
        protected Object getShownValue() {
            // 0 is the lower bound, so the auto label appears only at the minimum version.
            if (getValue() == 0 * 1000) {
                return ResourceUtils.getString(R.string.DzLabelEditor_codeShape_auto);
            }
            return "" + getValue() / 1000;
        }

        @Override
        protected void onChanged(View view, int lastValue, int newValue) {
            // Stepping down from 1000 gives 999, truncated to 0, which shows as auto. Stepping up
            // from 40000 gives 41000, clamped to 40000.
            int value = getRealValue(lastValue, newValue, 0 * 1000, 40 * 1000, 1000) / 1000;
            for (BaseControl control : getControls()) {
                if (control instanceof QRCodeControl) {
                    ((QRCodeControl) control).setVersion(value);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Prefills the dialog with the current version; the activity passed to the constructor
            // supplies the fragment manager.
            new InputDialog(ResourceUtils.getString(R.string.qrcode_version), EditorLength.rangeHint(0, 40), "" + getValue() / 1000, true, (InputDialog.OnDialogStringListener) text -> {
                // Starts at 0, so a failed parse falls back to the auto version. Typing 55 is
                // clamped to 40.
                int value = 0;
                try {
                    // 解析输入字符串，并获得整型的值
                    value = DzInteger.parse(text).value;
                    // 限定值范围
                    value = Math.max(Math.min(value, 40), 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                for (BaseControl control : getControls()) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setVersion(value);
                    }
                }
            }).show(mActivity.getSupportFragmentManager(), "InputDialog");
        }
    }

    /**
     * Within this stepper's range, the negative branch runs only when lastValue is 0. It gives
     * -1000, which the lower bound lifts back to 0.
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
