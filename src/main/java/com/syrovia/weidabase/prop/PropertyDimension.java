/*
 * Base for a property row that edits a length, picking one of three widgets by constructor: a
 * plain row that opens text input when tapped, a stepper with a fixed step, or a stepper whose
 * step follows the global gap length. Subclasses supply getValue, setValue and inputValue. The
 * stepper widgets call setValue with a signed change rather than a target value. onPropertyChanged
 * pushes getValue back into the widget. Shown text passes through the overridable getShownValue.
 */
package com.syrovia.weidabase.prop;

import android.view.View;

import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemIosStepperValue;

public abstract class PropertyDimension extends PropertyItem {
    /**
     * Step sizes in the same unit as the values; Nothing selects the plain, non-stepper row.
     */
    public static final float Nothing = 0.0f;
    public static final float LabelSmallStepper = 1.0f;
    public static final float SmallMidStepper = 1.0f / 4;
    public static final float GeneralStepper = 1.0f / 2;
    public static final float SmallStepper = 1.0f / 10;

    public PropertyDimension(PropertyGroup group, Object nameId) {
        this(group, nameId, PropertyDimension.Nothing, PropertyDimension.Nothing, PropertyDimension.Nothing);
    }

    public PropertyDimension(PropertyGroup group, Object nameId, float stepper) {
        // Without explicit bounds the stepper is limited to plus or minus 999999.
        this(group, nameId, stepper, -999999f, 999999f);
    }

    public PropertyDimension(PropertyGroup group, Object nameId, float stepper, float min) {
        this(group, nameId, stepper, min, 999999f);
    }

    public PropertyDimension(PropertyGroup group, Object nameId, float stepper, float min, float max) {
        super(group);

        // stepper items hold their values in thousandths
        if (EditorLength.equals(stepper, PropertyDimension.Nothing)) {
            mItemBase = new ItemNormalDimensionValue(nameId);
        } else {
            // The stepper starts at min until setEditValue loads the real value; stepper 0.25, min
            // 0 and max 10 become step 250 and range 0 to 10000.
            mItemBase = new ItemStepperDimensionValue(nameId, Math.round(min * 1000), Math.round(stepper * 1000), Math.round(min * 1000), Math.round(max * 1000));
        }
    }

    public PropertyDimension(PropertyGroup group, Object nameId, float stepper, float min, float max, boolean positionunit) {
        super(group);

        // Same scaling as the fixed stepper, but on each change the step comes from
        // getStepperValue instead of the stepper argument.
        mItemBase = new ItemPositionDimensionValue(nameId, Math.round(min * 1000), Math.round(stepper * 1000), Math.round(min * 1000), Math.round(max * 1000));
    }

    /**
     * The cast holds because every constructor assigns a widget that implements
     * ItemDimensionValue.
     */
    protected void setEditValue(float length) {
        ((ItemDimensionValue) mItemBase).setEditValue(length);
    }

    public abstract float getValue();

    public abstract void setValue(float value);

    public abstract void inputValue(View view, String value);

    /**
     * Default display text; the inner widgets call this through the outer instance, so a subclass
     * override changes their format.
     */
    protected Object getShownValue(EditorLength editValue) {
        return editValue.toNormalMmString();
    }

    @Override
    public void onPropertyChanged(int flags) {
        // Reloads the widget from the current property value on every notification, whatever the
        // flags.
        setEditValue(getValue());
    }

    class ItemNormalDimensionValue extends ItemCommonView implements ItemDimensionValue {
        ItemNormalDimensionValue(Object nameId) {
            super(null, nameId, new EditorLength(0f), true);
        }

        @Override
        public EditorLength getEditValue() {
            return (EditorLength) itemValue;
        }

        @Override
        public void setEditValue(float length) {
            // Skips the update when EditorLength.equals finds the length unchanged, so a refresh
            // with the same value does not replace the stored EditorLength.
            if (!EditorLength.equals(getEditValue().value, length)) {
                super.setValue(new EditorLength(length));
            }
        }

        @Override
        protected Object getShownValue() {
            return PropertyDimension.this.getShownValue(getEditValue());
        }

        @Override
        public void onClick(View view) {
            // Prefills the input with the current length as a simple string.
            PropertyDimension.this.inputValue(view, getEditValue().toSimpleString());
        }
    }

    class ItemStepperDimensionValue extends ItemIosStepperValue implements ItemDimensionValue {
        /**
         * Increment in thousandths, for example 250 for a 0.25 step.
         */
        final int stepperValue;

        ItemStepperDimensionValue(Object nameId, int value, int stepper, int min, int max) {
            super(nameId, value, min, max);

            stepperValue = stepper;
        }

        @Override
        protected void onChanged(View view, int step, int change) {
            int newValue;

            // When change is above step, the target is one increment above step.
            if (step < change) {
                newValue = step + stepperValue;
            } else if (step > change) {
                // For a positive step, subtracting 1 before truncation lands on the previous
                // multiple: step 1000 with increment 250 gives 999, then 750, while an off-grid
                // 1100 gives 1099, then 1000.
                newValue = step > 0 ? step - 1 : step - stepperValue;
            } else {
                // Equal step and change give target 0, so the change sent is minus step.
                newValue = 0;
            }

            // Integer division truncates toward zero, so this rounds positive targets down and
            // negative ones up: with increment 250, 999 becomes 750 and -1350 becomes -1250.
            newValue /= stepperValue;
            newValue *= stepperValue;
            if (newValue < itemMinValue) newValue = itemMinValue;
            if (newValue > itemMaxValue) newValue = itemMaxValue;

            // Converts the target into a change, so setValue receives a delta: target 1250 from
            // step 1000 gives 250, sent as 0.25.
            newValue -= step;

            PropertyDimension.this.setValue(((float) newValue) / 1000);
        }

        @Override
        public EditorLength getEditValue() {
            // Converts the stored thousandths back to a length: 250 becomes 0.25.
            return new EditorLength(((float) itemValue) / 1000);
        }

        @Override
        public void setEditValue(float length) {
            // Rounds to the nearest thousandth: 0.25 becomes 250.
            super.setValue(Math.round(length * 1000));
        }

        @Override
        protected Object getShownValue() {
            return PropertyDimension.this.getShownValue(getEditValue());
        }

        @Override
        protected void onValueClick(View view) {
            PropertyDimension.this.inputValue(view, getEditValue().toSimpleString());
        }
    }

    /**
     * Stepper whose increment is the global gap length, read again on every change.
     */
    class ItemPositionDimensionValue extends ItemStepperDimensionValue {
        final int stepperValue;

        ItemPositionDimensionValue(Object nameId, int value, int stepper, int min, int max) {
            super(nameId, value, stepper, min, max);

            stepperValue = stepper;
        }

        @Override
        protected void onChanged(View view, int step, int change) {
            int newValue;

            if (step < change) {
                newValue = step + getStepperValue();
            } else if (step > change) {
                newValue = step > 0 ? step - 1 : step - getStepperValue();
            } else {
                newValue = 0;
            }

            // Same snapping and clamping as the fixed stepper, with the increment taken from
            // getStepperValue.
            newValue /= getStepperValue();
            newValue *= getStepperValue();
            if (newValue < itemMinValue) newValue = itemMinValue;
            if (newValue > itemMaxValue) newValue = itemMaxValue;

            newValue -= step;

            PropertyDimension.this.setValue(((float) newValue) / 1000);
        }

        protected int getStepperValue() {
            // Gap length in thousandths; the int cast truncates rather than rounds.
            return (int) (EnvironmentManager.sGlobalEnvironmentManager.getGapLength() * 1000);
        }

        @Override
        public void setEditValue(float length) {
            super.setValue(Math.round(length * 1000));
        }

    }
}
