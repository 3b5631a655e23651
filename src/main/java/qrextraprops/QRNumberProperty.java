/*
 * Base class for QR number settings. Subclasses supply getValue and setValue, and the constructor
 * builds a stepper from minValue to maxValue in units scaled by 1000. Stepper moves and dialog
 * input both end in apply, which writes the whole-number value to every selected QR control.
 * refresh reads the value back from the QR control that findControl returns. The minimum value
 * doubles as the auto setting.
 */
package qrextraprops;

import android.view.View;

import app.res.ColorResources;
import app.res.StringResources;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

/**
 * Stepper for one whole-number QR setting from minValue to maxValue, where minValue is shown as
 * "auto". A tap on the row opens an input dialog. Stepper values are scaled by 1000.
 */
abstract class QRNumberProperty extends ControlMenuItem {
    private final CmActivity activity;
    private final int title;
    private final int minValue;
    private final int maxValue;

    QRNumberProperty(CmActivity activity, PropertyContext context, int title, int minValue, int maxValue) {
        super(context);
        this.activity = activity;
        this.title = title;
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Bounds are in scaled units; the version range 0..40 becomes 0..40000 and the mask range
        // -1..7 becomes -1000..7000.
        menuItem = new StepperItem(null, title, 0, minValue * 1000, maxValue * 1000, false) {
            @Override
            public int getValueColor() {
                return ResourceUtils.getColor(ColorResources.DZ_ORANGE_COLOR);
            }

            @Override
            protected Object getValueText() {
                // The match is exact in scaled units, so for the mask only -1000 shows the auto
                // text.
                if (value == QRNumberProperty.this.minValue * 1000) {
                    return ResourceUtils.getString(StringResources.DzLabelEditor_codeShape_auto);
                }
                // Integer division turns the scaled value back into a whole number; 12000 shows as
                // "12".
                return "" + value / 1000;
            }

            @Override
            protected void onValueChanged(View view, int preValue, int newValue) {
                // The raw new value only gives the direction of the move; clampStepped computes
                // the result from preValue and one 1000 step.
                apply(clampStepped(newValue, preValue, QRNumberProperty.this.minValue * 1000, QRNumberProperty.this.maxValue * 1000, 1000) / 1000);
            }

            @Override
            public void onClick(View view) {
                // The dialog opens prefilled with the current whole-number value.
                showInputDialog(value / 1000);
            }
        };
    }

    protected abstract int getValue(QRCodeControl control);

    protected abstract void setValue(QRCodeControl control, int value);

    private void apply(int value) {
        for (BaseControl control : getControls()) {
            if (control instanceof QRCodeControl) {
                setValue((QRCodeControl) control, value);
            }
        }
    }

    private void showInputDialog(int current) {
        new InputDialog(ResourceUtils.getString(title), EditorLength.rangeHint(minValue, maxValue), "" + current, true, (text, extra) -> {
            // If parsing throws, value stays 0 and that 0 is applied as it is.
            int value = 0;
            try {
                value = IntValue.parseValue(text).value;
                // Typed input is clamped into the range; 55 for the version becomes 40 and -5 for
                // the mask becomes -1.
                value = Math.max(Math.min(value, maxValue), minValue);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            apply(value);
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }

    /**
     * Up adds one step; down from a positive value subtracts 1 first, so 5000 goes to 4999 and
     * truncates to 4000; an unchanged value gives 0. The result is clamped to [min, max].
     */
    private static int clampStepped(int value, int oldValue, int min, int max, int step) {
        if (oldValue < value) {
            value = oldValue + step;
        } else if (oldValue > value) {
            // Down from zero takes a full step: for the mask, 0 becomes -1000, which stays -1000
            // after truncation and reads as -1 (auto).
            value = oldValue > 0 ? oldValue - 1 : oldValue - step;
        } else {
            value = 0;
        }
        value = value / step * step;
        return Math.min(Math.max(value, min), max);
    }

    /**
     * The control's whole-number value is scaled back to stepper units; version 12 becomes 12000.
     */
    @Override
    public void refresh(int flag) {
        ((StepperItem) menuItem).setValue(getValue(findControl(QRCodeControl.class)) * 1000);
    }
}
