/*
 * Menu row for a label's second offset, driven by a SecondOffsetSlider whose value is kept in
 * thousandths, so one second equals 1000 stepper points. The slider calls snapAndClamp on each
 * value change. refresh reads the second offset back from a DateTimeControl and multiplies it by
 * 1000 for the stepper.
 */
package app.editor.menu;

import editor.base.PropertyContext;
import app.res.StringResources;

import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.menu.StepperItem;

public class SecondOffsetItem extends editor.base.ControlMenuItem {

    public SecondOffsetItem(CmActivity activity, PropertyContext context) {
        super(context);
        // The range of ±59000 is ±59 seconds at 1000 points each, and the stepper starts at 0.
        menuItem = new SecondOffsetSlider(this, StringResources.DzLabelEditor_secondOffset_prop_name, 0, -59000, 59000, activity);
    }

    // Moves one step in the direction of the change, aligns to the step size and clamps to the range;
    // an unchanged value yields 0
    final int snapAndClamp(int beforeValue, int newValue, int minValue, int maxValue, int increaseValue) {
        int stepped;
        if (beforeValue < newValue) {
            stepped = beforeValue + increaseValue;
        } else if (beforeValue > newValue) {
            // For a positive value already on a step, subtracting 1 lets the truncating division
            // below land exactly one step lower: 1000 becomes 999, then 0. From 0 or below, a
            // whole step is subtracted because truncation rounds toward zero: -5000 becomes -6000.
            stepped = beforeValue > 0 ? beforeValue - 1 : beforeValue - increaseValue;
        } else {
            stepped = 0;
        }
        int newValueAlign = (stepped / increaseValue) * increaseValue;
        if (newValueAlign < minValue) {
            newValueAlign = minValue;
        }
        return newValueAlign > maxValue ? maxValue : newValueAlign;
    }

    @Override
    public void refresh(int flag) {
        ((StepperItem) menuItem).setValue(findControl(DateTimeControl.class).getSecondOffset() * 1000);
    }
}
